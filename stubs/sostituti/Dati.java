/*
 * The stand-ins' data: stubs/dati/pannello.json (the IPTV panel's users, categories, channels with
 * their daily schedule, films, series), backend.json (backend and backoffice: app version,
 * accounts with their lists, relay nodes, teams and leagues) and tmdb.json (TMDB key and credits),
 * read once at start into plain maps and lists that the stand-ins compute their answers from.
 * Tests in the same JVM may change them (Dati.pannello, Dati.backend, Dati.tmdb).
 * Also: times of the panel's time zone, and the images served (one solid colour per file name).
 */
package sostituti;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class Dati {
    private Dati() {}

    public static Map<String, Object> pannello, backend, tmdb;

    @SuppressWarnings("unchecked")
    static void carica(Path dati) throws IOException {
        pannello = (Map<String, Object>) Json.leggi(Files.readString(dati.resolve("pannello.json"), StandardCharsets.UTF_8));
        backend = (Map<String, Object>) Json.leggi(Files.readString(dati.resolve("backend.json"), StandardCharsets.UTF_8));
        tmdb = (Map<String, Object>) Json.leggi(Files.readString(dati.resolve("tmdb.json"), StandardCharsets.UTF_8));
    }

    /** Le mappe sotto [chiave] (una lista), vuota se manca. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> lista(Map<String, Object> m, String chiave) {
        Object v = m == null ? null : m.get(chiave);
        if (v == null) { v = new ArrayList<>(); if (m != null) m.put(chiave, v); }
        return (List<Map<String, Object>>) v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> mappa(Map<String, Object> m, String chiave) { return (Map<String, Object>) m.get(chiave); }

    /** La prima mappa di [l] con [campo] uguale (come testo) a [valore]. */
    static Map<String, Object> trova(List<Map<String, Object>> l, String campo, String valore) {
        for (Map<String, Object> m : l) if (valore != null && valore.equals(testo(m.get(campo)))) return m;
        return null;
    }

    /** Un valore come testo: i numeri interi senza decimali. */
    static String testo(Object v) {
        if (v == null) return null;
        if (v instanceof Double && (Double) v == Math.floor((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    static long numero(Object v) {
        try { return v == null ? 0 : (long) Double.parseDouble(testo(v)); } catch (NumberFormatException e) { return 0; }
    }

    /** Secondi di adesso. */
    static long adesso() { return System.currentTimeMillis() / 1000; }

    /** Il fuso del pannello. */
    static ZoneId fuso() { return ZoneId.of(String.valueOf(pannello.getOrDefault("fuso", "Europe/Rome"))); }

    /** Un'immagine PNG larga [larghezza] (alta una volta e mezza), di un colore tratto dal nome. */
    static byte[] immagine(String nome, int larghezza) {
        int w = Math.max(1, Math.min(larghezza, 1280)), h = w * 3 / 2;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((nome.hashCode() & 0xffff) / 65536f, 0.5f, 0.7f);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }
}
