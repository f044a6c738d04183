@file:JvmName("Ordine")

package top.comunicazione.player.android

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.io.File
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.SalvaPosizione
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

@Composable fun PaginaPlayerVod(app: Applicazione, activity: MainActivity) {
    val playerAperto = app.playerAperto
    val registrazione = playerAperto?.archivio
    // An open recording takes precedence over any VOD request and goes to its own page.
    if (registrazione != null) {
        PaginaPlayerRegistrazione(app, activity, registrazione)
        return
    }
    val richiesta = playerAperto?.richiesta
    if (richiesta == null) {
        // With no request, go back from an effect rather than during composition, once per entry.
        LaunchedEffect(Unit) { app.navigazione.indietro() }
        return
    }

    val riproduttore = remember { Riproduttore(app, activity) }
    var fermo by remember { mutableStateOf(false) }
    var errore by remember { mutableStateOf<Int?>(null) }
    var apertura by remember { mutableIntStateOf(0) }
    // This starts equal to the initial request, so the first apri keeps the bookmark state as it
    // is.
    var videoLocaleCorrente by remember { mutableStateOf(richiesta) }
    val salvataggio = remember { SalvaPosizione(app.orologio) { app.salvaUscita(it) } }

    // Apre un VOD: un file locale, oppure lo stream dal server della playlist selezionata.
    fun apri(richiesta: RichiestaVod) {
        // Il prossimo segnalibro nasce dal film nuovo, non da quello di prima.
        if (richiesta != videoLocaleCorrente) {
            // Reopening the same request keeps the pending bookmark; only a different item clears
            // it.
            salvataggio.visto = null
            salvataggio.salvato = null
            salvataggio.ultimoSalvataggio = 0
            app.portabilita.forza = true
        }
        videoLocaleCorrente = richiesta
        errore = null
        val nomeSerie = richiesta.nomeSerie
        val episodio = richiesta.episodio
        val titolo = richiesta.titolo
        val fila = richiesta.locale
        if (fila != null) {
            // Un URI content:// si lascia com'è, un percorso diventa un URI di file.
            val uri = if (fila.startsWith("content://")) fila else Uri.fromFile(File(fila)).toString()
            val etichetta = ErrorePlayer.Contenuto(
                if (episodio != null) "episodio" else "film",
                if (episodio != null) episodio.id else titolo.id,
                nomeSerie ?: titolo.nome)
            riproduttore.apri(uri, false, richiesta.daMs, etichetta)
            apertura++
            return
        }
        val info = app.archivio.serverInfo()
        val sel = app.archivio.selezionata()
        // Without server info or a selected playlist there is no stream URL, so the page is left.
        if (info == null || sel == null) { app.navigazione.indietro() ; return }
        val urlStreaming = if (episodio != null) {
            // Missing playlist credentials are passed as empty strings.
            Xui.urlDellEpisodio(info, sel.playlistUsername ?: "", sel.playlistPassword ?: "",
                episodio.id, episodio.extension)
        } else {
            Xui.urlDelFilm(info, sel.playlistUsername ?: "", sel.playlistPassword ?: "",
                titolo.id, titolo.extension)
        }
        val etichettaPlayer = if (episodio != null)
            ErrorePlayer.Contenuto("episodio", episodio.id, (nomeSerie ?: titolo.nome) + " · " + episodio.titolo)
        else ErrorePlayer.Contenuto("film", titolo.id, titolo.nome)
        riproduttore.apri(urlStreaming, false, richiesta.daMs, etichettaPlayer)
        apertura++
    }

    // Salva il segnalibro all'uscita: il riproduttore conta in ms, la ripresa in secondi.
    fun salvaUscita() {
        val (pos, durata) = riproduttore.posizione()
        var visto = salvataggio.visto
        if (visto != null) {
            if (pos > 0 && durata > 0) {
                // Position is updated only when both values are positive; 754321 ms of 5400000 ms
                // becomes 754 s of 5400 s, truncated.
                visto = Ripresa(visto.itemId, visto.episodeId, pos / 1000, durata / 1000, visto.serie)
            }
            salvataggio.visto = visto
            // Writes only when the bookmark changed since the last save, so an unchanged exit does
            // not save twice.
            if (visto != salvataggio.salvato) {
                salvataggio.ultimoSalvataggio = System.currentTimeMillis()
                salvataggio.salvato = visto
                salvataggio.salva(visto)
            }
        }
        app.portabilita.forza = true
    }

    // L'episodio successivo (delta positivo) oppure il precedente, anche a cavallo delle stagioni.
    fun vicino(serie: RichiestaVod, delta: Int): Episodio? {
        val attuale = serie.episodio ?: return null
        val stagioni = serie.stagioni
        val indiceStag = attuale.stagione
        if (delta > 0) return Vod.successivo(stagioni, indiceStag, attuale.id)
        // Seasons sort by numeric value; keys that are not numbers compare as null and come first.
        val stagioniOrdinate = stagioni.keys.sortedWith(compareBy<String> { it.toIntOrNull() })
        val stagione = stagioniOrdinate.indexOf(indiceStag)
        if (stagione < 0) return null
        // The key comes from stagioni.keys, so the lookup cannot miss.
        val lista = stagioni[stagioniOrdinate[stagione]]!!.sortedWith(compareBy<Episodio> { it.numero })
        val pos = lista.indexOfFirst { it.id == attuale.id }
        if (pos < 0) return null
        if (pos > 0) return lista[pos - 1]
        // Primo episodio della stagione: il precedente è l'ultimo della prima stagione
        // non vuota che viene prima.
        var si = stagione - 1
        while (si >= 0) {
            val prima = stagioni[stagioniOrdinate[si]]!!.sortedWith(compareBy<Episodio> { it.numero })
            if (prima.isNotEmpty()) return prima.last()
            si--
        }
        return null
    }

    val osd = remember {
        Osd(
            riproduttore.azioniOsd(
                { app.navigazione.indietro() },
                cambiaEpisodio = { delta: Int ->
                    vicino(videoLocaleCorrente, delta)?.let { apri(videoLocaleCorrente.copy(episodio = it)) }
                }),
            { riproduttore.playPausa() },
            richiesta.episodio != null,
            { videoLocaleCorrente.episodio != null },
            null,
            { riproduttore.avanti() },
            { riproduttore.indietro() })
    }

    // Opens once on first composition; leaving the page saves the bookmark.
    DisposableEffect(Unit) {
        apri(richiesta)
        onDispose { salvaUscita() }
    }
    LaunchedEffect(fermo) { osd.mostra(fermo, app, riproduttore, apertura) }
    // Letto qui perché la pagina si ricomponga a ogni nuova apertura.
    apertura

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val vod = videoLocaleCorrente
        // The title comes from videoLocaleCorrente, so it follows episode changes made from the
        // OSD.
        VistaPlayer(riproduttore, osd, fermo, osd.fuoco, vod.nomeSerie ?: vod.titolo.nome,
            vod.episodio?.let { "Stagione " + it.stagione + " · Episodio " + it.numero + "  " + it.titolo } ?: "",
            vod.episodio?.trama ?: "", emptyList(), true,
            { osd.indietroOsd() },
            { osd.scelta(it) })
        errore?.let { codice -> SottoLaPrivacy { Bolla(codice) } }
    }
}
