package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.StringReader
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Tmdb
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.richiedi
import top.comunicazione.player.core.Xui

/**
 * Carica dalla rete info/stagioni della serie, li memorizza in [info]/[stagioni],
 * calcola la stagione iniziale (ripresa o prima) e costruisce lo [SerieScheda.Stato].
 *
 * Se in memoria c'è una chiave TMDB e la serie ha un id TMDB valido, chiede anche
 * il cast e aggiorna [versione] quando la risposta arriva.
 */
internal suspend fun caricaDatiSerie(
    applicazione: Applicazione,
    titolo: Titolo,
    info: MutableState<Map<String, Any?>>,
    stagioni: MutableState<Map<String, List<Episodio>>>,
    cast: MutableState<List<Tmdb.Attore>>,
    stato: MutableState<SerieScheda.Stato?>,
    suggerimento: MutableState<Boolean>,
    versione: MutableIntState,
) {
    val base = Xui.apiUrlFor(applicazione.archivio.selezionata(), applicazione.config.allDns())
    try {
        val url = Xui.urlAzione(base, "get_series_info", null) + "&series_id=" +
            Xui.encodeURIComponent(titolo.id)
        val risposta = Vod.richiedi(applicazione.http, url, 8000)
        val dati = Json.Lettore(StringReader(risposta.body)).valore()
        // A body that is not a JSON object is read as empty, so info becomes an empty map instead
        // of failing.
        val dataMap = dati as? Map<String, Any?> ?: emptyMap()
        @Suppress("UNCHECKED_CAST")
        info.value = dataMap["info"] as? Map<String, Any?> ?: emptyMap()
        stagioni.value = Vod.episodiDa(dataMap)
    } catch (e: Exception) {
        // If the request or parsing fails, info and stagioni keep their previous values and
        // everything below still runs on them.
        suAvviso("Nessun dato per la serie scelta")
    }

    // La stagione da cui partire: quella con la ripresa se c'è, altrimenti la prima.
    val stagioniMap = stagioni.value
    val xxx = applicazione.xxxNoto(titolo)
    // For titles flagged by xxxNoto, saved resumes are ignored, so they open on the first season.
    val ri = Rw.etichettaPlay(stagioniMap, if (xxx) emptyList() else applicazione.riprese(true) + listOfNotNull(applicazione.ultimoEpisodioSerie(titolo)), titolo.id, null)
    // A resume season is used only if it exists in the loaded map. Otherwise keys sort numerically
    // with non-numeric last, e.g. "10","2","x" gives "2". No seasons gives null.
    val daCui = ri.episodio?.stagione?.takeIf { stagioniMap.containsKey(it) }
        ?: stagioniMap.keys.sortedWith(compareBy { it.toIntOrNull() ?: Int.MAX_VALUE }).firstOrNull()

    // Trailer: id YouTube preso da youtube_trailer, sia come URL sia come id nudo.
    val trailerGrezzo = (Xui.stringa(info.value["youtube_trailer"]) ?: "").trim()
    val trailerKey = if (trailerGrezzo.isNotEmpty()) {
        Regex("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{6,})").find(trailerGrezzo)?.groupValues?.get(1)
            ?: trailerGrezzo.takeIf { Regex("^[A-Za-z0-9_-]{6,}$").matches(it) }
    } else {
        null
    }
    // Child profiles never get the trailer, even with a valid id.
    val trailer = trailerKey != null && !applicazione.filtro().profilo.bambino
    val aMultiVersione = titolo.versioni.size > 1
    val leggiCast = { cast.value.size }
    // Cast is passed as a reader, so the state sees the value set later by TMDB.
    stato.value = SerieScheda.Stato(stagioniMap, daCui, trailer, aMultiVersione, leggiCast)

    // Il suggerimento sulle stagioni si mostra una sola volta.
    val memoria = applicazione.memoria
    var nuovo = false
    // The flag is written as the hint is shown, so later loads skip it. Empty or "[]" counts as
    // never shown.
    if (stagioni.value.size > 1) {
        val giaMostrato = memoria.get("stagione_suggerita")?.trim()
        if (giaMostrato.isNullOrEmpty() || giaMostrato == "[]") {
            memoria.set("stagione_suggerita", "1")
            nuovo = true
        }
    }
    suggerimento.value = nuovo
    versione.intValue = versione.intValue + 1   // prima vista subito, prima di TMDB

    // Cast da TMDB, solo con una chiave in memoria e un id TMDB valido.
    val tmbdId = Xui.stringa(info.value["tmdb_id"]) ?: Xui.stringa(info.value["tmdb"])
    val key = applicazione.memoria.get("tmbdId")
    // A TMDB id of "0" counts as missing.
    val urlTmdb = if (!key.isNullOrEmpty() && !tmbdId.isNullOrEmpty() && tmbdId != "0")
        "https://api.themoviedb.org/3/tv/$tmbdId/credits?api_key=$key" else null
    if (urlTmdb != null) {
        try {
            val rispostaT = Vod.richiedi(applicazione.http, urlTmdb, 8000)
            if (rispostaT.ok) cast.value = Rw.castDa(rispostaT.body)
        } catch (_: Exception) {}
        versione.intValue = versione.intValue + 1   // volti comparsi
    } else {
        versione.intValue = versione.intValue + 1
    }
}
