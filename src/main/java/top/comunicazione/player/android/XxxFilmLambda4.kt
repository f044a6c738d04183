/*
 * Captures the film page's app, state holders, recent and favourite lists, found flags and
 * callbacks so XxxFilmPagina can be composed again with identical inputs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Elenco
import top.comunicazione.player.core.XxxStato

internal class XxxFilmLambda4(
    private val applicazione: Applicazione,
    private val stato: XxxStato,
    private val statoFilm: XxxFilmStato,
    private val percorsiRecenti: List<Categoria>,
    private val percorsiPreferiti: List<String?>,
    private val trovato: Boolean,
    private val trovatoLive: Boolean,
    private val onRiprodurre: (Categoria) -> Unit,
    private val onRegistra: (Elenco, Int) -> Unit,
    changed: Int,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        // This replays XxxFilmPagina with the captured state.
        XxxFilmPagina(
            applicazione,
            stato,
            statoFilm,
            percorsiRecenti,
            percorsiPreferiti,
            trovato,
            trovatoLive,
            onRiprodurre,
            onRegistra,
        )
    }
}
