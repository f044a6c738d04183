/*
 * The backend's content answers, computed from the panel's data (stubs/dati/pannello.json) and
 * the backend's (backend.json, tmdb.json): search (_bo/cerca) and most searched, catch-up archive
 * (archivio/canali, archivio/giorno), EPG now/next (epg/ora) and the "Diretta" tab (epg/diretta),
 * showcases (vetrine), genre rows and their pages (generi/<sez>/righe, generi/<sez>/<riga>),
 * detail sheets (scheda), related titles (correlati), category images (categorie/immagini,
 * xxx/categorie), teams and leagues (squadre...). Part of the backend stand-in.
 *
 * A title in a list ("voce") is {nome, chiave, anno, q, icona, poster, varianti: [{id, cat, ext,
 * q}]}: the titles of a section that share a chiave are one voce, each a variant.
 */
package sostituti;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import sostituti.Sostituti.Richiesta;
import sostituti.Sostituti.Risposta;

final class Contenuti {
    private Contenuti() {}

    static String versione(Object contenuto) { return Integer.toHexString(Json.scrivi(contenuto).hashCode()); }

    /** I titoli di una sezione: live (canali), film, serie. */
    static List<Map<String, Object>> titoli(String sez) {
        return Dati.lista(Dati.pannello, sez.equals("live") ? "canali" : sez);
    }

    static String id(String sez, Map<String, Object> t) { return Dati.testo(t.get(sez.equals("serie") ? "series_id" : "stream_id")); }

    static String chiave(Map<String, Object> t) { return t.get("chiave") != null ? Dati.testo(t.get("chiave")) : Backend.piano(Dati.testo(t.get("name"))); }

    /** I secondi di quando il titolo è entrato nel catalogo: "aggiunto" conta i giorni da oggi (negativi). */
    static long aggiunto(Map<String, Object> t) { return Dati.adesso() / 86400 * 86400 + Dati.numero(t.get("aggiunto")) * 86400; }

    /** Vero se la categoria del titolo è per adulti. */
    static boolean adulto(String sez, Map<String, Object> t) {
        String tipo = sez.equals("live") ? "live" : sez.equals("film") ? "vod" : "series";
        Map<String, Object> c = Dati.trova(Dati.lista(Dati.mappa(Dati.pannello, "categorie"), tipo), "category_id", Dati.testo(t.get("category_id")));
        return c != null && Boolean.TRUE.equals(c.get("adulti"));
    }

    /** I titoli della sezione raggruppati per chiave (le varianti di un titolo). */
    static Map<String, List<Map<String, Object>>> gruppi(String sez, boolean adulte) {
        Map<String, List<Map<String, Object>>> g = new LinkedHashMap<>();
        for (Map<String, Object> t : titoli(sez)) if (adulte || !adulto(sez, t)) g.computeIfAbsent(chiave(t), k -> new ArrayList<>()).add(t);
        return g;
    }

    static String icona(String sez, Map<String, Object> t) {
        return Pannello.immagine((sez.equals("live") ? "logo-" : sez.equals("film") ? "film-" : "serie-") + id(sez, t));
    }

