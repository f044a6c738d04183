package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato

// Contenuto della pagina: i risultati della ricerca, con le azioni ricordate tra le ricomposizioni.
class PaginaXxxXxx18Content(
    private val stato: XxxStato,
    private val suggerimenti: List<*>,
    private val testoRicerca: String,
    private val ascolta: () -> Unit,
    private val app: Applicazione,
    private val touch: Boolean,
    private val gestoreFuoco: FocusOwner,
    private val tastieraSistema: SoftwareKeyboardController,
    private val activity: MainActivity,
    private val live: LiveStato,
    private val categorieFilm: List<Categoria>,
    private val letturaFilm: Boolean,
    private val gruppi: MutableState<List<Pair<XxxRicerca.Voce, List<XxxRicerca.Voce>>>>,
    private val fs: XxxFilmStato,
    private val versione: ParcelableSnapshotMutableIntState,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low bits report no changed parameters (0x2) and the composer
        // allows skipping.
        if ((changed and 0x3) != 0x2 || !composer.skipping) {
            val lt = (gruppi.value)
            composer.startReplaceGroup(-264314211)
            // The callback is rebuilt only on first composition (Composer.Empty) or when stato or
            // ascolta changes. Otherwise the remembered instance is reused, so XxxRisultati gets
            // the same lambda across recompositions.
            val t1 = composer.changedInstance(stato) or composer.changed(ascolta)
            var rv = composer.rememberedValue()
            if (t1 || rv == Composer.Empty) {
                // The order is fixed: puntaInizio, then puntaFine, then ascolta. Both arguments
                // are ignored.
                rv =
                    { _: Any?, _: Any? ->
                        stato.puntaInizio()
                        stato.puntaFine()
                        ascolta()
                    }
                composer.updateRememberedValue(rv)
            }
            @Suppress("UNCHECKED_CAST")
            val finestra = rv as (Any?, Any?) -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-264312164)
            val t2 =
                composer.changedInstance(app) or composer.changed(touch) or composer.changedInstance(gestoreFuoco) or composer.changed(
                    tastieraSistema
                ) or composer.changedInstance(activity) or composer.changedInstance(stato)
            // The opener is recreated when any of these keyed inputs changes. Each changed or
            // changedInstance call reads one remembered slot, so the key list and its order must
            // stay the same in every composition.
            val t3 = t2 or composer.changedInstance(live) or composer.changedInstance(categorieFilm)
            var rv2 = composer.rememberedValue()
            if (t3 || rv2 == Composer.Empty) {
                rv2 =
                    { v: XxxRicerca.Voce -> Ordine.xxxApriRisultato(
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
                    ) }
                composer.updateRememberedValue(rv2)
            }
            @Suppress("UNCHECKED_CAST")
            val apri = rv2 as (XxxRicerca.Voce) -> Unit
            composer.endReplaceGroup()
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
                composer,
                0x6000,
                0x100
            )
        } else {
            // Skipping must still advance past this group so the slot table stays aligned.
            composer.skipToGroupEnd()
        }
    }
}
