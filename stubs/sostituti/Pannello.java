/*
 * Stands in for the IPTV panel (Xtream-style): /player_api.php with user_info and server_info, the
 * actions get_live_categories, get_live_streams, get_vod_categories, get_vod_streams,
 * get_series_categories, get_series (each with optional category_id), get_vod_info, get_series_info
 * and get_simple_data_table (EPG listings, base64 titles), and the streams: live
 * /live/u/p/<id>.m3u8 (a live HLS playlist) or .ts, films /movie/u/p/<id>.<ext>, episodes
 * /series/u/p/<id>.<ext>, catch-up /timeshift/u/p/<min>/<YYYY-MM-DD:HH-MM>/<id>.ts.
 * Users and content come from stubs/dati/pannello.json; an account of the backoffice logs in here
 * too (username "account.<list id>" or the account name, with the account password) and gets the
 * content of its list's panel user. A user limited to some hosts ("dns") gets 464 elsewhere.
 * Stream refusals use the panel's codes: 511 unknown user, 512 wrong password, 451 expired,
 * 452 banned, 453 disabled, 509 connections full.
 */
package sostituti;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sostituti.Sostituti.Richiesta;
import sostituti.Sostituti.Risposta;

final class Pannello {
    private Pannello() {}

    /** Per utente: flusso -> ultima richiesta (ms); conta come connessione per 30 s. */
    static final Map<String, Map<String, Long>> connessioni = new HashMap<>();
    /** stream_id di un canale -> visioni (connessioni aperte). */
    static final Map<String, Integer> visioni = new java.util.concurrent.ConcurrentHashMap<>();

    /** L'utente del pannello per queste chiavi, o il codice del rifiuto (Integer). */
    static Object utente(String u, String p) {
        if (u == null || p == null) return 511;
        Map<String, Object> utente = Dati.trova(Dati.lista(Dati.pannello, "utenti"), "username", u);
        if (utente == null) {
            // An account of the backoffice: "account.<id>" is one of its lists, the bare name its first.
            int punto = u.lastIndexOf('.');
            String nome = punto > 0 && u.substring(punto + 1).matches("\\d+") ? u.substring(0, punto) : u;
            Map<String, Object> account = Dati.trova(Dati.lista(Dati.backend, "account"), "username", nome);
            if (account == null) return 511;
            if (!p.equals(account.get("password"))) return 512;
            List<Map<String, Object>> liste = Dati.lista(account, "liste");
            Map<String, Object> lista = nome.equals(u) ? (liste.isEmpty() ? null : liste.get(0)) : Dati.trova(liste, "id", u.substring(punto + 1));
            if (lista == null) return 511;
            Object dietro = utente(Dati.testo(lista.get("username")), Dati.testo(lista.get("password")));
            if (!(dietro instanceof Map)) return dietro;
            @SuppressWarnings("unchecked") Map<String, Object> copia = new LinkedHashMap<>((Map<String, Object>) dietro);
            copia.put("username", u);
            copia.put("password", p);
            copia.put("chiave", dietro);
            return copia;
        }
        return p.equals(utente.get("password")) ? utente : 512;
    }

    /** Lo stato dell'utente: quello dei dati, "Expired" se la scadenza è passata. */
    static String stato(Map<String, Object> u) {
        String s = Dati.testo(u.getOrDefault("status", "Active"));
        return s.equals("Active") && scadenza(u) <= Dati.adesso() ? "Expired" : s;
    }

    /**
     * Expiry is recomputed on every call as the current day's UTC midnight, in epoch seconds, plus
     * scade_giorni whole days, so it moves forward each day, where a real panel keeps one fixed
     * exp_date. For example, scade_giorni 0 gives today's midnight, which is already at or before
     * now, so stato reports "Expired"; 1 gives next midnight.
     */
    static long scadenza(Map<String, Object> u) { return Dati.adesso() / 86400 * 86400 + Dati.numero(u.get("scade_giorni")) * 86400; }

    /** Il registro delle connessioni di un utente (quello dietro l'account, se è un account). */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> attive(Map<String, Object> u) {
        Map<String, Object> vero = u.containsKey("chiave") ? (Map<String, Object>) u.get("chiave") : u;
        Map<String, Long> m = connessioni.computeIfAbsent(Dati.testo(vero.get("username")), k -> new HashMap<>());
        long ora = System.currentTimeMillis();
        // A connection here is only a stream path requested within the last 30 s, dropped once 30
        // 000 ms pass with no new request, rather than an open socket that a real panel tracks
        // until it closes.
        m.values().removeIf(t -> ora - t > 30_000);
        return m;
    }

    static Risposta rispondi(Richiesta r) {
        if (r.percorso.endsWith("/player_api.php")) return api(r);
        return Media.flusso(r);
    }

