/*
 * Loads a VOD title's detail map from the Xui server and then, when a TMDB id and a stored key
 * both exist, the title's cast from the themoviedb credits endpoint. info is written first and
 * cast second, and versione is raised once after each phase.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.StringReader
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Tmdb
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.richiedi
import top.comunicazione.player.core.Xui

internal suspend fun caricaScheda(app: Applicazione, t: Titolo, info: MutableState<Map<String, Any?>>, versione: MutableIntState, cast: MutableState<List<Tmdb.Attore>>) {
        val api = Xui.apiUrlFor(app.archivio.selezionata(), app.config.allDns())
        try {
            val url = Xui.urlAzione(api, "get_vod_info", null) + "&vod_id=" + Xui.encodeURIComponent(t.id)
            val r = Vod.richiedi(app.http, url, 8000)
            val root = Json.Lettore(StringReader(r.body)).valore()
            @Suppress("UNCHECKED_CAST")
            info.value = (root as? Map<String, Any?>)?.get("info") as? Map<String, Any?> ?: emptyMap()
        } catch (_: Exception) { suAvviso("Non sono riuscito a caricare i film. Riprova.") }
        // This runs whether or not the info request succeeded; on failure info keeps its previous
        // value.
        versione.intValue++
        val id = (Xui.stringa(info.value["tmdb_id"]) ?: Xui.stringa(info.value["tmdb"]))
        val chiave = app.memoria.get("tmbdId")
        // Credits are skipped when the key or the id is missing or the id is "0", yet versione
        // still gets its second increment, so both paths past here raise it by two.
        if (chiave.isNullOrEmpty() || id.isNullOrEmpty() || id == "0") { versione.intValue++; return }
        try {
            val r = Vod.richiedi(app.http, "https://api.themoviedb.org/3/movie/$id/credits?api_key=$chiave", 8000)
            // A non-ok response leaves cast unchanged, and exceptions from the request are
            // silently ignored.
            if (r.ok) cast.value = Rw.castDa(r.body)
        } catch (_: Exception) { }
        versione.intValue++
    }
