/*
 * JSON for the stand-ins: reads a text into maps (LinkedHashMap), lists, strings, Long or Double,
 * Boolean and null, and writes the same kinds back. The stand-ins need no JSON library.
 */
package sostituti;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses with one cursor i over s: leggi calls valore, which picks object, array, string, literal
 * or number from the next character and recurses for nested values, then allows only whitespace
 * after the value. scrivi walks maps, lists and strings recursively and writes any other value
 * with its toString.
 */
public final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    public static Object leggi(String testo) {
        Json j = new Json(testo);
        Object v = j.valore();
        j.spazi();
        if (j.i != j.s.length()) throw new IllegalArgumentException("json: testo dopo il valore");
        return v;
    }

    private void spazi() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private Object valore() {
        spazi();
        if (i >= s.length()) throw new IllegalArgumentException("json: fine inattesa");
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++; spazi();
            if (s.charAt(i) == '}') { i++; return m; }
            while (true) {
                spazi();
                String k = stringa();
                spazi(); atteso(':');
                m.put(k, valore());
                spazi();
                if (s.charAt(i++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++; spazi();
            if (s.charAt(i) == ']') { i++; return l; }
            while (true) {
                l.add(valore());
                spazi();
                if (s.charAt(i++) == ']') return l;
            }
        }
        if (c == '"') return stringa();
        if (s.startsWith("true", i)) { i += 4; return true; }
        if (s.startsWith("false", i)) { i += 5; return false; }
        if (s.startsWith("null", i)) { i += 4; return null; }
        int da = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(da, i);
        if (n.isEmpty()) throw new IllegalArgumentException("json: carattere inatteso a " + da);
        // Only digits with an optional leading minus become Long, as 42 or -7; 4.2, 1e3 or +5 go
        // to Double.parseDouble instead.
        return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    private void atteso(char c) {
        if (s.charAt(i++) != c) throw new IllegalArgumentException("json: atteso " + c + " a " + (i - 1));
    }

    private String stringa() {
        atteso('"');
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: b.append(e);
            }
        }
    }

    public static String scrivi(Object v) {
        StringBuilder b = new StringBuilder();
        scrivi(v, b);
        return b.toString();
    }

    private static void scrivi(Object v, StringBuilder b) {
        if (v == null) b.append("null");
        else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (v instanceof Map) {
            b.append('{');
            boolean primo = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!primo) b.append(',');
                primo = false;
                scrivi(String.valueOf(e.getKey()), b);
                b.append(':');
                scrivi(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean primo = true;
            for (Object o : (List<?>) v) {
                if (!primo) b.append(',');
                primo = false;
                scrivi(o, b);
            }
            b.append(']');
        } else b.append(v);
    }
}