    /** Controlla le chiavi di un flusso e ne segna la connessione; null se si può servire. */
    static synchronized Integer ammetti(String u, String p, String flusso) {
        Object x = utente(u, p);
        if (x instanceof Integer) return (Integer) x;
        @SuppressWarnings("unchecked") Map<String, Object> utente = (Map<String, Object>) x;
        switch (stato(utente)) {
            case "Active": break;
            case "Expired": return 451;
            case "Banned": return 452;
            default: return 453;
        }
        Map<String, Long> attive = attive(utente);
        if (!attive.containsKey(flusso) && attive.size() >= Dati.numero(utente.get("max_connections"))) return 509;
        if (!attive.containsKey(flusso) && flusso.startsWith("live/")) visioni.merge(flusso.substring(5), 1, Integer::sum);
        attive.put(flusso, System.currentTimeMillis());
        return null;
    }

    private static synchronized Risposta api(Richiesta r) {
        Object x = utente(r.q("username"), r.q("password"));
        if (!(x instanceof Map)) return Risposta.json(Map.of("user_info", Map.of("auth", 0)));
        @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) x;
        if (u.get("dns") instanceof List && !((List<?>) u.get("dns")).contains(r.host)) return Risposta.json(464, Map.of("user_info", Map.of("auth", 0)));
        String azione = r.q("action");
        if (azione == null) return Risposta.json(accesso(r, u));
        if (!stato(u).equals("Active")) return Risposta.json(Map.of("user_info", Map.of("auth", 0)));
        String cat = r.q("category_id");
        boolean tutte = cat == null || cat.isEmpty() || cat.equals("tutti");
        Map<String, Object> categorie = Dati.mappa(Dati.pannello, "categorie");
        switch (azione) {
            case "get_live_categories": return Risposta.json(Dati.lista(categorie, "live"));
            case "get_vod_categories": return Risposta.json(Dati.lista(categorie, "vod"));
            case "get_series_categories": return Risposta.json(Dati.lista(categorie, "series"));
            case "get_live_streams": case "get_vod_streams": case "get_series": {
                String tipo = azione.equals("get_live_streams") ? "canali" : azione.equals("get_vod_streams") ? "film" : "serie";
                // Un guasto che un test accende: la prossima lista della categoria in "guasto_categoria" fallisce, una volta.
                if (!tutte && cat.equals(Dati.pannello.get("guasto_categoria")) && Dati.pannello.remove("guasto_categoria") != null)
                    return Risposta.json(500, Map.of("errore", "guasto"));
                List<Object> out = new ArrayList<>();
                int n = 0;
                for (Map<String, Object> t : Dati.lista(Dati.pannello, tipo)) {
                    n++;
                    if (tutte || cat.equals(Dati.testo(t.get("category_id")))) out.add(riga(tipo, t, n));
                }
                return Risposta.json(out);
            }
            case "get_vod_info": {
                Map<String, Object> f = Dati.trova(Dati.lista(Dati.pannello, "film"), "stream_id", r.q("vod_id"));
                if (f == null) return Risposta.json(List.of());
                Map<String, Object> info = scheda(f);
                info.put("movie_image", immagine("film-" + f.get("stream_id")));
                info.put("cover_big", info.get("movie_image"));
                info.put("duration_secs", Dati.numero(f.get("durata_min")) * 60);
                info.put("duration", String.format("%02d:%02d:00", Dati.numero(f.get("durata_min")) / 60, Dati.numero(f.get("durata_min")) % 60));
                Map<String, Object> dati = riga("film", f, 0);
                dati.keySet().retainAll(List.of("stream_id", "name", "added", "category_id", "container_extension", "custom_sid", "direct_source"));
                return Risposta.json(Map.of("info", info, "movie_data", dati));
            }
            case "get_series_info": {
                Map<String, Object> s = Dati.trova(Dati.lista(Dati.pannello, "serie"), "series_id", r.q("series_id"));
                if (s == null) return Risposta.json(List.of());
                Map<String, Object> info = scheda(s);
                info.put("cover", immagine("serie-" + s.get("series_id")));
                info.put("category_id", Dati.testo(s.get("category_id")));
                List<Object> stagioni = new ArrayList<>();
                Map<String, Object> episodi = new LinkedHashMap<>();
                for (Map<String, Object> st : Dati.lista(s, "stagioni")) {
                    String n = Dati.testo(st.get("n"));
                    List<Object> lista = new ArrayList<>();
                    int num = 0;
                    for (Map<String, Object> e : Dati.lista(st, "episodi")) {
                        Map<String, Object> ep = new LinkedHashMap<>();
                        ep.put("id", Dati.testo(e.get("id")));
                        // Episode numbers come from each episode's position within its season in
                        // the data, starting at 1, not from a stored number, and every episode is
                        // given the mp4 extension.
                        ep.put("episode_num", ++num);
                        ep.put("title", s.get("name") + " - S" + n + "E" + num + " - " + e.get("titolo"));
                        ep.put("container_extension", "mp4");
                        ep.put("info", Map.of("duration_secs", Dati.numero(e.get("durata_min")) * 60, "plot", e.getOrDefault("trama", ""),
                            "movie_image", immagine("episodio-" + e.get("id")), "rating", s.getOrDefault("rating", "")));
                        ep.put("season", Dati.numero(n));
                        ep.put("direct_source", "");
                        lista.add(ep);
                    }
                    episodi.put(n, lista);
                    stagioni.add(Map.of("season_number", Dati.numero(n), "name", "Stagione " + n, "episode_count", lista.size(),
                        "cover", immagine("stagione-" + s.get("series_id") + "-" + n)));
                }
                return Risposta.json(Map.of("seasons", stagioni, "info", info, "episodes", episodi));
            }
            case "get_simple_data_table": {
                Map<String, Object> c = Dati.trova(Dati.lista(Dati.pannello, "canali"), "stream_id", r.q("stream_id"));
                if (c == null) return Risposta.json(Map.of("epg_listings", List.of()));
                long ora = Dati.adesso(), giorni = Dati.numero(c.get("tv_archive_duration"));
                List<Object> righe = new ArrayList<>();
                DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                Base64.Encoder b64 = Base64.getEncoder();
                // Listings are not stored per day: programmi repeats the channel's schedule from
                // each local midnight and this action returns those touching the window from
                // max(1, archive days) days back to one day ahead.
                for (Map<String, Object> p : programmi(c, ora - Math.max(1, giorni) * 86400, ora + 86400)) {
                    long i = Dati.numero(p.get("i")), fine = Dati.numero(p.get("f"));
                    Map<String, Object> riga = new LinkedHashMap<>();
                    riga.put("id", c.get("stream_id") + "-" + i);
                    riga.put("epg_id", c.get("epg_channel_id"));
                    riga.put("title", b64.encodeToString(Dati.testo(p.get("t")).getBytes(StandardCharsets.UTF_8)));
                    riga.put("lang", "it");
                    riga.put("start", f.format(Instant.ofEpochSecond(i).atZone(Dati.fuso())));
                    riga.put("end", f.format(Instant.ofEpochSecond(fine).atZone(Dati.fuso())));
                    riga.put("description", b64.encodeToString(Dati.testo(p.getOrDefault("d", "")).getBytes(StandardCharsets.UTF_8)));
                    riga.put("channel_id", c.get("epg_channel_id"));
                    riga.put("start_timestamp", String.valueOf(i));
                    riga.put("stop_timestamp", String.valueOf(fine));
                    riga.put("now_playing", i <= ora && ora < fine ? 1 : 0);
                    riga.put("has_archive", archiviato(c, i, fine) ? 1 : 0);
                    righe.add(riga);
                }
                return Risposta.json(Map.of("epg_listings", righe));
            }
            default: return Risposta.json(List.of());
        }
    }

    /** user_info e server_info di un accesso. */
    private static Map<String, Object> accesso(Richiesta r, Map<String, Object> u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("username", u.get("username"));
        info.put("password", u.get("password"));
        info.put("message", "");
        info.put("auth", 1);
        info.put("status", stato(u));
        info.put("exp_date", String.valueOf(scadenza(u)));
        // In this stub every user is a non-trial user, and the creation date is not stored but set
        // to exactly 365 days before the computed expiry.
        info.put("is_trial", "0");
        info.put("active_cons", String.valueOf(attive(u).size()));
        info.put("created_at", String.valueOf(scadenza(u) - 365 * 86400L));
        info.put("max_connections", Dati.testo(u.get("max_connections")));
        info.put("allowed_output_formats", List.of("m3u8", "ts"));
        boolean https = r.https;
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("url", r.host);
        server.put("port", https ? "443" : "80");
        server.put("https_port", "443");
        server.put("server_protocol", https ? "https" : "http");
        server.put("rtmp_port", "0");
        server.put("timezone", Dati.fuso().getId());
        server.put("timestamp_now", Dati.adesso());
        server.put("time_now", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(ZonedDateTime.now(Dati.fuso())));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("user_info", info);
        out.put("server_info", server);
        return out;
    }

    /** Una riga di get_live_streams, get_vod_streams o get_series. */
    static Map<String, Object> riga(String tipo, Map<String, Object> t, int n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("num", n);
        m.put("name", t.get("name"));
        if (tipo.equals("serie")) {
            m.put("series_id", Dati.numero(t.get("series_id")));
            m.put("cover", immagine("serie-" + t.get("series_id")));
            m.put("plot", t.getOrDefault("trama", ""));
            m.put("genre", String.join(", ", generi(t)));
            m.put("releaseDate", t.get("anno") + "-01-01");
            m.put("last_modified", String.valueOf(Contenuti.ultimaStagione(t)));
            m.put("rating", Dati.testo(t.getOrDefault("rating", "")));
            m.put("backdrop_path", List.of(immagine("sfondo-serie-" + t.get("series_id"))));
            m.put("youtube_trailer", t.getOrDefault("trailer", ""));
            m.put("tmdb", Dati.testo(t.get("tmdb_id")));
        } else {
            boolean live = tipo.equals("canali");
            m.put("stream_type", live ? "live" : "movie");
            m.put("stream_id", Dati.numero(t.get("stream_id")));
            m.put("stream_icon", immagine((live ? "logo-" : "film-") + t.get("stream_id")));
            if (live) {
                m.put("epg_channel_id", t.get("epg_channel_id"));
                m.put("tv_archive", Dati.numero(t.get("tv_archive")));
                m.put("tv_archive_duration", Dati.numero(t.get("tv_archive_duration")));
            } else {
                m.put("rating", Dati.testo(t.getOrDefault("rating", "")));
                m.put("container_extension", t.getOrDefault("container_extension", "mp4"));
                m.put("tmdb", Dati.testo(t.get("tmdb_id")));
            }
            m.put("added", String.valueOf(Contenuti.aggiunto(t)));
            m.put("custom_sid", "");
            m.put("direct_source", t.getOrDefault("direct_source", ""));
        }
        m.put("category_id", Dati.testo(t.get("category_id")));
        return m;
    }

    /** Il blocco info di get_vod_info / get_series_info. */
    private static Map<String, Object> scheda(Map<String, Object> t) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", t.get("name"));
        info.put("tmdb_id", Dati.testo(t.get("tmdb_id")));
        info.put("plot", t.getOrDefault("trama", ""));
        info.put("description", t.getOrDefault("trama", ""));
        info.put("cast", t.getOrDefault("cast", ""));
        info.put("director", t.getOrDefault("regia", ""));
        info.put("genre", String.join(", ", generi(t)));
        info.put("releasedate", t.get("anno") + "-01-01");
        info.put("rating", Dati.testo(t.getOrDefault("rating", "")));
        info.put("youtube_trailer", t.getOrDefault("trailer", ""));
        info.put("backdrop_path", List.of(immagine("sfondo-" + Backend.piano(Dati.testo(t.get("name"))))));
        return info;
    }

    @SuppressWarnings("unchecked")
    static List<String> generi(Map<String, Object> t) { return (List<String>) t.getOrDefault("generi", List.of()); }

    /** L'indirizzo di un'immagine servita dal backend. */
    static String immagine(String nome) { return "https://portale.example/_bo/img/t/w500/" + nome + ".png"; }

    /** Vero se il programma [i, f) di [c] è ancora nell'archivio del canale. */
    static boolean archiviato(Map<String, Object> c, long i, long f) {
        long ora = Dati.adesso();
        return Dati.numero(c.get("tv_archive")) == 1 && f <= ora && i >= ora - Dati.numero(c.get("tv_archive_duration")) * 86400;
    }

    /**
     * I programmi di [c] che toccano [da, a): il palinsesto del canale ripetuto da ogni mezzanotte
     * (fuso del pannello), ciascuno con t, d, i, f e gli altri campi dei dati.
     */
    static List<Map<String, Object>> programmi(Map<String, Object> c, long da, long a) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> giro = Dati.lista(c, "programmi");
        if (giro.isEmpty()) return out;
        LocalDate g = Instant.ofEpochSecond(da).atZone(Dati.fuso()).toLocalDate().minusDays(1);
        while (true) {
            long inizio = g.atStartOfDay(Dati.fuso()).toEpochSecond(), fineGiorno = g.plusDays(1).atStartOfDay(Dati.fuso()).toEpochSecond();
            if (inizio >= a) return out;
            for (int k = 0; inizio < fineGiorno; k++) {
                Map<String, Object> p = giro.get(k % giro.size());
                long fine = Math.min(fineGiorno, inizio + Math.max(1, Dati.numero(p.get("min"))) * 60);
                if (fine > da && inizio < a) {
                    Map<String, Object> m = new LinkedHashMap<>(p);
                    m.remove("min");
                    m.put("i", inizio);
                    m.put("f", fine);
                    out.add(m);
                }
                inizio = fine;
            }
            g = g.plusDays(1);
        }
    }

    /** Il percorso di un flusso: tipo, utente, password, resto. */
    static final Pattern FLUSSO = Pattern.compile("^/(live|movie|series|timeshift)/([^/]+)/([^/]+)/(.+)$");

    static Matcher flusso(String percorso) { return FLUSSO.matcher(percorso); }
}
