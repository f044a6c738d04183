/*
 * Stands in for the app's own backend and backoffice (portale.example, backoffice.example; any
 * app_path before _bo/), its update files (download.player.example: versione.json and the
 * package) and the link page (player.example/collega). Devices, lists, deliveries, link codes,
 * searches and synced data are kept in memory; the content (channels, films, series, EPG) is the
 * panel's (stubs/dati/pannello.json), the rest comes from stubs/dati/backend.json.
 * Device calls are checked: a known did and its X-Device-Secret (403 otherwise).
 */
package sostituti;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sostituti.Sostituti.Richiesta;
import sostituti.Sostituti.Risposta;

/**
 * Answers each request with a Risposta built from in-memory maps and the loaded data, all through
 * the synchronized rispondi, so the shared maps are touched by one request at a time. rispondi
 * routes first by host and path, then by the part after /_bo/. The update host, the link page,
 * config.json, images, account calls, media and catalogue routes need no device; every route after
 * them requires a did whose stored secret equals the X-Device-Secret header, else 403. Profiles
 * and synced entries share one version counter per username, and a non-GET call carrying a
 * different v gets 409.
 */
final class Backend {
    private Backend() {}

    private static final SecureRandom caso = new SecureRandom();
    /** did -> dispositivo (hid, secret, platform, model, ...). */
    static final Map<String, Map<String, Object>> dispositivi = new LinkedHashMap<>();
    /** did -> consegna in attesa (username/password, o cancella). */
    static final Map<String, Map<String, Object>> consegne = new HashMap<>();
    /** username della lista -> did che la usano -> nome. */
    static final Map<String, Map<String, String>> liste = new HashMap<>();
    /** codice di collegamento -> did della TV, scadenza, stato, da. */
    static final Map<String, Map<String, Object>> codici = new HashMap<>();
    /** token del backoffice -> account. */
    static final Map<String, String> sessioni = new HashMap<>();
    /** "sez|chiave" -> scelte dalla ricerca. */
    static final Map<String, Integer> scelte = new HashMap<>();
    /** username -> profili e dati sincronizzati (con la loro versione). */
    static final Map<String, Map<String, Object>> sincronia = new HashMap<>();
    /** filtro delle righe dei generi -> categorie ammesse. */
    static final Map<String, List<String>> filtri = new HashMap<>();
    /** Quel che i dispositivi mandano (eventi, diagnostica, crash, stato privacy, esiti). */
    static final List<Object> ricevuti = new ArrayList<>();

