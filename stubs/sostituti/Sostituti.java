/*
 * Stands in for the servers the app calls, on this machine: one HTTPS server on port 443 and one
 * HTTP server on port 80 of one loopback address, answering for every host the app names (a hosts
 * file points them here; the certificate in stubs/certificati covers them all). Each request goes
 * by host and path to:
 *  - Tmdb: api.themoviedb.org (credits) and image.tmdb.org (images);
 *  - Pannello: the IPTV panel, /player_api.php and the streams (/live, /movie, /series,
 *    /timeshift) on any host (config.example, portale.example for account lists...);
 *  - Backend: the app's own backend (portale.example, backoffice.example: paths under _bo/,
 *    config.json), the update files (download.player.example) and the link page (player.example);
 *  - the privacy relay nodes the backend hands out: /nodo/<id>/r/<url> passes <url> on.
 * Data come from stubs/dati/*.json (directory: system property sostituti.dir, default "stubs").
 * By hand: see main.
 */
package sostituti;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Sostituti {
    private Sostituti() {}

    /** Una richiesta: metodo, host senza porta, percorso decodificato, query, intestazioni, corpo. */
    public static final class Richiesta {
        public final String metodo, host, percorso, grezzo;
        public final boolean https;
        public final Map<String, String> query;
        final Map<String, String> intestazioni;
        public final byte[] corpo;

        Richiesta(boolean https, String metodo, String host, String grezzo, String query, Map<String, String> intestazioni, byte[] corpo) {
            this.https = https;
            this.metodo = metodo;
            this.grezzo = grezzo;
            this.host = host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
            this.percorso = dec(grezzo.replace("+", "%2B"));
            this.query = new LinkedHashMap<>();
            if (query != null) for (String p : query.split("&")) {
                int eq = p.indexOf('=');
                if (p.isEmpty()) continue;
                this.query.putIfAbsent(dec(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : dec(p.substring(eq + 1)));
            }
            this.intestazioni = intestazioni;
            this.corpo = corpo;
        }

        public String q(String nome) { return query.get(nome); }

        public String intestazione(String nome) { return intestazioni.get(nome.toLowerCase(Locale.ROOT)); }

        /** Il corpo letto come JSON; null se vuoto o illeggibile. */
        public Object json() {
            try { return Json.leggi(new String(corpo, StandardCharsets.UTF_8)); } catch (RuntimeException e) { return null; }
        }

        /** Il campo del corpo JSON, o della query se il corpo non lo ha. */
        public String campo(String nome) {
            Object j = json();
            Object v = j instanceof Map ? ((Map<?, ?>) j).get(nome) : null;
            return v != null ? Dati.testo(v) : q(nome);
        }
    }

    /** Una risposta: stato, tipo, corpo e intestazioni in più. */
    public static final class Risposta {
        public final int stato;
        final String tipo;
        final byte[] corpo;
        final Map<String, String> intestazioni = new LinkedHashMap<>();

        /** Ms di pausa dopo ogni 64 KiB del corpo: 0, tutto di seguito. */
        long lento;

        Risposta(int stato, String tipo, byte[] corpo) { this.stato = stato; this.tipo = tipo; this.corpo = corpo; }

        static Risposta json(int stato, Object valore) {
            return new Risposta(stato, "application/json; charset=utf-8", Json.scrivi(valore).getBytes(StandardCharsets.UTF_8));
        }

        static Risposta json(Object valore) { return json(200, valore); }

        static Risposta vuota(int stato) { return new Risposta(stato, null, new byte[0]); }

        static Risposta testo(int stato, String tipo, String testo) {
            return new Risposta(stato, tipo, testo.getBytes(StandardCharsets.UTF_8));
        }

        Risposta con(String nome, String valore) { intestazioni.put(nome, valore); return this; }

        /** Un file servito a pezzi se la richiesta porta Range (206, o 416 fuori misura). */
        static Risposta file(Richiesta r, byte[] dati, String tipo) {
            String range = r.intestazione("Range");
            if (range == null || !range.startsWith("bytes=")) return new Risposta(200, tipo, dati).con("Accept-Ranges", "bytes");
            String[] ab = range.substring(6).split("-", -1);
            long da = ab[0].isEmpty() ? Math.max(0, dati.length - Long.parseLong(ab[1])) : Long.parseLong(ab[0]);
            long a = ab[0].isEmpty() || ab[1].isEmpty() ? dati.length - 1 : Math.min(dati.length - 1, Long.parseLong(ab[1]));
            if (da >= dati.length || da > a) return vuota(416).con("Content-Range", "bytes */" + dati.length);
            byte[] pezzo = java.util.Arrays.copyOfRange(dati, (int) da, (int) a + 1);
            return new Risposta(206, tipo, pezzo).con("Content-Range", "bytes " + da + "-" + a + "/" + dati.length)
                .con("Accept-Ranges", "bytes");
        }

        /** Con ETag (la versione "v" del contenuto, se c'è); 304 se la richiesta porta lo stesso tag in If-None-Match. */
        static Risposta conEtag(Richiesta r, Object valore) {
            Object v = valore instanceof Map ? ((Map<?, ?>) valore).get("v") : null;
            String tag = "\"" + (v != null ? v : Integer.toHexString(Json.scrivi(valore).hashCode())) + "\"";
            String chiesto = r.intestazione("If-None-Match");
            if (chiesto != null && (chiesto.equals(tag) || ("\"" + chiesto + "\"").equals(tag))) return vuota(304).con("ETag", tag);
            return json(valore).con("ETag", tag);
        }
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Il sostituto che risponde alla richiesta. */
    public static Risposta instrada(Richiesta r) {
        String p = r.percorso;
        if (r.host.equals("api.themoviedb.org") || r.host.equals("image.tmdb.org")) return Tmdb.rispondi(r);
        if (p.startsWith("/nodo/")) return Backend.nodo(r);
        if (p.endsWith("/player_api.php") || p.matches("/(live|movie|series|timeshift)/.*")) return Pannello.rispondi(r);
        return Backend.rispondi(r);
    }

    private static boolean avviati;

    /** Avvia i sostituti su [indirizzo] (443 HTTPS, 80 HTTP), una volta per classloader. */
    public static synchronized void avvia(String indirizzo) throws Exception {
        if (avviati) return;
        Path dir = Paths.get(System.getProperty("sostituti.dir", "stubs"));
        Dati.carica(dir.resolve("dati"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("certificati/server.p12").toFile())) {
            ks.load(in, "sostituti".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "sostituti".toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS
        // engine then fails to initialise (Conscrypt's EC parameters reject binary curves).
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The engine's classes initialise now, with the providers of now (not at the first request).
        tls.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(indirizzo, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(indirizzo, 80), 64);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", Sostituti::servi);
            s.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "sostituti");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        avviati = true;
    }

    private static void servi(HttpExchange x) throws IOException {
        try {
            Map<String, String> intestazioni = new LinkedHashMap<>();
            x.getRequestHeaders().forEach((k, v) -> intestazioni.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            URI uri = x.getRequestURI();
            String host = intestazioni.getOrDefault("host", "localhost");
            Risposta risposta;
            try {
                Richiesta r = new Richiesta(x instanceof HttpsExchange, x.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(),
                    intestazioni, x.getRequestBody().readAllBytes());
                risposta = instrada(r);
            } catch (RuntimeException | Error e) {
                risposta = Risposta.json(500, Map.of("errore", String.valueOf(e)));
            }
            risposta.intestazioni.forEach((k, v) -> x.getResponseHeaders().add(k, v));
            if (risposta.tipo != null) x.getResponseHeaders().add("Content-Type", risposta.tipo);
            boolean senzaCorpo = risposta.corpo.length == 0 || x.getRequestMethod().equals("HEAD");
            x.sendResponseHeaders(risposta.stato, senzaCorpo ? -1 : risposta.corpo.length);
            if (!senzaCorpo) try (OutputStream out = x.getResponseBody()) {
                for (int i = 0; i < risposta.corpo.length; i += 65536) {
                    out.write(risposta.corpo, i, Math.min(65536, risposta.corpo.length - i));
                    if (risposta.lento > 0) try { Thread.sleep(risposta.lento); } catch (InterruptedException e) { throw new IOException(e); }
                }
            }
        } finally {
            x.close();
        }
    }

    /**
     * By hand, as root: java -cp target/test-classes sostituti.Sostituti [address] (default
     * 127.0.0.1), from the project directory, with /etc/hosts (or the JVM's hosts file) pointing
     * the hosts in stubs/hosts at that address.
     */
    public static void main(String[] a) throws Exception {
        String indirizzo = a.length > 0 ? a[0] : "127.0.0.1";
        avvia(indirizzo);
        System.out.println("sostituti su " + indirizzo + ": https 443, http 80");
        Thread.currentThread().join();
    }
}
