/*
 * Connects the player's reads of player_api JSON with the account backoffice. leggi fetches a URL
 * off the calling thread and turns the JSON into plain Maps and Lists. The first authenticated
 * read made with real account credentials triggers espandiListe, which logs in to the backoffice
 * and stores every account list in the app's archive. The add dialog posts a new list, and the
 * delete path logs in and then removes one; both run their HTTP on a background thread and report
 * by Toast on the UI thread. The application and current activity come from a weak reference, a
 * lifecycle callback registered once, and reflection into the app and the framework.
 */
package top.comunicazione.player.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rete del player: legge le risposte di /player_api.php e gestisce le liste
 * dell'account sul backoffice (aggiunta, eliminazione, caricamento nel selettore).
 */
public final class AmyHttp {

    /**
     * Static helpers only; the private constructor keeps the class from being instantiated.
     */
    private AmyHttp() {
    }

    /** Memorizza l'istanza Applicazione e aggancia il tracciamento delle activity. */
    public static void collegaApp(Object applicazione) {
        // A null argument leaves any earlier reference in place; the reference is weak, so this
        // class never keeps the application alive.
        if (applicazione != null) appRef = new WeakReference<>(applicazione);
        // bindLifecycle returns at once for anything that isn't an android.app.Application,
        // including null.
        bindLifecycle(applicazione);
    }