    static synchronized Risposta rispondi(Richiesta r) {
        String p = r.percorso;
        if (r.host.equals("download.player.example")) return aggiornamento(r);
        if (p.equals("/collega")) return paginaCollega(r);
        int bo = p.indexOf("/_bo/");
        if (bo < 0) return p.endsWith("/config.json") ? config(r) : Risposta.vuota(404);
        String via = p.substring(bo + 5);
        Matcher m;
        if ((m = Pattern.compile("img/t/w(\\d+)/(.+)").matcher(via)).matches())
            return new Risposta(200, "image/png", Dati.immagine(m.group(2), Integer.parseInt(m.group(1))));
        if (via.startsWith("account/")) return account(r, via.substring(8));
        if ((m = Pattern.compile("dash/(\\d+)/(manifest\\.mpd|init\\.mp4|(\\d+)\\.m4s)").matcher(via)).matches()) {
            Map<String, Object> c = Dati.trova(Dati.lista(Dati.pannello, "canali"), "stream_id", m.group(1));
            if (c == null || !Boolean.TRUE.equals(c.get("mpd"))) return Risposta.vuota(404);
            if (m.group(3) != null) return new Risposta(200, "video/iso.segment", Media.dashSegmento(Long.parseLong(m.group(3))));
            return m.group(2).equals("init.mp4") ? new Risposta(200, "video/mp4", Media.dashInit()) : Risposta.testo(200, "application/dash+xml", Media.mpd());
        }
        if ((m = Pattern.compile("registrazione/(\\d+)/(\\d+)\\.ts").matcher(via)).matches()) {
            Map<String, Object> c = Dati.trova(Dati.lista(Dati.pannello, "canali"), "stream_id", m.group(1));
            long i = Long.parseLong(m.group(2));
            boolean c2 = c != null && Pannello.programmi(c, i, i + 1).stream().anyMatch(x -> Dati.numero(x.get("i")) == i && Pannello.archiviato(c, i, Dati.numero(x.get("f"))));
            return c2 ? Risposta.file(r, Media.ts(0, 417), "video/mp2t") : Risposta.vuota(404);
        }
        switch (via) {
            case "register-device": return registraDispositivo(r);
            case "versione-app": return versioneApp(r);
            case "vetrine": return Risposta.conEtag(r, Contenuti.vetrine());
            case "squadre": return Risposta.conEtag(r, Contenuti.squadre());
            case "squadre/campionati": return Risposta.conEtag(r, Contenuti.campionati());
            case "categorie/immagini": return Risposta.conEtag(r, Contenuti.immaginiCategorie(false));
            case "xxx/categorie": return Risposta.conEtag(r, Contenuti.immaginiCategorie(true));
            case "cerca/piu-cercati": return Risposta.conEtag(r, Contenuti.piuCercati());
            case "diagnostica": case "crash": ricevuti.add(Map.of(via, new String(r.corpo, StandardCharsets.UTF_8))); return Risposta.json(Map.of());
            default: break;
        }
        if ((m = Pattern.compile("(scheda|correlati)/(film|serie)/([^/]+)").matcher(via)).matches()) {
            Map<String, Object> t = m.group(1).equals("scheda") ? Contenuti.scheda(m.group(2), m.group(3)) : Contenuti.correlati(m.group(2), m.group(3));
            return t == null ? Risposta.json(404, Map.of("codice", "sconosciuto")) : Risposta.conEtag(r, t);
        }
        // From here on the device identifies itself: its did (or, without one, its secret alone).
        String segreto = r.intestazione("X-Device-Secret"), did = r.campo("did");
        if (did == null) for (Map.Entry<String, Map<String, Object>> e : dispositivi.entrySet()) if (e.getValue().get("secret").equals(segreto)) did = e.getKey();
        Map<String, Object> d = did == null ? null : dispositivi.get(did);
        if (d == null || !String.valueOf(d.get("secret")).equals(segreto))
            return Risposta.json(403, Map.of("codice", "dispositivo_sconosciuto"));
        if ((m = Pattern.compile("generi/(film|serie|home)/(.+)").matcher(via)).matches())
            return m.group(2).equals("righe") ? Contenuti.righe(r, m.group(1)) : Contenuti.paginaRiga(r, m.group(1), m.group(2));
        if ((m = Pattern.compile("squadre/([^/]+)").matcher(via)).matches()) return Contenuti.squadra(r, m.group(1));
        if ((m = Pattern.compile("mpd/canale/(\\d+)").matcher(via)).matches()) {
            Map<String, Object> c = Dati.trova(Dati.lista(Dati.pannello, "canali"), "stream_id", m.group(1));
            if (c == null || !Boolean.TRUE.equals(c.get("mpd"))) return Risposta.json(404, Map.of("codice", "sconosciuto"));
            // ClearKey: key id and key of the channel, hex (the segments themselves are clear).
            String kid = md5(("kid" + m.group(1)).getBytes(StandardCharsets.UTF_8)), k = md5(("k" + m.group(1)).getBytes(StandardCharsets.UTF_8));
            return Risposta.json(Map.of("mpd", "https://portale.example/_bo/dash/" + m.group(1) + "/manifest.mpd", "chiavi", List.of(Map.of("kid", kid, "k", k))));
        }
        if (via.startsWith("collega/")) return Collega.rispondi(r, via.substring(8), did, d);
        switch (via) {
            case "device-state": return statoDispositivo(r, did, d);
            case "events": case "proxy-state": case "privacy/prova/esito": ricevuti.add(Map.of(via, r.json() == null ? "" : r.json())); return Risposta.json(Map.of());
            case "attivazione": return attivazione(did);
            case "register-playlist": return registraLista(r, did);
            case "unregister-playlist": {
                // The list by its username or by the name this device registered it with.
                String nome = r.campo("name"), chi = did;
                liste.forEach((u, usano) -> { if (u.equals(nome) || nome != null && nome.equals(usano.get(chi))) usano.remove(chi); });
                return Risposta.json(Map.of());
            }
            case "lista/posti": {
                String u = r.q("u");
                return Risposta.json(Map.of("dispositivi", liste.getOrDefault(u, Map.of()).size(), "limite", limite(u)));
            }
            case "assign-proxy": case "privacy/prova": {
                List<Object> nodi = new ArrayList<>();
                for (Map<String, Object> n : Dati.lista(Dati.backend, "nodi"))
                    nodi.add(Map.of("id", n.get("id"), "base", "https://portale.example/nodo/" + n.get("id")));
                // inclusa: the list is one the relay nodes serve (a list of the panel).
                boolean inclusa = r.campo("u") != null && !(Pannello.utente(r.campo("u"), password(r.campo("u"))) instanceof Integer);
                return Risposta.json(nodi.isEmpty() ? 404 : 200, Map.of("nodes", nodi, "expires_at", Dati.adesso() + 3600, "inclusa", inclusa));
            }
            case "cerca": return Contenuti.cerca(r);
            case "mpd/elenco": {
                List<Object> canali = new ArrayList<>();
                for (Map<String, Object> c : Dati.lista(Dati.pannello, "canali")) if (Boolean.TRUE.equals(c.get("mpd"))) canali.add(Dati.testo(c.get("stream_id")));
                return Risposta.json(Map.of("canali", canali));
            }
            case "cerca/scelta": scelte.merge(r.campo("sez") + "|" + r.campo("chiave"), 1, Integer::sum); return Risposta.json(Map.of());
            case "archivio/canali": return Contenuti.archivioCanali();
            case "archivio/giorno": return Contenuti.archivioGiorno(r);
            case "epg/ora": return Contenuti.epgOra(r);
            case "epg/diretta": return Contenuti.diretta();
            case "profili": case "lista/dati": return sincronizza(r, via);
            default: return Risposta.json(404, Map.of("codice", "sconosciuto"));
        }
    }

