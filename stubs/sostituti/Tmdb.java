/*
 * Stands in for TMDB: api.themoviedb.org/3/movie/<id>/credits and /3/tv/<id>/credits (with the
 * api_key of stubs/dati/tmdb.json: 401 otherwise, 404 for an unknown id) and the images of
 * image.tmdb.org/t/p/<size>/<file> (one solid colour per file name).
 */
package sostituti;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sostituti.Sostituti.Richiesta;
import sostituti.Sostituti.Risposta;

/**
 * Answers TMDB credit and image requests from stub data.
 */
final class Tmdb {
    private Tmdb() {}

    static synchronized Risposta rispondi(Richiesta r) {
        Matcher m;
        if (r.host.equals("image.tmdb.org")) {
            m = Pattern.compile("/t/p/(?:w(\\d+)|original)/(.+)").matcher(r.percorso);
            // Any wN width passes and original is drawn 500 wide, unlike TMDB, which serves fixed
            // sizes and original at full size.
            return m.matches() ? new Risposta(200, "image/png", Dati.immagine(m.group(2), m.group(1) == null ? 500 : Integer.parseInt(m.group(1))))
                : Risposta.vuota(404);
        }
        m = Pattern.compile("/3/(movie|tv)/(\\d+)/credits").matcher(r.percorso);
        if (!m.matches()) return Risposta.json(404, Map.of("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
        // Only api_key is checked; TMDB also accepts a bearer token.
        if (!String.valueOf(Dati.tmdb.get("api_key")).equals(r.q("api_key")))
            return Risposta.json(401, Map.of("success", false, "status_code", 7, "status_message", "Invalid API key: You must be granted a valid key."));
        @SuppressWarnings("unchecked")
        Map<String, Object> crediti = (Map<String, Object>) Dati.mappa(Dati.tmdb, m.group(1).equals("tv") ? "tv" : "film").get(m.group(2));
        if (crediti == null) return Risposta.json(404, Map.of("success", false, "status_code", 34, "status_message", "The resource you requested could not be found."));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", Long.parseLong(m.group(2)));
        out.put("cast", Dati.lista(crediti, "cast"));
        out.put("crew", Dati.lista(crediti, "crew"));
        return Risposta.json(out);
    }

    /** Una persona dei crediti come la vuole la scheda del backend: nome, personaggio (o ruolo), foto. */
    static Map<String, Object> attore(Map<String, Object> a, String ruolo) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nome", a.get("name"));
        m.put("personaggio", a.get(ruolo));
        m.put("foto", a.get("profile_path") == null ? null : "https://image.tmdb.org/t/p/w185" + a.get("profile_path"));
        return m;
    }
}
