/*
 * Builds the phone layout of a title's detail screen by filling the whole screen with the
 * Moderno.fondo background and handing everything to SchedaAvanti. It adds two values of its own:
 * a remembered QuadriScheda and the current Prestazioni.getPiene() result.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape

import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.Prestazioni
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo

/**
 * Every parameter reaches SchedaAvanti unchanged; only pillolaSerie is renamed there to pillola.
 */
@Composable
internal fun SchedaTelefonoContenuto(
    serie: Boolean,
    stagioneGuarda: Int,
    titolo: Titolo,
    chiaviStagioni: List<Int>,
    stagioni: Map<Int, List<Episodio>>,
    app: Applicazione,
    scheda: SchedaServer?,
    info: Applicazione.InfoTitolo?,
    trama: String,
    conTrailer: Boolean,
    pillolaSerie: PillolaSerie.Pillola,
    ripresaFilm: Long?,
    etichetta: @Composable () -> Unit,
    azioni: AzioniScheda,
    preferito: Boolean,
    scelti: List<String>,
) {
    // Le serie hanno due blocchi di quadri, i film uno.
    val quadri = remember { QuadriScheda(blocchi = if (serie) 2 else 1) }
    // Read again on each recomposition, so SchedaAvanti always gets the latest value.
    val piene = Prestazioni.getPiene()
    rememberCoroutineScope()
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(Moderno.fondo, RectangleShape),
    ) {
        // The remember call has no keys, so quadri keeps the block count chosen on first
        // composition even if serie later changes.
        SchedaAvanti(
            serie = serie,
            titolo = titolo,
            stagioni = stagioni,
            chiaviStagioni = chiaviStagioni,
            app = app,
            scheda = scheda,
            info = info,
            trama = trama,
            conTrailer = conTrailer,
            pillola = pillolaSerie,
            ripresaFilm = ripresaFilm,
            etichetta = etichetta,
            azioni = azioni,
            preferito = preferito,
            scelti = scelti,
            quadri = quadri,
            stagioneGuarda = stagioneGuarda,
            piene = piene,
        )
    }
}