    /**
     * config.json: la busta firmata, v2 = {kid, dati (il JSON in base64, con tipo "config", iat
     * ed exp), firma (Ed25519 di quel JSON, con la chiave privata di "firma" in backend.json)}.
     * L'ETag segue la config, non iat ed exp.
     */
    private static Risposta config(Richiesta r) {
        Map<String, Object> cfg = new LinkedHashMap<>(Dati.mappa(Dati.backend, "config"));
        cfg.put("brand", r.q("brand"));
        cfg.put("catalog", Map.of("live", Contenuti.versione(Contenuti.titoli("live")), "vod", Contenuti.versione(Contenuti.titoli("film")),
            "series", Contenuti.versione(Contenuti.titoli("serie"))));
        String tag = "\"" + Integer.toHexString(Json.scrivi(cfg).hashCode()) + "\"";
        String chiesto = r.intestazione("If-None-Match");
        if (tag.equals(chiesto) || tag.equals("\"" + chiesto + "\"")) return Risposta.vuota(304).con("ETag", tag);
        cfg.put("tipo", "config");
        cfg.put("iat", Dati.adesso());
        cfg.put("exp", Dati.adesso() + 86400);
        byte[] dati = Json.scrivi(cfg).getBytes(StandardCharsets.UTF_8);
        Map<String, Object> chiave = Dati.mappa(Dati.backend, "firma");
        try {
            Signature firma = Signature.getInstance("Ed25519");
            firma.initSign(KeyFactory.getInstance("Ed25519").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode((String) chiave.get("privata")))));
            firma.update(dati);
            Map<String, Object> v2 = Map.of("kid", chiave.get("kid"), "dati", Base64.getEncoder().encodeToString(dati),
                "firma", Base64.getEncoder().encodeToString(firma.sign()));
            return Risposta.json(Map.of("v2", v2)).con("ETag", tag);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String casuale(int byte_) {
        byte[] b = new byte[byte_];
        caso.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** register-device: lo stesso hid (o hid_precedente) ritrova il suo did; il secret si rinnova se non combacia. */
    private static Risposta registraDispositivo(Richiesta r) {
        String hid = r.campo("hid");
        if (hid == null || hid.isEmpty()) return Risposta.json(400, Map.of("codice", "hid"));
        String did = null;
        for (Map.Entry<String, Map<String, Object>> e : dispositivi.entrySet())
            if (hid.equals(e.getValue().get("hid")) || (r.campo("hid_precedente") != null && r.campo("hid_precedente").equals(e.getValue().get("hid")))) did = e.getKey();
        if (did == null) {
            do did = String.format("%04d-%04d", caso.nextInt(10000), caso.nextInt(10000)); while (dispositivi.containsKey(did));
            dispositivi.put(did, new LinkedHashMap<>());
        }
        Map<String, Object> d = dispositivi.get(did);
        @SuppressWarnings("unchecked") Map<String, Object> corpo = r.json() instanceof Map ? (Map<String, Object>) r.json() : Map.of();
        String vecchio = (String) d.get("secret");
        d.putAll(corpo);
        d.put("hid", hid);
        d.put("secret", vecchio != null && vecchio.equals(corpo.get("secret")) ? vecchio : casuale(24));
        boolean bloccato = Dati.lista(Dati.backend, "bloccati").contains(hid);
        return Risposta.json(Map.of("did", did, "secret", d.get("secret"), "blocked", bloccato));
    }

    /** device-state: blocco, posta in arrivo e versioni dei contenuti. */
    private static Risposta statoDispositivo(Richiesta r, String did, Map<String, Object> d) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("blocked", Dati.lista(Dati.backend, "bloccati").contains(d.get("hid")));
        s.put("posta", consegne.containsKey(did));
        String u = r.q("u");
        if (u != null) {
            s.put("pv", Dati.numero(sincronia.getOrDefault(u, Map.of()).getOrDefault("v", 0L)));
            s.put("privacy", !Dati.lista(Dati.backend, "nodi").isEmpty());
        }
        s.put("vetrine", Contenuti.versione(Contenuti.vetrine()));
        s.put("classifica", Contenuti.versione(Contenuti.vetrine()));
        s.put("generi", Contenuti.versione(Dati.pannello));
        s.put("tendenza", Contenuti.versione(Dati.pannello));
        s.put("correlati", Contenuti.versione(Dati.pannello));
        s.put("attori", Contenuti.versione(Dati.tmdb));
        s.put("categorie_img", Contenuti.versione(Contenuti.immaginiCategorie(false)));
        s.put("xxx", Contenuti.versione(Contenuti.immaginiCategorie(true)));
        s.put("piu_cercati", Contenuti.versione(Contenuti.piuCercati()));
        s.put("squadre", Contenuti.versione(Contenuti.squadre()));
        s.put("squadre_campionati", Contenuti.versione(Contenuti.campionati()));
        return Risposta.json(s);
    }

