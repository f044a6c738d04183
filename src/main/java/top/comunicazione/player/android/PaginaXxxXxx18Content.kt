package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato

// Contenuto della pagina: i risultati della ricerca, con le azioni ricordate tra le ricomposizioni.
internal class PaginaXxxXxx18Content(
    private val stato: XxxStato,
    private val suggerimenti: List<XxxRicerca.Voce>,
    private val testoRicerca: String,
    private val ascolta: () -> Unit,
    private val app: Applicazione,
    private val touch: Boolean,
    private val gestoreFuoco: FocusManager,
    private val tastieraSistema: SoftwareKeyboardController?,
    private val activity: MainActivity,
    private val live: LiveStato,
    private val categorieFilm: List<Categoria>,
    private val letturaFilm: Boolean,
    private val gruppi: MutableState<List<XxxRicerca.Gruppo>>,
    private val fs: XxxFilmStato,
    private val versione: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        val lt = (gruppi.value)
        // The callback is rebuilt only when stato or ascolta changes. Otherwise the remembered
        // instance is reused, so XxxRisultati gets the same lambda across recompositions. Both
        // arguments are ignored.
        val finestra = remember(stato, ascolta) { { _: Int, _: Int -> ascolta() } }
        // The opener is recreated when any of these keyed inputs changes.
        val apri = remember(app, touch, gestoreFuoco, tastieraSistema, activity, stato, live, categorieFilm) {
            { v: XxxRicerca.Voce ->
                Ordine.XxxapriRisultato(
                    app,
                    touch,
                    stato,
                    live,
                    categorieFilm,
                    fs,
                    gestoreFuoco,
                    tastieraSistema,
                    activity,
                    versione,
                    v
                )
            }
        }
        XxxRisultati(
            stato,
            lt,
            suggerimenti,
            testoRicerca,
            false,
            finestra,
            apri,
            letturaFilm,
            false,
        )
    }
}
