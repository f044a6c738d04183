/*
 * Stands in for the backend's device link ("collega"): a TV asks a code (_bo/collega/codice) and
 * polls it (_bo/collega/stato?c); a phone previews the code (_bo/collega/anteprima?c[&u]) and
 * confirms it with one of its lists (_bo/collega/conferma {c, username, password}), or a person
 * types the credentials on the page player.example/collega?c=<code>. The confirmed credentials are
 * delivered to the TV's did through _bo/attivazione. Part of the backend stand-in.
 */
package sostituti;

import java.util.LinkedHashMap;
import java.util.Map;
import sostituti.Sostituti.Richiesta;
import sostituti.Sostituti.Risposta;

final class Collega {
    private Collega() {}

    /** did -> codici sbagliati di fila (oltre 10: 429 per 15 minuti dall'ultimo). */
    private static final Map<String, long[]> errori = new LinkedHashMap<>();

    static Risposta rispondi(Richiesta r, String via, String did, Map<String, Object> d) {
        switch (via) {
            case "codice": {
                if (bloccato(did)) return Risposta.json(423, Map.of("codice", "tv_bloccata"));
                String c;
                do c = String.format("%08d", (long) (Math.random() * 1e8)); while (Backend.codici.containsKey(c));
                Backend.codici.put(c, new LinkedHashMap<>(Map.of("did", did, "scade", Dati.adesso() + 600, "stato", "attesa")));
                return Risposta.json(Map.of("c", c, "url", "https://player.example/collega?c=" + c, "scade_s", 600, "ogni_s", 5));
            }
            case "stato": {
                Map<String, Object> c = Backend.codici.get(r.q("c"));
                if (c == null) return Risposta.json(404, Map.of("codice", "sconosciuto"));
                if (!did.equals(c.get("did"))) return Risposta.json(403, Map.of("codice", "altro_dispositivo"));
                if (c.get("stato").equals("attesa") && Dati.numero(c.get("scade")) <= Dati.adesso()) return Risposta.json(410, Map.of("codice", "scaduto"));
                Map<String, Object> s = new LinkedHashMap<>(Map.of("stato", c.get("stato"), "scade_s", Math.max(0, Dati.numero(c.get("scade")) - Dati.adesso())));
                if (c.get("da") != null) s.put("da", c.get("da"));
                return Risposta.json(s);
            }
            case "anteprima": {
                long[] e = errori.get(did);
                if (e != null && e[0] >= 10 && Dati.adesso() - e[1] < 900) return Risposta.json(429, Map.of("codice", "troppi", "riprova_s", 900 - (Dati.adesso() - e[1])));
                Risposta no = controlla(r.q("c"), did);
                if (no != null) {
                    if (no.stato == 404) errori.computeIfAbsent(did, k -> new long[2])[0]++;
                    if (no.stato == 404) errori.get(did)[1] = Dati.adesso();
                    return no;
                }
                errori.remove(did);
                Map<String, Object> c = Backend.codici.get(r.q("c"));
                Map<String, Object> tv = Backend.dispositivi.get(String.valueOf(c.get("did")));
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("dispositivo", Map.of("etichetta", String.valueOf(tv.getOrDefault("model", "TV")), "brand", String.valueOf(tv.getOrDefault("brand", "")), "did", c.get("did")));
                out.put("scade_s", Dati.numero(c.get("scade")) - Dati.adesso());
                String u = r.q("lista") != null ? r.q("lista") : r.q("u");
                if (u != null) {
                    Map<String, String> usano = Backend.liste.getOrDefault(u, Map.of());
                    boolean gia = usano.containsKey(String.valueOf(c.get("did")));
                    out.put("lista", Map.of("gia_sulla_tv", gia, "usati", usano.size(), "limite", Backend.limite(u), "libero", gia || usano.size() < Backend.limite(u)));
                }
                return Risposta.json(out);
            }
            case "conferma": {
                // The list: its username (lista, or username with its password); the backend knows the password of its lists.
                String u = r.campo("lista") != null ? r.campo("lista") : r.campo("username");
                if (u == null || !Backend.liste.getOrDefault(u, Map.of()).containsKey(did)) return Risposta.json(403, Map.of("codice", "lista_non_presente"));
                return usa(r.campo("c"), did, u, r.campo("password") != null ? r.campo("password") : Backend.password(u), String.valueOf(d.getOrDefault("model", "telefono")));
            }
            default: return Risposta.json(404, Map.of("codice", "sconosciuto"));
        }
    }

    private static boolean bloccato(String did) {
        Map<String, Object> d = Backend.dispositivi.get(did);
        return d != null && Dati.lista(Dati.backend, "bloccati").contains(d.get("hid"));
    }

    /** Il rifiuto per il codice [c] chiesto da [did], o null se si può usare. */
    private static Risposta controlla(String c, String did) {
        Map<String, Object> codice = c == null ? null : Backend.codici.get(c);
        if (codice == null) return Risposta.json(404, Map.of("codice", "sconosciuto"));
        if (!codice.get("stato").equals("attesa") || Dati.numero(codice.get("scade")) <= Dati.adesso()) return Risposta.json(410, Map.of("codice", "scaduto"));
        if (codice.get("did").equals(did)) return Risposta.json(409, Map.of("codice", "stesso_dispositivo"));
        if (bloccato(String.valueOf(codice.get("did")))) return Risposta.json(409, Map.of("codice", "tv_bloccata"));
        return null;
    }

    /** Usa il codice: consegna le credenziali alla TV e segna il codice come usato da [da]. */
    static Risposta usa(String c, String did, String u, String p, String da) {
        Risposta no = controlla(c, did);
        if (no != null) return no;
        Map<String, Object> codice = Backend.codici.get(c);
        String tv = String.valueOf(codice.get("did"));
        Map<String, String> usano = Backend.liste.getOrDefault(u, Map.of());
        boolean gia = usano.containsKey(tv);
        if (!gia && usano.size() >= Backend.limite(u)) return Risposta.json(409, Map.of("codice", "limite_dispositivi", "limite", Backend.limite(u)));
        if (!(Pannello.utente(u, p) instanceof Map)) return Risposta.json(403, Map.of("codice", "credenziali"));
        Backend.consegna(tv, Map.of("username", u, "password", p));
        codice.put("stato", "usato");
        codice.put("da", da);
        return Risposta.json(Map.of("esito", "collegata", "gia_presente", gia));
    }
}