    /** attivazione: la consegna in attesa per il did (200) o nulla (204). Un cancella si consegna una volta. */
    private static Risposta attivazione(String did) {
        Map<String, Object> c = consegne.get(did);
        if (c == null) return Risposta.vuota(204);
        if (c.containsKey("cancella")) consegne.remove(did);
        return Risposta.json(c);
    }

    /** Consegna credenziali (o un cancella) a un dispositivo. */
    static void consegna(String did, Map<String, Object> c) { consegne.put(did, new LinkedHashMap<>(c)); }

    /** La password di una lista nota al backend: utente del pannello o lista di un account. */
    static String password(String u) {
        Map<String, Object> utente = u == null ? null : Dati.trova(Dati.lista(Dati.pannello, "utenti"), "username", u);
        if (utente != null) return Dati.testo(utente.get("password"));
        Map<String, Object> account = u == null ? null : Dati.trova(Dati.lista(Dati.backend, "account"), "username", u.replaceFirst("\\.\\d+$", ""));
        return account == null ? null : Dati.testo(account.get("password"));
    }

    /** Il limite di dispositivi di una lista: quello dell'utente del pannello, o quello generale. */
    static long limite(String u) {
        Map<String, Object> utente = u == null ? null : Dati.trova(Dati.lista(Dati.pannello, "utenti"), "username", u);
        Object l = utente != null && utente.get("dispositivi") != null ? utente.get("dispositivi") : Dati.backend.get("limite_dispositivi");
        return Dati.numero(l);
    }