    static Map<String, Object> voce(String sez, List<Map<String, Object>> varianti) {
        Map<String, Object> primo = varianti.get(0);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("nome", primo.get("name"));
        v.put("chiave", chiave(primo));
        v.put("anno", primo.get("anno"));
        v.put("q", primo.get("q"));
        v.put("icona", icona(sez, primo));
        v.put("poster", sez.equals("live") ? null : icona(sez, primo));
        v.put("bd", sez.equals("live") ? null : Pannello.immagine("sfondo-" + Backend.piano(Dati.testo(primo.get("name")))));
        v.put("tmdb", primo.get("tmdb_id"));
        List<String> generi = new ArrayList<>();
        for (String n : Pannello.generi(primo)) generi.add("g-" + Backend.piano(n));
        v.put("g", generi);
        v.put("voto10", Math.round(voto(varianti) * 10));
        v.put("pop", Math.round(voto(varianti) * 10) * 10 + Pannello.visioni.getOrDefault(id(sez, primo), 0));
        v.put("aggiunto", aggiunto(primo));
        v.put("stagione", sez.equals("serie") ? (Object) Dati.lista(primo, "stagioni").size() : null);
        v.put("sez", sez);
        v.put("cinema", false);
        v.put("voti", 0);
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> t : varianti) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("id", id(sez, t));
            x.put("cat", List.of(Dati.testo(t.get("category_id"))));
            x.put("ext", sez.equals("film") ? t.getOrDefault("container_extension", "mp4") : null);
            x.put("q", t.get("q"));
            l.add(x);
        }
        v.put("varianti", l);
        return v;
    }

    static String stato(long i, long f) {
        long ora = Dati.adesso();
        return f <= ora ? "passato" : i <= ora ? "in_onda" : "futuro";
    }

    /** Il momento di inizio nel formato del timeshift, nel fuso del pannello. */
    static String ts(long i) { return DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").format(Instant.ofEpochSecond(i).atZone(Dati.fuso())); }

    /** Un istante UTC come lo leggono le pagine delle squadre: "2026-12-17T06:00:00Z". */
    static String istante(long s) { return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(s)); }

    /** Un programma come lo legge l'app: t, d, st, i, f, img, cat (e comp, giornata, calcio se ci sono). */
    static Map<String, Object> prog(Map<String, Object> c, Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        m.put("img", Pannello.immagine("programma-" + Backend.piano(Dati.testo(p.get("t")))));
        m.put("cat", Dati.testo(c.get("category_id")));
        return m;
    }

    static Risposta cerca(Richiesta r) {
        String q = Backend.piano(r.q("q"));
        if (q.length() < 2) return Risposta.json(400, Map.of("codice", "q"));
        boolean adulte = "1".equals(r.q("adulte"));
        String sezioni = r.q("sezioni") == null ? "live,film,serie,epg" : r.q("sezioni");
        Map<String, Object> out = new LinkedHashMap<>();
        for (String sez : sezioni.split(",")) {
            List<Object> l = new ArrayList<>();
            if (sez.equals("epg")) {
                long ora = Dati.adesso();
                for (Map<String, Object> c : titoli("live")) {
                    if (!adulte && adulto("live", c)) continue;
                    for (Map<String, Object> p : Pannello.programmi(c, ora - 86400, ora + 86400)) {
                        if (!Backend.piano(Dati.testo(p.get("t"))).contains(q) || l.size() >= 30) continue;
                        long i = Dati.numero(p.get("i")), f = Dati.numero(p.get("f"));
                        Map<String, Object> m = prog(c, p);
                        m.put("stato", stato(i, f));
                        Map<String, Object> voce = voce("live", List.of(c));
                        m.put("canale", Map.of("nome", c.get("name"), "icona", voce.get("icona"), "varianti", voce.get("varianti")));
                        if (Pannello.archiviato(c, i, f)) m.put("archivio", Map.of("s", id("live", c), "ts", ts(i), "min", (f - i) / 60));
                        l.add(m);
                    }
                }
            } else if (List.of("live", "film", "serie").contains(sez)) {
                for (List<Map<String, Object>> g : gruppi(sez, adulte).values())
                    if (g.stream().anyMatch(t -> Backend.piano(Dati.testo(t.get("name"))).contains(q))) l.add(voce(sez, g));
            }
            out.put(sez, l);
        }
        return Risposta.json(out);
    }

    /** I più cercati: le voci più scelte dalla ricerca, al più 30. */
    static Map<String, Object> piuCercati() {
        List<Map.Entry<String, Integer>> conti = new ArrayList<>(Backend.scelte.entrySet());
        conti.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<Object> voci = new ArrayList<>();
        for (Map.Entry<String, Integer> e : conti) {
            String sez = e.getKey().substring(0, e.getKey().indexOf('|'));
            List<Map<String, Object>> g = List.of("live", "film", "serie").contains(sez) ? gruppi(sez, false).get(e.getKey().substring(sez.length() + 1)) : null;
            if (g == null || voci.size() >= 30) continue;
            Map<String, Object> v = voce(sez, g);
            v.put("sez", sez);
            voci.add(v);
        }
        return Map.of("v", versione(voci), "voci", voci);
    }

    static Risposta archivioCanali() {
        List<Object> categorie = new ArrayList<>();
        for (Map<String, Object> cat : Dati.lista(Dati.mappa(Dati.pannello, "categorie"), "live")) {
            List<Object> canali = new ArrayList<>();
            for (Map<String, Object> c : titoli("live")) {
                if (Dati.numero(c.get("tv_archive")) != 1 || !Dati.testo(cat.get("category_id")).equals(Dati.testo(c.get("category_id")))) continue;
                canali.add(Map.of("id", id("live", c), "nome", c.get("name"), "icona", icona("live", c),
                    "giorni", Dati.numero(c.get("tv_archive_duration")), "epg", !Dati.lista(c, "programmi").isEmpty()));
            }
            if (!canali.isEmpty()) categorie.add(Map.of("id", Dati.testo(cat.get("category_id")), "nome", cat.get("category_name"), "canali", canali));
        }
        return Risposta.json(Map.of("v", versione(categorie), "categorie", categorie));
    }

    static Risposta archivioGiorno(Richiesta r) {
        Map<String, Object> c = Dati.trova(titoli("live"), "stream_id", r.q("s"));
        if (c == null) return Risposta.json(404, Map.of("codice", "canale"));
        LocalDate g;
        try { g = LocalDate.parse(r.q("g")); } catch (RuntimeException e) { return Risposta.json(400, Map.of("codice", "g")); }
        long da = g.atStartOfDay(Dati.fuso()).toEpochSecond(), a = g.plusDays(1).atStartOfDay(Dati.fuso()).toEpochSecond();
        List<Object> p = new ArrayList<>();
        for (Map<String, Object> x : Pannello.programmi(c, da, a)) {
            long i = Dati.numero(x.get("i")), f = Dati.numero(x.get("f"));
            if (i < da) continue;
            Map<String, Object> m = prog(c, x);
            m.put("stato", stato(i, f));
            m.put("ts", ts(i));
            m.put("min", (f - i) / 60);
            m.put("riproducibile", Pannello.archiviato(c, i, f));
            p.add(m);
        }
        return Risposta.json(Map.of("s", id("live", c), "nome", c.get("name"), "g", g.toString(),
            "giorni", Dati.numero(c.get("tv_archive_duration")), "fonte", "epg", "p", p));
    }

    /** epg/ora?s=<id,id...>: per canale il programma in onda e il successivo. */
    static Risposta epgOra(Richiesta r) {
        Map<String, Object> canali = new LinkedHashMap<>();
        long ora = Dati.adesso();
        for (String s : (r.q("s") == null ? "" : r.q("s")).split(",")) {
            Map<String, Object> c = Dati.trova(titoli("live"), "stream_id", s);
            if (c == null) continue;
            Map<String, Object> voce = new LinkedHashMap<>();
            for (Map<String, Object> p : Pannello.programmi(c, ora, ora + 86400)) {
                if (voce.size() == 2) break;
                voce.put(voce.isEmpty() && Dati.numero(p.get("i")) <= ora ? "ora" : "dopo", prog(c, p));
            }
            canali.put("s" + s, voce);
        }
        return Risposta.json(Map.of("adesso", ora, "c", canali));
    }

    /**
     * epg/diretta: i canali con il programma in onda, i più visti prima; lo stesso programma partito
     * alla stessa ora su più canali è una voce sola, con una variante per canale.
     */
    static Risposta diretta() {
        long ora = Dati.adesso();
        List<Map<String, Object>> voci = new ArrayList<>();
        Map<String, Map<String, Object>> perProgramma = new LinkedHashMap<>();
        for (Map<String, Object> c : titoli("live")) {
            if (adulto("live", c)) continue;
            List<Map<String, Object>> p = Pannello.programmi(c, ora, ora + 1);
            if (p.isEmpty()) continue;
            Map<String, Object> prog = prog(c, p.get(0));
            Map<String, Object> v = voce("live", List.of(c));
            int visioni = Pannello.visioni.getOrDefault(id("live", c), 0);
            Map<String, Object> categoria = Dati.trova(Dati.lista(Dati.mappa(Dati.pannello, "categorie"), "live"), "category_id", Dati.testo(c.get("category_id")));
            @SuppressWarnings("unchecked") Map<String, Object> variante = new LinkedHashMap<>(((List<Map<String, Object>>) v.get("varianti")).get(0));
            variante.put("nome", c.get("name"));
            variante.put("cat_nome", categoria == null ? null : categoria.get("category_name"));
            variante.put("visioni", visioni);
            variante.put("canale", c.get("name"));
            Map<String, Object> stesso = perProgramma.get(prog.get("t") + "@" + prog.get("i"));
            if (stesso != null) {
                ((List<Object>) stesso.get("varianti")).add(variante);
                ((List<Object>) stesso.get("canali")).add(c.get("name"));
                stesso.put("visioni", (Integer) stesso.get("visioni") + visioni);
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("evento", prog.get("comp") != null);
            m.put("certo", true);
            m.put("nome", prog.get("t"));
            m.put("prog", prog);
            m.put("visioni", visioni);
            m.put("icona", v.get("icona"));
            m.put("varianti", new ArrayList<Object>(List.of(variante)));
            m.put("canali", new ArrayList<Object>(List.of(c.get("name"))));
            m.put("comp", prog.get("comp"));
            m.put("giornata", prog.get("giornata"));
            m.put("calcio", prog.get("calcio"));
            String[] squadre = Dati.testo(prog.get("t")).split(" - ");
            m.put("chiave", "partita".equals(prog.get("calcio")) && squadre.length == 2
                ? "partita:" + squadre[0] + "|" + squadre[1] : id("live", c) + "@" + prog.get("i"));
            perProgramma.put(prog.get("t") + "@" + prog.get("i"), m);
            voci.add(m);
        }
        voci.sort(Comparator.comparingInt(m -> -((Integer) m.get("visioni"))));
        for (int k = 0; k < voci.size(); k++) voci.get(k).put("rango", k + 1);
        return Risposta.json(Map.of("adesso", ora, "voci", voci));
    }

    private static Map<String, Object> riga(String sez, List<List<Map<String, Object>>> gruppi) {
        List<Object> voci = new ArrayList<>();
        for (List<Map<String, Object>> g : gruppi.subList(0, Math.min(10, gruppi.size()))) {
            Map<String, Object> v = voce(sez, g);
            v.put("rango", voci.size() + 1);
            voci.add(v);
        }
        return Map.of("calcolata", String.valueOf(Dati.adesso() / 3600 * 3600), "voci", voci);
    }

    static double voto(List<Map<String, Object>> g) {
        try { return Double.parseDouble(Dati.testo(g.get(0).getOrDefault("rating", "0"))); } catch (NumberFormatException e) { return 0; }
    }

    /** L'ultima stagione aggiunta di una serie, in secondi. */
    static long ultimaStagione(Map<String, Object> s) {
        long u = aggiunto(s);
        for (Map<String, Object> st : Dati.lista(s, "stagioni")) if (st.get("aggiunto") != null) u = Math.max(u, aggiunto(st));
        return u;
    }

    /** Le vetrine: top 10 per voto, recenti, sempre amati, stagioni nuove, canali più visti, etichette. */
    static Map<String, Object> vetrine() {
        Map<String, Object> v = new LinkedHashMap<>();
        long settimana = Dati.adesso() - 7 * 86400;
        Map<String, Object> etichette = new LinkedHashMap<>();
        List<String> recentiFilm = new ArrayList<>(), recentiSerie = new ArrayList<>(), nuovaStagione = new ArrayList<>();
        for (String sez : List.of("film", "serie")) {
            List<List<Map<String, Object>>> g = new ArrayList<>(gruppi(sez, false).values());
            String nome = sez.equals("film") ? "Film" : "Serie";
            g.sort(Comparator.comparingDouble(x -> -voto(x)));
            v.put(sez, riga(sez, g));
            List<List<Map<String, Object>>> amati = new ArrayList<>(g);
            amati.removeIf(x -> voto(x) < 7.5);
            amati.sort(Comparator.comparingLong(x -> Dati.numero(x.get(0).get("anno"))));
            v.put("sempreAmati" + nome, riga(sez, amati));
            g.sort(Comparator.comparingLong(x -> -aggiunto(x.get(0))));
            v.put("recenti" + nome, riga(sez, g));
            for (List<Map<String, Object>> x : g) {
                if (aggiunto(x.get(0)) >= settimana) (sez.equals("film") ? recentiFilm : recentiSerie).add(id(sez, x.get(0)));
                if (sez.equals("serie") && ultimaStagione(x.get(0)) >= settimana && ultimaStagione(x.get(0)) > aggiunto(x.get(0)))
                    nuovaStagione.add(id(sez, x.get(0)));
            }
            if (sez.equals("serie")) {
                g.sort(Comparator.comparingLong(x -> -ultimaStagione(x.get(0))));
                v.put("stagioni", riga(sez, g));
            }
        }
        List<List<Map<String, Object>>> live = new ArrayList<>(gruppi("live", false).values());
        live.sort(Comparator.comparingInt(x -> -Pannello.visioni.getOrDefault(id("live", x.get(0)), 0)));
        v.put("live", riga("live", live));
        etichette.put("recentiFilm", recentiFilm);
        etichette.put("recentiSerie", recentiSerie);
        etichette.put("oraIn", Map.of());
        etichette.put("nuovaStagione", nuovaStagione);
        etichette.put("nuovoEpisodio", List.of());
        v.put("etichette", etichette);
        v.put("v", versione(v));
        return v;
    }

    /** I gruppi di film e/o serie delle categorie ammesse (tutte se nessuna), senza adulti. */
    static List<Object[]> ammessi(String sez, List<String> categorie) {
        List<Object[]> out = new ArrayList<>();
        for (String s : sez.equals("home") ? List.of("film", "serie") : List.of(sez))
            for (List<Map<String, Object>> g : gruppi(s, false).values())
                if (categorie.isEmpty() || g.stream().anyMatch(t -> categorie.contains(Dati.testo(t.get("category_id"))))) out.add(new Object[]{s, g});
        return out;
    }

    /** POST generi/<sez>/righe {did, u, p, generi}: le righe di genere e le speciali, e il filtro per le pagine. */
    @SuppressWarnings("unchecked")
    static Risposta righe(Richiesta r, String sez) {
        Object j = r.json();
        List<String> categorie = new ArrayList<>();
        if (j instanceof Map && ((Map<String, Object>) j).get("categorie") instanceof List)
            for (Object o : (List<Object>) ((Map<String, Object>) j).get("categorie")) categorie.add(Dati.testo(o));
        String filtro = "f" + versione(categorie);
        Backend.filtri.put(filtro, categorie);
        List<Object[]> titoli = ammessi(sez, categorie);
        Map<String, long[]> generi = new LinkedHashMap<>();
        Map<String, String> nomi = new LinkedHashMap<>();
        Map<String, Map<String, Object>> categorieCon = new LinkedHashMap<>();
        for (Object[] x : titoli) {
            List<Map<String, Object>> g = (List<Map<String, Object>>) x[1];
            // The library's categories as GruppiCategorie.leggi reads them: {id, cat, nome, gruppo, n, sez}.
            for (Map<String, Object> t : g) categorieCon.computeIfAbsent(x[0] + "|" + Dati.testo(t.get("category_id")), k -> {
                Map<String, Object> c = Dati.trova(Dati.lista(Dati.mappa(Dati.pannello, "categorie"), x[0].equals("film") ? "vod" : "series"), "category_id", Dati.testo(t.get("category_id")));
                return new LinkedHashMap<>(Map.of("id", "c" + Dati.testo(t.get("category_id")), "cat", Dati.testo(t.get("category_id")),
                    "nome", c == null ? "" : c.get("category_name"), "gruppo", "generi", "n", 0L, "sez", x[0]));
            }).merge("n", 1L, (a, b) -> (Long) a + (Long) b);
            for (String n : Pannello.generi(g.get(0))) {
                nomi.put("g-" + Backend.piano(n), n.substring(0, 1).toUpperCase() + n.substring(1));
                long[] c = generi.computeIfAbsent("g-" + Backend.piano(n), k -> new long[2]);
                c[0]++;
                c[1] += Math.round(voto(g) * 10);
            }
        }
        List<Object> righe = new ArrayList<>();
        generi.forEach((id, c) -> righe.add(Map.of("id", id, "nome", nomi.get(id), "tipo", sez, "n", c[0], "pop", c[1])));
        List<Object> speciali = new ArrayList<>();
        for (String[] s : new String[][]{{"r-aggiunti", "Aggiunti di recente"}, {"r-tendenza", "Di tendenza"}, {"r-popolari", "I più popolari"},
            {"r-stagioni", "Nuove stagioni"}, {"r-preferiti", "I tuoi preferiti"}})
            speciali.add(Map.of("id", s[0], "nome", s[1], "tipo", sez, "n", voci(r, sez, s[0], filtro).size(), "pop", 0));
        List<Object> voti = voci(r, sez, "r-popolari", filtro);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("v", versione(Dati.pannello));
        out.put("filtro", filtro);
        out.put("ordine", "pop");
        out.put("righe", righe);
        out.put("speciali", speciali);
        out.put("righeId", "righe-" + sez + "-" + versione(righe));
        out.put("carosello", voti.subList(0, Math.min(5, voti.size())));
        out.put("categorie", new ArrayList<>(categorieCon.values()));
        out.put("preferite", null);
        out.put("ordinePreferite", null);
        List<Object> recenti = voci(r, sez, "r-aggiunti", filtro);
        out.put("evidenza", recenti.subList(0, Math.min(3, recenti.size())));
        return Risposta.json(out);
    }

    /** Le voci di una riga (ordinate come la riga vuole), per il filtro dato. */
    @SuppressWarnings("unchecked")
    static List<Object> voci(Richiesta r, String sez, String riga, String filtro) {
        List<Object[]> titoli = ammessi(sez, Backend.filtri.get(filtro));
        Comparator<Object[]> perVoto = Comparator.comparingDouble(x -> -voto((List<Map<String, Object>>) x[1]));
        Comparator<Object[]> perAggiunto = Comparator.comparingLong(x -> -aggiunto(((List<Map<String, Object>>) x[1]).get(0)));
        switch (riga) {
            case "r-aggiunti": titoli.sort(perAggiunto); break;
            case "r-stagioni":
                titoli.removeIf(x -> !x[0].equals("serie"));
                titoli.sort(Comparator.comparingLong(x -> -ultimaStagione(((List<Map<String, Object>>) x[1]).get(0))));
                break;
            case "r-tendenza":
                titoli.sort(Comparator.comparingInt(x -> -Pannello.visioni.getOrDefault(id((String) x[0], ((List<Map<String, Object>>) x[1]).get(0)), 0)));
                break;
            case "r-preferiti": {
                // The favourites synced for the list (u) and profile (p).
                Map<String, Object> s = Backend.sincronia.getOrDefault(String.valueOf(r.campo("u")), Map.of());
                Set<String> pref = new LinkedHashSet<>();
                for (Map<String, Object> v : (List<Map<String, Object>>) s.getOrDefault("voci", List.of()))
                    if (String.valueOf(v.get("tipo")).startsWith("pref_") && !Boolean.TRUE.equals(v.get("tolto"))
                        && (r.campo("p") == null || Dati.numero(v.get("p")) == Dati.numero(r.campo("p")))) pref.add(v.get("tipo") + "|" + Dati.testo(v.get("chiave")));
                titoli.removeIf(x -> !pref.contains((x[0].equals("film") ? "pref_film|" : "pref_serie|") + id((String) x[0], ((List<Map<String, Object>>) x[1]).get(0))));
                break;
            }
            default:
                if (riga.startsWith("g-")) titoli.removeIf(x -> Pannello.generi(((List<Map<String, Object>>) x[1]).get(0)).stream().noneMatch(n -> riga.equals("g-" + Backend.piano(n))));
                titoli.sort(perVoto);
        }
        List<Object> out = new ArrayList<>();
        for (Object[] x : titoli) out.add(voce((String) x[0], (List<Map<String, Object>>) x[1]));
        return out;
    }

    /** GET generi/<sez>/<riga>?d=<filtro>&pagina&per&q&ordine: una pagina della riga (al più per_pagina_massimo voci); 410 se il filtro non c'è più. */
    @SuppressWarnings("unchecked")
    static Risposta paginaRiga(Richiesta r, String sez, String riga) {
        String filtro = r.q("d");
        if (filtro == null || !Backend.filtri.containsKey(filtro)) return Risposta.json(410, Map.of("codice", "filtro_scaduto"));
        List<Object> voci = voci(r, sez, riga, filtro);
        String q = r.q("q") == null ? "" : Backend.piano(r.q("q"));
        voci.removeIf(v -> !Backend.piano(Dati.testo(((Map<String, Object>) v).get("nome"))).contains(q));
        String ordine = r.q("ordine") == null || r.q("ordine").isEmpty() ? "pop" : r.q("ordine");
        if (!ordine.equals("pop")) voci.sort(Comparator.comparing(v -> {
            Map<String, Object> m = (Map<String, Object>) v;
            return ordine.equals("az") ? Dati.testo(m.get("nome")) : String.format("%020d", Long.MAX_VALUE - Dati.numero(m.get(ordine.equals("anno") ? "anno" : ordine.equals("voti") ? "voto10" : "aggiunto")));
        }));
        String limite = r.q("limite") != null ? r.q("limite") : r.q("per");
        int per = (int) Math.max(1, limite == null ? 50 : Dati.numero(limite));
        // Il backend non dà più di "per_pagina_massimo" voci per pagina, quante che il client ne chieda.
        if (Dati.backend.get("per_pagina_massimo") != null) per = (int) Math.min(per, Math.max(1, Dati.numero(Dati.backend.get("per_pagina_massimo"))));
        int pagina = (int) Math.max(1, r.q("pagina") == null ? 1 : Dati.numero(r.q("pagina")));
        // Un guasto che un test accende: le prossime "guasti_pagina" richieste di una pagina oltre la prima falliscono.
        if (pagina > 1 && Dati.numero(Dati.backend.get("guasti_pagina")) > 0) {
            Dati.backend.put("guasti_pagina", Dati.numero(Dati.backend.get("guasti_pagina")) - 1);
            return Risposta.json(500, Map.of("errore", "guasto"));
        }
        int pagine = Math.max(1, (voci.size() + per - 1) / per);
        String nome = riga;
        for (Object[] x : ammessi(sez, List.of())) for (String n : Pannello.generi(((List<Map<String, Object>>) x[1]).get(0))) if (riga.equals("g-" + Backend.piano(n))) nome = n.substring(0, 1).toUpperCase() + n.substring(1);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("v", versione(Dati.pannello));
        out.put("id", riga);
        out.put("nome", nome);
        out.put("ordine", ordine);
        out.put("pagina", pagina);
        out.put("pagine", pagine);
        out.put("n", voci.size());
        out.put("voci", voci.subList(Math.min(voci.size(), (pagina - 1) * per), Math.min(voci.size(), pagina * per)));
        out.put("ordini", List.of("aggiunti", "az", "anno", "voti", "pop"));
        out.put("conN", true);
        return Risposta.json(out);
    }

    /** Il titolo di una sezione (film o serie) per id. */
    static Map<String, Object> titolo(String sez, String id) { return Dati.trova(titoli(sez), sez.equals("serie") ? "series_id" : "stream_id", id); }

    /** scheda/<sez>/<id>: la scheda del titolo, col cast da TMDB se il titolo ne ha l'id. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> scheda(String sez, String id) {
        Map<String, Object> t = titolo(sez, id);
        if (t == null) return null;
        Map<String, Object> crediti = t.get("tmdb_id") == null ? null
            : (Map<String, Object>) Dati.mappa(Dati.tmdb, sez.equals("serie") ? "tv" : "film").get(Dati.testo(t.get("tmdb_id")));
        List<Object> cast = new ArrayList<>(), regia = new ArrayList<>();
        if (crediti != null) {
            for (Map<String, Object> a : Dati.lista(crediti, "cast")) cast.add(Tmdb.attore(a, "character"));
            for (Map<String, Object> a : Dati.lista(crediti, "crew")) if ("Director".equals(a.get("job"))) regia.add(Tmdb.attore(a, "job"));
        }
        List<Object> generi = new ArrayList<>();
        for (String n : Pannello.generi(t)) generi.add(Map.of("id", Backend.piano(n).hashCode() & 0xffff, "nome", n));
        List<Object> stagioni = new ArrayList<>();
        for (Map<String, Object> st : Dati.lista(t, "stagioni"))
            stagioni.add(Map.of("n", Dati.numero(st.get("n")), "episodi", Dati.lista(st, "episodi").size(), "nome", "Stagione " + Dati.testo(st.get("n"))));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", id);
        s.put("nome", t.get("name"));
        s.put("anno", Dati.testo(t.get("anno")));
        s.put("tmdb", t.get("tmdb_id"));
        s.put("originale", t.getOrDefault("originale", t.get("name")));
        s.put("durataMin", t.get("durata_min"));
        s.put("generi", generi);
        s.put("voto10", Math.round(voto(List.of(t)) * 10));
        s.put("trama", t.get("trama"));
        s.put("cast", cast);
        s.put("regia", regia);
        s.put("bd", Pannello.immagine("sfondo-" + Backend.piano(Dati.testo(t.get("name")))));
        s.put("poster", icona(sez, t));
        s.put("logo", Pannello.immagine("logo-titolo-" + id));
        s.put("trailer", t.get("trailer") == null ? null : Map.of("yt", t.get("trailer"), "nome", "Trailer", "lingua", "it"));
        s.put("stagioni", stagioni);
        s.put("fonte", t.get("tmdb_id") != null ? "tmdb" : "xui");
        s.put("calcolata", versione(t));
        s.put("v", versione(s));
        return s;
    }

    /** correlati/<sez>/<id>: i titoli della sezione con più generi in comune, al più 10. */
    static Map<String, Object> correlati(String sez, String id) {
        Map<String, Object> t = titolo(sez, id);
        if (t == null) return null;
        List<String> suoi = Pannello.generi(t);
        List<List<Map<String, Object>>> altri = new ArrayList<>();
        for (List<Map<String, Object>> g : gruppi(sez, false).values())
            if (!chiave(g.get(0)).equals(chiave(t)) && Pannello.generi(g.get(0)).stream().anyMatch(suoi::contains)) altri.add(g);
        altri.sort(Comparator.comparingLong((List<Map<String, Object>> g) -> -Pannello.generi(g.get(0)).stream().filter(suoi::contains).count())
            .thenComparingDouble(g -> -voto(g)));
        List<Object> voci = new ArrayList<>();
        for (List<Map<String, Object>> g : altri.subList(0, Math.min(10, altri.size()))) voci.add(voce(sez, g));
        return Map.of("v", versione(voci), "id", id, "chiave", chiave(t), "fonte", "generi", "voci", voci);
    }

    /** Le immagini delle categorie (o, con [xxx], quelle delle categorie per adulti). */
    static Map<String, Object> immaginiCategorie(boolean xxx) {
        List<Object> voci = new ArrayList<>();
        Map<String, Object> categorie = Dati.mappa(Dati.pannello, "categorie");
        for (String tipo : List.of("live", "vod", "series"))
            for (Map<String, Object> c : Dati.lista(categorie, tipo))
                if (Boolean.TRUE.equals(c.get("adulti")) == xxx)
                    voci.add(Map.of("sez", tipo.equals("live") ? "live" : tipo.equals("vod") ? "film" : "serie", "cat", Dati.testo(c.get("category_id")),
                        "nome", c.get("category_name"), "img", Pannello.immagine("categoria-" + c.get("category_id"))));
        return Map.of("v", versione(voci), "voci", voci);
    }

    private static Map<String, Object> squadraBreve(Map<String, Object> s, boolean conComp) {
        List<Object> comp = new ArrayList<>();
        if (conComp) for (Object c : (List<?>) s.getOrDefault("comp", List.of())) {
            Map<String, Object> camp = Dati.trova(Dati.lista(Dati.backend, "campionati"), "comp", Dati.testo(c));
            comp.add(Map.of("comp", Dati.testo(c), "nome", camp == null ? Dati.testo(c) : camp.get("nome"), "squadre", List.of()));
        }
        return Map.of("id", Dati.testo(s.get("id")), "nome", s.get("nome"), "comp", comp,
            "cerchio", Pannello.immagine("stemma-" + s.get("id")), "sfondo", Pannello.immagine("sfondo-squadra-" + s.get("id")));
    }

    static Map<String, Object> squadre() {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> s : Dati.lista(Dati.backend, "squadre")) l.add(squadraBreve(s, true));
        return Map.of("v", versione(l), "squadre", l);
    }

    static Map<String, Object> campionati() {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> c : Dati.lista(Dati.backend, "campionati")) {
            List<Object> sq = new ArrayList<>();
            for (Map<String, Object> s : Dati.lista(Dati.backend, "squadre"))
                if (((List<?>) s.getOrDefault("comp", List.of())).contains(c.get("comp"))) sq.add(squadraBreve(s, false));
            l.add(Map.of("comp", c.get("comp"), "nome", c.get("nome"), "squadre", sq));
        }
        return Map.of("v", versione(l), "campionati", l);
    }

    /** squadre/<id>?did[&giorni]: le partite della squadra nei palinsesti: in diretta, prossime, registrate. */
    static Risposta squadra(Richiesta r, String id) {
        Map<String, Object> s = Dati.trova(Dati.lista(Dati.backend, "squadre"), "id", id);
        if (s == null) return Risposta.json(404, Map.of("codice", "squadra"));
        long ora = Dati.adesso(), giorni = r.q("giorni") == null ? 7 : Dati.numero(r.q("giorni"));
        String nome = Backend.piano(Dati.testo(s.get("nome")));
        List<Object> diretta = new ArrayList<>(), prossime = new ArrayList<>(), registrate = new ArrayList<>();
        for (Map<String, Object> c : titoli("live")) {
            for (Map<String, Object> p : Pannello.programmi(c, ora - giorni * 86400, ora + 7 * 86400)) {
                if (!Backend.piano(Dati.testo(p.get("t"))).contains(nome)) continue;
                long i = Dati.numero(p.get("i")), f = Dati.numero(p.get("f"));
                if (f <= ora) {
                    if (!Pannello.archiviato(c, i, f)) continue;
                    Map<String, Object> reg = new LinkedHashMap<>();
                    reg.put("id", id("live", c) + "-" + i);
                    reg.put("t", p.get("t"));
                    reg.put("comp", p.get("comp"));
                    reg.put("i", istante(i));
                    reg.put("f", istante(f));
                    reg.put("durataS", f - i);
                    reg.put("url", "https://portale.example/_bo/registrazione/" + id("live", c) + "/" + i + ".ts");
                    reg.put("scade", istante(i + Dati.numero(c.get("tv_archive_duration")) * 86400));
                    reg.put("img", Pannello.immagine("programma-" + Backend.piano(Dati.testo(p.get("t")))));
                    registrate.add(reg);
                    continue;
                }
                Map<String, Object> partita = new LinkedHashMap<>();
                partita.put("chiave", id("live", c) + "@" + i);
                partita.put("t", p.get("t"));
                partita.put("comp", p.get("comp"));
                partita.put("st", p.get("st"));
                partita.put("i", istante(i));
                partita.put("f", istante(f));
                partita.put("d", p.get("d"));
                partita.put("canali", List.of(c.get("name")));
                partita.put("varianti", List.of());
                (i <= ora ? diretta : prossime).add(partita);
            }
        }
        // Le prossime in ordine d'inizio, di tutti i canali insieme.
        prossime.sort(Comparator.comparing(m -> Dati.testo(((Map<?, ?>) m).get("i"))));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("v", versione(List.of(diretta, prossime, registrate)));
        out.put("id", id);
        out.put("nome", s.get("nome"));
        out.put("adesso", ora);
        out.put("diretta", diretta);
        out.put("prossimamente", prossime);
        out.put("registrazioni", registrate);
        return Risposta.json(out);
    }
}
