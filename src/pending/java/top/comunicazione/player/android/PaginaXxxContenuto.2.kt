package top.comunicazione.player.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato

// Contenuto della pagina: linguette in alto, poi ricerca, live oppure film/serie secondo lo stato.
@Composable
fun PaginaXxxContenuto(m: Modifier, stato: XxxStato,
    touch: Boolean, testoRicerca: String, suScheda: (XxxStato.Scheda) -> Unit,
    suCampo: () -> Unit,
    suTesto: (String) -> Unit, microfono: Boolean, ascolta: () -> Unit,
    app: Applicazione,
    live: LiveStato, r: Riproduttore,
    suCanaleLive: (PlaylistM3U.Elemento) -> Unit,
    suggerimenti: List<String>,
    gestoreFuoco: FocusManager, tastieraSistema: SoftwareKeyboardController?,
    activity: MainActivity,
    categorieFilm: List<String>, caricamentoRicerca: Boolean,
    ricercaNonDisponibile: Boolean, gruppi: MutableState<List<PlaylistM3U>>,
    fs: XxxFilmStato, versione: MutableIntState, liveCaricata: MutableState<Boolean>,
    suCategoria: (String?) -> Unit, immagini: MutableState<List<String>>, catFilm: MutableState<List<String>?>) {
    Column(m) {
        // Su tv la riga evidenziata conta solo quando il fuoco è sulle schede.
        val rigaTv = if (touch) null else stato.riga.takeIf { stato.zona == XxxStato.Zona.SCHEDE }
        Ordine.LinguetteXxx(stato.scheda, rigaTv, touch, testoRicerca, suScheda, suCampo, suTesto, microfono, ascolta)
        // Search takes precedence over the selected tab; live shows only outside search, and
        // everything else falls to films and series.
        when {
            stato.inRicerca -> Column(
                Modifier.fillMaxSize()
                    .padding(start = rientroMenu() + (if (touch) 24 else 60).tv, end = (if (touch) 24 else 60).tv),
            ) {
                XxxRisultati(
                    stato,
                    gruppi.value,
                    suggerimenti,
                    testoRicerca,
                    touch,
                    { _, _ -> if (stato.inRicerca) ascolta() },
                    { elemento ->
                        // Scelta di un risultato: la tastiera si chiude e il fuoco lascia il campo.
                        tastieraSistema?.hide()
                        // Only on tv; force clears focus even where the focused item would keep
                        // it.
                        if (!touch) gestoreFuoco.clearFocus(force = true)
                        app.apriRisultato(elemento, stato, live, categorieFilm, fs, activity)
                        // Bumped after the result opens, so anything reading versione recomposes.
                        versione.intValue++
                    },
                    caricamentoRicerca,
                    ricercaNonDisponibile,
                )
            }
            stato.scheda == XxxStato.Scheda.LIVE -> {
                XxxLiveTelefono(app, stato, live, r, liveCaricata.value, suCanaleLive, {
                    // Closing the live view clears the preview and the open stream before bumping
                    // versione.
                    live.inAnteprima = null
                    app.flussoLiveAperto = null
                    versione.intValue++
                })
            }
            else -> Column(
                Modifier.fillMaxSize()
                    .padding(start = rientroMenu() + (if (touch) 24 else 60).tv, end = (if (touch) 24 else 60).tv),
            ) {
                // Only whether catFilm holds a list is passed, not its contents.
                XxxFilmPagina(app, stato, fs, categorieFilm, immagini.value, touch, catFilm.value != null, suCategoria, { film, indice -> app.apriDettaglioVod(film, indice) })
            }
        }
    }
}