    /** register-playlist: segna il did sulla lista; 409 limite_dispositivi oltre il limite. Conferma la consegna. */
    private static Risposta registraLista(Richiesta r, String did) {
        String u = r.campo("username") != null ? r.campo("username") : r.campo("name");
        Map<String, String> usano = liste.computeIfAbsent(u, k -> new LinkedHashMap<>());
        if (!usano.containsKey(did) && usano.size() >= limite(u))
            return Risposta.json(409, Map.of("codice", "limite_dispositivi", "limite", limite(u)));
        usano.put(did, String.valueOf(r.campo("name")));
        Map<String, Object> c = consegne.get(did);
        if (c != null && u.equals(c.get("username"))) consegne.remove(did);
        return Risposta.json(Map.of("dispositivi", usano.size(), "limite", limite(u)));
    }

    /** versione-app: 200 con la versione dei dati se più nuova del code installato, altrimenti 204. */
    private static Risposta versioneApp(Richiesta r) {
        Map<String, Object> app = Dati.mappa(Dati.backend, "app");
        if (Dati.numero(app.get("versionCode")) <= Dati.numero(r.q("code"))) return Risposta.vuota(204);
        return Risposta.json(versione(app));
    }

    private static Map<String, Object> versione(Map<String, Object> app) {
        byte[] pacchetto = pacchetto(app);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", Dati.numero(app.get("versionCode")));
        v.put("versionName", app.get("versionName"));
        v.put("url", "https://download.player.example/amytv-" + Dati.numero(app.get("versionCode")) + ".apk");
        v.put("md5", md5(pacchetto));
        v.put("byte", pacchetto.length);
        v.put("note", app.get("note"));
        v.put("obbligatorio", Boolean.TRUE.equals(app.get("obbligatorio")));
        return v;
    }