    /** Legge un'URL e restituisce l'oggetto JSON decodificato (o null). */
    public static Object leggi(final String url) {
        // One-slot array so the worker thread can hand its result back to this method; any
        // exception from fetchGet becomes null.
        final Object[] out = new Object[1];
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    out[0] = fetchGet(url);
                } catch (Throwable ignored) {
                    out[0] = null;
                }
            }
        });
        worker.start();
        try {
            // Waits at most 12 s. After a timeout the worker keeps running and out[0] is read as
            // it stands, normally still null, so the caller gets null; an interrupt also yields
            // null.
            worker.join(12000);
        } catch (InterruptedException ignored) {
            return null;
        }
        // al primo player_api autenticato con credenziali d'account (non "account.id"),
        // carica una sola volta tutte le liste dell'account nel selettore
        Object res = out[0];
        // Only Map results from player_api URLs are examined; an error value from fetchGet or a
        // null skips this block and is returned unchanged.
        if (!espansoUnaVolta && res instanceof Map
            && url != null && url.indexOf("player_api") >= 0) {
            try {
                Object uiObj = ((Map<?, ?>) res).get("user_info");
                // auth is compared as text, so both a numeric 1 and the string "1" pass.
                if (uiObj instanceof Map
                    && "1".equals(String.valueOf(((Map<?, ?>) uiObj).get("auth")))) {
                    final String qu = queryParam(url, "username");
                    final String qp = queryParam(url, "password");
                    // The regex rejects usernames such as "mario.12", a dot followed only by
                    // digits at the end, which is the per-list shape espandiListe writes; "mario"
                    // or "mario.rossi" pass.
                    if (qu != null && qp != null && !qu.matches(".+\\.\\d+")) {
                        Object a = appRef.get();
                        // Falls back to the framework's current application when none was
                        // registered through collegaApp.
                        if (a == null) a = currentApplication();
                        if (a != null) {
                            // The flag is set before the network call, so even a failed expansion
                            // is not tried again by later reads; nothing in this class resets it.
                            espansoUnaVolta = true;
                            // Registers the application so bindLifecycle can start tracking
                            // activities.
                            collegaApp(a);
                            // Runs on the thread that called leggi and holds it for the tv-login
                            // request and the archive save; the returned message is discarded
                            // here.
                            espandiListe(a, qu, qp);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // Either a Map, an IOException value carrying the HTTP status from fetchGet, or null.
        return res;
    }

    /**
     * Returns the URL-decoded value of the first query parameter with exactly this name, or null
     * when there is no '?', the name is absent or decoding fails; for
     * "...?username=mario&password=a%2Bb" and "password" it returns "a+b".
     */
    private static String queryParam(String url, String name) {
        try {
            int q = url.indexOf('?');
            if (q < 0) return null;
            String query = url.substring(q + 1);
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                // eq > 0 skips pieces with no '=' or with an empty name such as "=x".
                if (eq > 0 && name.equals(part.substring(0, eq))) {
                    return java.net.URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /** Mostra il dialogo per aggiungere una playlist all'account tramite il backoffice. */
    public static void aggiungiPlaylist(Object applicazione) {
        // Registering first lets the lifecycle callback supply the activity on this and later
        // calls.
        collegaApp(applicazione);
        final Activity act = currentActivity(applicazione);
        // With no usable activity the request is dropped without any feedback.
        if (act == null) return;
        // Views and the dialog are created on the UI thread, as Android requires.
        act.runOnUiThread(new Runnable() {
            public void run() {
                showDialog(act, applicazione);
            }
        });
    }

    /**
     * Builds the add-list form, prefilled where the app allows, validates it on confirm and posts
     * it from a background thread.
     */
    private static void showDialog(final Activity act, final Object applicazione) {
        // precompila i campi dalla playlist corrente e dall'identità dell'app
        String account = "";
        String accountPassword = "";
        // Prefill comes from the app's selected playlist through reflection; a missing method or a
        // null anywhere along the chain leaves both fields empty.
        try {
            Method getArchivio = applicazione.getClass().getMethod("getArchivio");
            Object archivio = getArchivio.invoke(applicazione);
            Method selezionata = archivio.getClass().getMethod("selezionata");
            Object pl = selezionata.invoke(archivio);
            if (pl != null) {
                Object u = pl.getClass().getMethod("getPlaylistUsername").invoke(pl);
                Object p = pl.getClass().getMethod("getPlaylistPassword").invoke(pl);
                if (u != null) {
                    account = String.valueOf(u);
                    // le liste caricate dall'account hanno username "account.id": l'account è la parte prima dell'ultimo punto
                    int pn = account.lastIndexOf('.');
                    // For "mario.rossi.12" the tail "12" is all digits, so the field shows
                    // "mario.rossi"; for "mario.rossi" the tail is not, and the name stays whole.
                    // pn > 0 ignores a leading dot.
                    if (pn > 0) {
                        String tailId = account.substring(pn + 1);
                        boolean allDigits = tailId.length() > 0;
                        for (int di = 0; allDigits && di < tailId.length(); di++) {
                            if (!Character.isDigit(tailId.charAt(di))) allDigits = false;
                        }
                        if (allDigits) account = account.substring(0, pn);
                    }
                }
                // The list password is offered as the account password, which matches for lists
                // that espandiListe saved with the account password.
                if (p != null) accountPassword = String.valueOf(p);
            }
        } catch (Throwable ignored) {
        }
        String did = null;
        // Optional device identifier sent with the request; it stays null when the app exposes no
        // getIdentita().did().
        try {
            Method mi = applicazione.getClass().getMethod("getIdentita");
            Object id = mi.invoke(applicazione);
            Method md = id.getClass().getMethod("did");
            Object d = md.invoke(id);
            if (d != null) did = String.valueOf(d);
        } catch (Throwable ignored) {
        }

        // 16 dp of padding around the form, converted to pixels for this screen.
        int pad = dp(act, 16);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        final EditText eAccount = field(act, "Account Nexora", account, false);
        final EditText eAccountPw = field(act, "Password account", accountPassword, true);
        final EditText eServer = field(act, "Server lista (https://…)", "", false);
        final EditText eUser = field(act, "Utente lista", "", false);
        final EditText ePass = field(act, "Password lista", "", true);
        final EditText eNome = field(act, "Nome (opzionale)", "", false);
        layout.addView(eAccount);
        layout.addView(eAccountPw);
        layout.addView(eServer);
        layout.addView(eUser);
        layout.addView(ePass);
        layout.addView(eNome);

        ScrollView scroll = new ScrollView(act);
        scroll.addView(layout);

        // A final copy so the click handler's inner classes can capture it.
        final String didFinal = did;
        new AlertDialog.Builder(act)
            .setTitle("Aggiungi playlist")
            .setView(scroll)
            .setNegativeButton("Annulla", null)
            .setPositiveButton("Aggiungi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Values are read when Add is pressed; passwords are not trimmed, so their
                    // leading or trailing spaces are kept.
                    final String account = eAccount.getText().toString().trim();
                    final String accountPassword = eAccountPw.getText().toString();
                    final String server = eServer.getText().toString().trim();
                    final String user = eUser.getText().toString().trim();
                    final String pass = ePass.getText().toString();
                    final String nome = eNome.getText().toString().trim();
                    // AlertDialog closes on a button click, so an empty required field leaves only
                    // this Toast and the form must be reopened; the name is the only optional
                    // field.
                    if (account.isEmpty() || accountPassword.isEmpty()
                        || server.isEmpty() || user.isEmpty() || pass.isEmpty()) {
                        Toast.makeText(act, "Compila account, password, server, utente e password lista",
                            Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Network work runs off the UI thread; the Toast and the forced update are
                    // posted back to the main looper.
                    new Thread(new Runnable() {
                        public void run() {
                            String[] esito = postLista(account, accountPassword, server, user, pass, nome, didFinal);
                            // successo: carica le liste dell'account nel selettore dell'app
                            if ("1".equals(esito[0])) {
                                // After a successful add, the account's lists are reloaded with
                                // the credentials typed here; a null result keeps postLista's
                                // message.
                                String av = espandiListe(applicazione, account, accountPassword);
                                if (av != null) esito[1] = av;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Toast.makeText(act, esito[1], Toast.LENGTH_LONG).show();
                                    // successo: forza l'aggiornamento dell'app
                                    if ("1".equals(esito[0])) forzaAggiornamento(applicazione);
                                }
                            });
                        }
                    }).start();
                }
            })
            .show();
    }

    /**
     * Base URL del backoffice: il primo elemento di Domini.HARDCODED letto via
     * reflection, altrimenti il fallback.
     */
    private static final String FALLBACK_BASE = "https://backoffice.example";

    /**
     * Reads Domini.HARDCODED reflectively on every call. The first item of a non-empty list wins
     * if, once trimmed and stripped of all trailing slashes, it starts with "http"; anything else,
     * including a missing class or field, gives the fallback.
     */
    static String apiBase() {
        try {
            Class<?> dom = Class.forName("top.comunicazione.player.core.Domini");
            Object h = dom.getField("HARDCODED").get(null);
            if (h instanceof List && !((List<?>) h).isEmpty()) {
                Object d = ((List<?>) h).get(0);
                if (d != null) {
                    String b = String.valueOf(d).trim();
                    while (b.endsWith("/")) b = b.substring(0, b.length() - 1);
                    if (b.startsWith("http")) return b;
                }
            }
        } catch (Throwable ignored) {
        }
        return FALLBACK_BASE;
    }

    /** POST sincrono: { esito "1"/"0", messaggio } dalla risposta del backoffice. */
    private static String[] postLista(
        String account, String accountPassword,
        String server, String user, String pass, String nome, String did) {
        // codice and msg stay empty unless a non-2xx body parses as JSON.
        String msg = "";
        String codice = "";
        int code = 0;
        try {
            JSONObject body = new JSONObject();
            body.put("account", account);
            body.put("account_password", accountPassword);
            body.put("server", server);
            body.put("username", user);
            body.put("password", pass);
            // Name and device id are sent only when non-empty; otherwise the keys are absent from
            // the body.
            if (nome != null && !nome.isEmpty()) body.put("nome", nome);
            if (did != null && !did.isEmpty()) body.put("did", did);

            URL url = new URL(apiBase() + "/_bo/account/liste/da-accesso");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // Fixed-length streaming sends the exact byte count of the UTF-8 body instead of
            // buffering it first.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();
            code = conn.getResponseCode();
            // getErrorStream is used for non-2xx codes so the backoffice's JSON error can still be
            // read; readAll treats a null stream as empty.
            InputStream is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String text = readAll(is);
            conn.disconnect();
            if (code >= 200 && code < 300) {
                JSONObject resp = new JSONObject(text);
                // The success message uses the name echoed by the backoffice and falls back to the
                // list username. A 2xx body that isn't JSON throws and ends in the outer catch
                // with the connection message.
                return new String[]{"1", "Lista «" + resp.optString("nome", user)
                    + "» aggiunta. Aggiorno il catalogo…"};
            }
            try {
                // A non-JSON error body leaves codice and msg empty, so messaggioErrore falls back
                // to the status code.
                JSONObject resp = new JSONObject(text);
                codice = resp.optString("codice", "");
                msg = resp.optString("errore", "");
            } catch (Throwable ignored) {
            }
        } catch (Throwable e) {
            // Any exception before a usable response, such as no network, a timeout or a malformed
            // base URL, becomes the connection message.
            return new String[]{"0", "Connessione assente: riprova"};
        }
        return new String[]{"0", messaggioErrore(code, codice, msg)};
    }

    /** Traduce un rifiuto del backoffice in un messaggio per l'utente. */
    private static String messaggioErrore(int code, String codice, String errore) {
        // Checks run in order and the first match wins. Each line matches either the backoffice
        // code or its HTTP status, so a 409 with no code still reads as already present.
        if ("credenziali".equals(codice) || code == 401) return "Nome utente o password non corretti";
        if ("troppi_tentativi".equals(codice) || code == 429) return "Troppi tentativi: riprova più tardi";
        if ("lista_gia_presente".equals(codice) || code == 409) return "Questa playlist è già presente nell'account";
        if ("provider".equals(codice) || "provider_irraggiungibile".equals(codice) || code == 503)
            return "Il server della lista ha rifiutato le credenziali o non risponde";
        // This case is recognised only by its backoffice code, with no status fallback.
        if ("server_non_ammesso".equals(codice)) return "Questo server IPTV non è tra quelli ammessi";
        if ("disattivato".equals(codice) || code == 403) return "Operazione non consentita";
        // Free text from the backoffice is used only when no known code or status matched: status
        // 500 with errore "x" gives "x", and 500 with no text gives the "HTTP 500" message.
        if (errore != null && !errore.isEmpty()) return errore;
        if (code > 0) return "Operazione non riuscita (HTTP " + code + ")";
        // Reached when code is 0 and no text came back.
        return "Operazione non riuscita: riprova";
    }

    /**
     * Elimina dall'account la lista con queste credenziali in background e
     * avvisa via Toast; a esito positivo forza l'aggiornamento dell'app.
     */
    public static void eliminaDaCredenziali(final String playlistUsername, final String playlistPassword) {
        // Only the account's lists ("account.id", as leggi tells them) are on the backoffice: any
        // other list goes without a word.
        if (playlistUsername == null || playlistPassword == null || !playlistUsername.matches(".+\\.\\d+")) return;
        // Uses the framework's current application rather than appRef. If it is null, no lists are
        // reloaded and no update is forced.
        final Object app = currentApplication();
        new Thread(new Runnable() {
            public void run() {
                // Login, delete and reload all run on this background thread.
                final String[] esito = eliminaLista(playlistUsername, playlistPassword, app);
                final Activity act = currentActivity(app);
                // With no activity to show the Toast, the result is dropped, and so is the forced
                // update.
                if (act == null) return;
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(act, esito[1], Toast.LENGTH_LONG).show();
                        // successo: forza l'aggiornamento dell'app
                        if ("1".equals(esito[0])) forzaAggiornamento(app);
                    }
                });
            }
        }).start();
    }

    /** Login con le credenziali della playlist + DELETE della lista per id = suffisso username. */
    private static String[] eliminaLista(String playlistUsername, String playlistPassword, Object app) {
        try {
            // The username is split at its last dot: "mario.12" gives account "mario" and list id
            // 12.
            int dot = playlistUsername.lastIndexOf('.');
            if (dot <= 0) return new String[]{"0", "Playlist non collegata a un account"};
            int id;
            try {
                // A suffix that is not numeric or is too long for an int fails parsing and is
                // reported as not linked.
                id = Integer.parseInt(playlistUsername.substring(dot + 1));
            } catch (Throwable nfe) {
                return new String[]{"0", "Playlist non collegata a un account"};
            }
            String account = playlistUsername.substring(0, dot);
            String base = apiBase();

            // login → token bearer
            JSONObject lb = new JSONObject();
            lb.put("username", account);
            // The playlist password is sent as the account password; for lists written by
            // espandiListe the two are the same value.
            lb.put("password", playlistPassword);
            HttpURLConnection lc = (HttpURLConnection) new URL(base + "/_bo/account/login").openConnection();
            lc.setConnectTimeout(12000);
            lc.setReadTimeout(20000);
            lc.setRequestMethod("POST");
            lc.setDoOutput(true);
            lc.setRequestProperty("Accept", "application/json");
            lc.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] lbb = lb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            lc.setFixedLengthStreamingMode(lbb.length);
            OutputStream los = lc.getOutputStream();
            los.write(lbb);
            los.close();
            int lcode = lc.getResponseCode();
            InputStream lis = lcode >= 200 && lcode < 300 ? lc.getInputStream() : lc.getErrorStream();
            String ltext = readAll(lis);
            lc.disconnect();
            // Login errors map through messaggioErrore with only the code, so a 401 reads as wrong
            // credentials.
            if (!(lcode >= 200 && lcode < 300)) {
                String lc2 = "";
                try {
                    lc2 = new JSONObject(ltext).optString("codice", "");
                } catch (Throwable ignored) {
                }
                return new String[]{"0", messaggioErrore(lcode, lc2, "")};
            }
            String token = new JSONObject(ltext).optString("token", "");
            // A 2xx login without a token stops here, before any delete.
            if (token.isEmpty()) return new String[]{"0", "Sessione non disponibile"};

            // DELETE della lista per id
            HttpURLConnection dc = (HttpURLConnection) new URL(base + "/_bo/account/liste/" + id).openConnection();
            // No body is sent, so no output stream is opened; the login token authorises the
            // request.
            dc.setConnectTimeout(12000);
            dc.setReadTimeout(20000);
            dc.setRequestMethod("DELETE");
            dc.setRequestProperty("Accept", "application/json");
            dc.setRequestProperty("Authorization", "Bearer " + token);
            int dcode = dc.getResponseCode();
            InputStream dis = dcode >= 200 && dcode < 300 ? dc.getInputStream() : dc.getErrorStream();
            String dtext = readAll(dis);
            dc.disconnect();
            // Only 200 and 204 count as deleted; any other code, including other 2xx, goes on to
            // the error message.
            if (dcode == 204 || dcode == 200) {
                String av = null;
                // On success the archive is rebuilt from the lists still on the account, so the
                // deleted one leaves the selector; the reload message replaces the default one.
                if (app != null) av = espandiListe(app, account, playlistPassword);
                return new String[]{"1", av != null ? av : "Lista eliminata."};
            }
            String dc2 = "";
            String derr = "";
            try {
                JSONObject r = new JSONObject(dtext);
                dc2 = r.optString("codice", "");
                derr = r.optString("errore", "");
            } catch (Throwable ignored) {
            }
            return new String[]{"0", messaggioErrore(dcode, dc2, derr)};
        } catch (Throwable e) {
            // Network failures and unexpected JSON from the login end up here.
            return new String[]{"0", "Connessione assente: riprova"};
        }
    }

    /**
     * Carica tutte le liste dell'account nel selettore playlist dell'app
     * (username "account.id", password dell'account, profili in extra) e
     * seleziona la prima. Ritorna il messaggio per l'utente, o null se fallisce.
     */
    static String espandiListe(Object app, String account, String accountPassword) {
        // Posts the account credentials to tv-login, which answers with the account's lists and
        // shared profiles.
        try {
            String base = apiBase();
            JSONObject body = new JSONObject();
            body.put("username", account);
            body.put("password", accountPassword);
            try {
                Object id = app.getClass().getMethod("getIdentita").invoke(app);
                Object d = id.getClass().getMethod("did").invoke(id);
                // The device id is optional; any reflection failure just leaves it out.
                if (d != null) body.put("did", String.valueOf(d));
            } catch (Throwable ignored) {
            }
            URL url = new URL(base + "/_bo/account/tv-login");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();
            int code = conn.getResponseCode();
            InputStream is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String text = readAll(is);
            conn.disconnect();
            // A rejected login returns null so callers keep their own message.
            if (!(code >= 200 && code < 300)) return null;
            JSONObject resp = new JSONObject(text);
            JSONArray liste = resp.optJSONArray("liste");
            JSONArray profili = resp.optJSONArray("profili");
            // An empty or absent list array returns a message rather than null and leaves the
            // archive untouched.
            if (liste == null || liste.length() == 0) return "Nessuna lista sull'account.";

            // profili condivisi in extra
            Map<String, Object> ex = new LinkedHashMap<String, Object>();
            // Profiles are converted once to plain Maps and Lists and shared by the extra of every
            // entry.
            java.util.List<Object> profilesList = new java.util.ArrayList<Object>();
            if (profili != null) {
                for (int i = 0; i < profili.length(); i++) profilesList.add(conv(profili.get(i)));
            }
            ex.put("profili", profilesList);
            // apiBase already strips trailing slashes, so this normally appends one and the DNS
            // field ends in '/'.
            String dnsBase = base.endsWith("/") ? base : base + "/";
            JSONArray arr = new JSONArray();
            JSONObject selected = null;
            for (int i = 0; i < liste.length(); i++) {
                JSONObject l = liste.getJSONObject(i);
                int pid = l.optInt("id", 0);
                // Entries without a positive id are skipped, since the id becomes the username
                // suffix that eliminaLista later parses.
                if (pid <= 0) continue;
                String nome = l.optString("name", l.optString("username", "lista"));
                // For account "mario" and id 7 the entry gets username "mario.7", the account
                // password and a player_api URL with both values URL-encoded; leggi and
                // eliminaDaCredenziali recognise this shape by its dot-digits suffix.
                String puser = account + "." + pid;
                String url2 = base + "/player_api.php?username=" + enc(puser)
                    + "&password=" + enc(accountPassword);
                JSONObject one = new JSONObject();
                one.put("playlistName", nome);
                one.put("playlistUsername", puser);
                one.put("playlistPassword", accountPassword);
                one.put("playlistDns", dnsBase);
                one.put("playlistUrl", url2);
                // Each entry gets its own JSONObject built from the shared map.
                one.put("extra", new JSONObject(ex));
                arr.put(one);
                // The first entry kept becomes the selection.
                if (selected == null) selected = one;
            }
            // Every entry lacked a valid id: null is returned and nothing is saved.
            if (arr.length() == 0) return null;

            // seleziona la prima e salva l'elenco con Archivio.salvaLista, che avvisa delle liste
            // che ne escono (tolte dalle registrazioni del dispositivo, non dal backoffice)
            Method getArchivio = app.getClass().getMethod("getArchivio");
            // The cast ties this method to the app's Archivio type; any other return type throws
            // and yields null.
            final Archivio archivio = (Archivio) getArchivio.invoke(app);
            final java.util.List<Playlist> elementi = new java.util.ArrayList<Playlist>();
            for (int i = 0; i < arr.length(); i++) elementi.add(Archivio.daMappa(toMap(arr.getJSONObject(i))));
            // The selection is set before the save; both go through Archivio.daMappa on a Map copy
            // of the entry.
            if (selected != null) archivio.seleziona(Archivio.daMappa(toMap(selected)));
            // runBlocking waits on the calling thread until the suspend function salvaLista
            // completes, so the caller's thread is held for the whole save.
            kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> archivio.salvaLista(elementi, null, (kotlin.coroutines.Continuation) cont));
            // The count is of the entries kept, not of the lists the backoffice returned.
            return "Liste aggiornate: " + arr.length() + ". Puoi cambiarle da Impostazioni.";
        } catch (Throwable ignored) {
            // Any failure, including one in the archive save, gives null.
            return null;
        }
    }

    /**
     * URL-encodes as UTF-8 for the query string, with spaces becoming '+'; if encoding fails the
     * raw value is used.
     */
    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Throwable ignored) {
            return s;
        }
    }

    /** Forza l'aggiornamento dell'app tramite una lambda sintetica di Applicazione. */
    private static void forzaAggiornamento(Object app) {
        // Nothing to refresh without an application.
        if (app == null) return;
        try {
            // lambda 79 di Applicazione, costruita con l'istanza e il selettore 22
            Class<?> appCls = Class.forName("top.comunicazione.player.android.Applicazione");
            Class<?> l79 = Class.forName("top.comunicazione.player.android.ApplicazioneLambda79");
            java.lang.reflect.Constructor<?> ctor = l79.getDeclaredConstructor(appCls, int.class);
            Object lambda = ctor.newInstance(app, 22);
            Method run = l79.getMethod("invoke");
            // A missing class, constructor or method is swallowed, so in that case the refresh
            // silently does not happen.
            run.invoke(lambda);
        } catch (Throwable ignored) {
        }
    }

    // ---- util rete ----------------------------------------------------------

    static Object fetchGet(String urlStr) throws Exception {
        // Plain GET with 8 s connect and read timeouts and a JSON Accept header.
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        conn.setRequestProperty("Accept", "application/json");
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            // Lo stato arriva al chiamante come «http N» (Accesso segna i DNS su 464).
            return new java.io.IOException("http " + code);
        }
        String text = readAll(conn.getInputStream());
        conn.disconnect();
        // The body must be a JSON object; a top-level array or non-JSON text throws to the caller,
        // and leggi turns that into null.
        JSONObject json = new JSONObject(text);
        // Returned as nested LinkedHashMaps and ArrayLists, so callers need no org.json types.
        return toMap(json);
    }

    private static String readAll(InputStream is) throws Exception {
        // A null stream, which getErrorStream can return, reads as an empty string.
        if (is == null) return "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
        } finally {
            // The stream is closed even when reading throws.
            is.close();
        }
        // All bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        return bos.toString("UTF-8");
    }

    static Map<String, Object> toMap(JSONObject o) throws Exception {
        // LinkedHashMap keeps the key order that the JSONObject iterator yields.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            m.put(k, conv(o.get(k)));
        }
        return m;
    }

    static Object conv(Object v) throws Exception {
        // JSON null becomes Java null, nested objects and arrays are converted recursively, and
        // strings, numbers and booleans pass through unchanged.
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            java.util.ArrayList<Object> l = new java.util.ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) l.add(conv(a.get(i)));
            return l;
        }
        return v;
    }

    // ---- contesto app -------------------------------------------------------

    private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    /**
     * Weak reference set by collegaApp; leggi reads it before falling back to the framework's
     * current application.
     */
    private static WeakReference<Object> appRef = new WeakReference<Object>(null);
    /**
     * Guards against registering the lifecycle callback more than once.
     */
    private static boolean lifecycleBound = false;
    /**
     * Once true, leggi no longer tries the automatic list expansion for as long as the class stays
     * loaded.
     */
    private static boolean espansoUnaVolta = false;

    private static void bindLifecycle(Object app) {
        // Only a real android.app.Application can register callbacks; any other object leaves the
        // flag false, so a later call can still bind.
        if (lifecycleBound || !(app instanceof Application)) return;
        lifecycleBound = true;
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The most recently resumed activity is the one dialogs and Toasts use.
            public void onActivityResumed(Activity a) { activityRef = new WeakReference<Activity>(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                // Clears the reference only if the destroyed activity is the tracked one, so
                // destroying a background activity keeps the current reference.
                if (activityRef.get() == a) activityRef = new WeakReference<Activity>(null);
            }
        });
    }

    /**
     * Reflective call to the framework's static current application; null on any failure.
     */
    private static Object currentApplication() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            return at.getMethod("currentApplication").invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Activity currentActivity(Object app) {
        Activity a = activityRef.get();
        // A finishing activity can't host a new dialog, so the code falls through to the search.
        if (a != null && !a.isFinishing()) return a;
        // fallback: prima activity non fermata registrata in ActivityThread
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            Object thread = at.getMethod("currentActivityThread").invoke(null);
            // mActivities is a private framework field; a reflection failure here ends the search
            // with null.
            Field fMap = at.getDeclaredField("mActivities");
            fMap.setAccessible(true);
            Object recs = fMap.get(thread);
            if (recs instanceof Map) {
                for (Object rec : ((Map<?, ?>) recs).values()) {
                    Field fPaused = rec.getClass().getDeclaredField("stopped");
                    fPaused.setAccessible(true);
                    // Records flagged stopped are skipped; the first other record the map yields
                    // that holds an Activity is cached and returned.
                    boolean paused = Boolean.TRUE.equals(fPaused.get(rec));
                    if (paused) continue;
                    Field fA = rec.getClass().getDeclaredField("activity");
                    fA.setAccessible(true);
                    Object act = fA.get(rec);
                    if (act instanceof Activity) {
                        a = (Activity) act;
                        activityRef = new WeakReference<Activity>(a);
                        return a;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Each field fills the form's width, with an 8 dp gap below it.
     */
    private static EditText field(Context ctx, String hint, String def, boolean password) {
        EditText t = new EditText(ctx);
        t.setHint(hint);
        // Prefills only non-empty defaults, so the hint stays visible otherwise.
        if (def != null && !def.isEmpty()) t.setText(def);
        // The password variation masks the typed text.
        t.setInputType(password
            ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
            : InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(ctx, 8);
        t.setLayoutParams(lp);
        return t;
    }

    /**
     * Converts dp to pixels for this display and truncates the result: 16 dp at density 2.0 gives
     * 32 px.
     */
    private static int dp(Context ctx, int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
            ctx.getResources().getDisplayMetrics());
    }
}