    /** Il pacchetto di una versione: byte fissi per versione (nessun APK vero qui). */
    private static byte[] pacchetto(Map<String, Object> app) {
        return ("pacchetto di prova " + app.get("versionName") + "\n").repeat(512).getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** download.player.example: versione.json (con il dominio) e il pacchetto. */
    private static Risposta aggiornamento(Richiesta r) {
        Map<String, Object> app = Dati.mappa(Dati.backend, "app");
        if (r.percorso.equals("/versione.json")) {
            Map<String, Object> v = versione(app);
            v.put("dominio", "https://portale.example");
            return Risposta.json(v);
        }
        if (r.percorso.equals("/amytv-" + Dati.numero(app.get("versionCode")) + ".apk"))
            return Risposta.file(r, pacchetto(app), "application/vnd.android.package-archive");
        return Risposta.vuota(404);
    }

    /** profili e lista/dati: per username, i profili e le voci sincronizzate, con versione. */
    @SuppressWarnings("unchecked")
    private static Risposta sincronizza(Richiesta r, String via) {
        String u = r.campo("u");
        if (u == null) return Risposta.json(400, Map.of("codice", "u"));
        Map<String, Object> s = sincronia.computeIfAbsent(u, k -> new LinkedHashMap<>(Map.of("v", 0L, "profili", new ArrayList<>(), "voci", new ArrayList<>())));
        long v = Dati.numero(s.get("v"));
        List<Map<String, Object>> voci = (List<Map<String, Object>>) s.get("voci");
        if (r.metodo.equals("GET")) {
            if (via.equals("profili")) return Risposta.json(Map.of("v", v, "profili", s.get("profili")));
            long da = Dati.numero(r.q("da"));
            List<Object> dopo = new ArrayList<>();
            for (Map<String, Object> voce : voci) if (Dati.numero(voce.get("at")) > da) dopo.add(voce);
            return Risposta.json(Map.of("v", v, "voci", dopo));
        }
        Map<String, Object> corpo = r.json() instanceof Map ? (Map<String, Object>) r.json() : Map.of();
        if (corpo.get("v") != null && Dati.numero(corpo.get("v")) != v) return Risposta.json(409, Map.of("codice", "versione", "v", v));
        if (via.equals("profili")) {
            // An action on one profile (GestioneProfili.richiesta): {n, profili} back, or {error} with a 4xx.
            Object esito = profilo(corpo, (List<Map<String, Object>>) s.get("profili"));
            if (esito instanceof String) return Risposta.json(esito.equals("sconosciuto") ? 404 : 409, Map.of("error", esito));
            s.put("v", ++v);
            if ("crea".equals(corpo.get("azione"))) voci.addAll(vociNuovo(corpo, Dati.numero(esito), v));
            return Risposta.json(Map.of("v", v, "n", esito, "profili", s.get("profili")));
        }
        v++;
        for (Object o : (List<Object>) corpo.getOrDefault("voci", List.of())) {
            Map<String, Object> voce = new LinkedHashMap<>((Map<String, Object>) o);
            voce.put("at", v);
            voci.removeIf(x -> String.valueOf(x.get("tipo")).equals(voce.get("tipo")) && String.valueOf(x.get("chiave")).equals(String.valueOf(voce.get("chiave")))
                && Dati.numero(x.get("p")) == Dati.numero(voce.get("p")));
            voci.add(voce);
        }
        s.put("v", v);
        return Risposta.json(Map.of("v", v));
    }

    /** Le voci di lista/dati di un profilo creato: le sue impostazioni ({chiave: valore}) e le categorie del bambino ({sezione: [{id, nome}]}). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> vociNuovo(Map<String, Object> corpo, long n, long at) {
        List<Map<String, Object>> r = new ArrayList<>();
        ((Map<String, Object>) corpo.getOrDefault("impostazioni", Map.of())).forEach((k, valore) ->
            r.add(new LinkedHashMap<>(Map.of("tipo", "impostazione", "chiave", k, "dati", Map.of("valore", valore), "p", n, "at", at))));
        ((Map<String, Object>) corpo.getOrDefault("categorie", Map.of())).forEach((sezione, l) -> {
            for (Map<String, Object> c : (List<Map<String, Object>>) l)
                r.add(new LinkedHashMap<>(Map.of("tipo", "cat_bambino", "chiave", sezione + "|" + Dati.testo(c.get("id")), "dati", Map.of("nome", c.get("nome")), "p", n, "at", at)));
        });
        return r;
    }

    /** Applica crea/modifica/cancella all'elenco: il numero del profilo, o il motivo del rifiuto. */
    private static Object profilo(Map<String, Object> corpo, List<Map<String, Object>> profili) {
        String azione = String.valueOf(corpo.get("azione")), nome = corpo.get("nome") == null ? null : String.valueOf(corpo.get("nome")).trim();
        Map<String, Object> p = azione.equals("crea") ? new LinkedHashMap<>() : Dati.trova(profili, "n", Dati.testo(corpo.get("n")));
        if (p == null) return "sconosciuto";
        if (azione.equals("crea") && profili.size() >= 5) return "limite_profili";
        if (nome != null && profili.stream().anyMatch(x -> x != p && String.valueOf(x.get("nome")).equalsIgnoreCase(nome))) return "nome_doppio";
        if (azione.equals("cancella") && Dati.numero(p.get("n")) == 1) return "profilo_1";
        boolean adulto = !azione.equals("cancella") && !"bambino".equals(corpo.getOrDefault("tipo", p.get("tipo")));
        if (!adulto && !azione.equals("crea") && profili.stream().noneMatch(x -> x != p && !"bambino".equals(x.get("tipo")))) return "ultimo_adulto";
        if (azione.equals("cancella")) { profili.remove(p); return Dati.numero(p.get("n")); }
        if (azione.equals("crea")) {
            long n = 1;
            while (Dati.trova(profili, "n", String.valueOf(n)) != null) n++;
            p.put("n", n);
            profili.add(p);
        }
        for (String k : new String[]{"nome", "avatar", "tipo", "pin_ambito"}) if (corpo.containsKey(k)) p.put(k, k.equals("nome") ? nome : corpo.get(k));
        if (corpo.containsKey("pin_ingresso")) p.put("pin", corpo.get("pin_ingresso"));
        return Dati.numero(p.get("n"));
    }

    /** Il backoffice: login (token), tv-login (liste e profili dell'account), liste da-accesso, DELETE liste/<id>. */
    private static Risposta account(Richiesta r, String via) {
        List<Map<String, Object>> account = Dati.lista(Dati.backend, "account");
        if (via.equals("login") || via.equals("tv-login")) {
            Map<String, Object> a = Dati.trova(account, "username", r.campo("username"));
            if (a == null || !String.valueOf(a.get("password")).equals(r.campo("password"))) return Risposta.json(401, Map.of("codice", "credenziali"));
            if (via.equals("login")) {
                String token = casuale(24);
                sessioni.put(token, String.valueOf(a.get("username")));
                return Risposta.json(Map.of("token", token));
            }
            List<Object> elenco = new ArrayList<>();
            for (Map<String, Object> l : Dati.lista(a, "liste")) elenco.add(Map.of("id", l.get("id"), "name", l.get("name")));
            return Risposta.json(Map.of("liste", elenco, "profili", a.getOrDefault("profili", List.of())));
        }
        if (via.equals("liste/da-accesso")) {
            Map<String, Object> a = Dati.trova(account, "username", r.campo("account"));
            if (a == null || !String.valueOf(a.get("password")).equals(r.campo("account_password"))) return Risposta.json(401, Map.of("codice", "credenziali"));
            String server = r.campo("server") == null ? "" : r.campo("server").replaceAll("/+$", "");
            if (!Dati.lista(Dati.backend, "server_ammessi").contains(server)) return Risposta.json(403, Map.of("codice", "server_non_ammesso"));
            Object u = Pannello.utente(r.campo("username"), r.campo("password"));
            if (!(u instanceof Map)) return Risposta.json(503, Map.of("codice", "provider"));
            List<Map<String, Object>> mie = Dati.lista(a, "liste");
            if (Dati.trova(mie, "username", r.campo("username")) != null) return Risposta.json(409, Map.of("codice", "lista_gia_presente"));
            long id = 1;
            for (Map<String, Object> l : mie) id = Math.max(id, Dati.numero(l.get("id")) + 1);
            String nome = r.campo("nome") != null ? r.campo("nome") : r.campo("username");
            Map<String, Object> nuova = new LinkedHashMap<>(Map.of("id", id, "name", nome, "username", r.campo("username"),
                "password", r.campo("password"), "server", server));
            mie.add(nuova);
            return Risposta.json(Map.of("id", id, "nome", nome));
        }
        Matcher m = Pattern.compile("liste/(\\d+)").matcher(via);
        if (m.matches() && r.metodo.equals("DELETE")) {
            String auth = r.intestazione("Authorization");
            String nome = auth == null ? null : sessioni.get(auth.replaceFirst("^Bearer ", ""));
            if (nome == null) return Risposta.json(401, Map.of("codice", "credenziali"));
            Map<String, Object> a = Dati.trova(account, "username", nome);
            if (!Dati.lista(a, "liste").removeIf(l -> Dati.testo(l.get("id")).equals(m.group(1)))) return Risposta.json(404, Map.of("codice", "sconosciuta"));
            // Devices that use the list are told to remove it.
            for (String did : liste.getOrDefault(nome + "." + m.group(1), Map.of()).keySet()) consegna(did, Map.of("cancella", nome + "." + m.group(1)));
            liste.remove(nome + "." + m.group(1));
            consegne.values().removeIf(c -> (nome + "." + m.group(1)).equals(c.get("username")));
            return Risposta.vuota(204);
        }
        return Risposta.json(404, Map.of("codice", "sconosciuto"));
    }

    /** player.example/collega?c=<codice>: la pagina (GET) e la consegna (POST) di credenziali per il codice. */
    private static Risposta paginaCollega(Richiesta r) {
        String c = r.q("c");
        if (r.metodo.equals("POST")) {
            Map<String, String> campi = new Richiesta(true, "GET", "x", "/", new String(r.corpo, StandardCharsets.UTF_8), Map.of(), new byte[0]).query;
            Risposta esito = Collega.usa(campi.get("c"), null, campi.get("username"), campi.get("password"), "pagina web");
            return Risposta.testo(esito.stato, "text/html; charset=utf-8", esito.stato == 200 ? "<p>Fatto: la TV entra da sola.</p>" : "<p>Codice non valido o scaduto.</p>");
        }
        return Risposta.testo(200, "text/html; charset=utf-8", "<form method=post action=/collega><input name=c value='" + (c == null ? "" : c.replaceAll("\\D", ""))
            + "'><input name=username><input name=password type=password><button>Collega</button></form>");
    }

    /** /nodo/<id>/r/<url>: un nodo della Privacy inoltra la richiesta all'indirizzo. */
    static Risposta nodo(Richiesta r) {
        Matcher m = Pattern.compile("/nodo/([^/]+)/r/(.+)").matcher(r.grezzo);
        if (!m.matches() || Dati.trova(Dati.lista(Dati.backend, "nodi"), "id", m.group(1)) == null) return Risposta.vuota(502);
        java.net.URI u = java.net.URI.create(Sostituti.dec(m.group(2)));
        Risposta risposta = Sostituti.instrada(new Richiesta(u.getScheme().equals("https"), r.metodo, u.getHost(), u.getRawPath(), u.getRawQuery(), r.intestazioni, r.corpo));
        if (risposta.tipo == null || !risposta.tipo.contains("mpegurl")) return risposta;
        // A playlist's segments go through the node too.
        StringBuilder b = new StringBuilder();
        for (String riga : new String(risposta.corpo, StandardCharsets.UTF_8).split("\n"))
            b.append(riga.startsWith("#") || riga.isEmpty() ? riga : "/nodo/" + m.group(1) + "/r/"
                + java.net.URLEncoder.encode(u.resolve(riga).toString(), StandardCharsets.UTF_8)).append('\n');
        return Risposta.testo(risposta.stato, risposta.tipo, b.toString());
    }

    /** Testo per confronti e chiavi: minuscolo, senza accenti, solo lettere e cifre separate da "-". */
    static String piano(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
