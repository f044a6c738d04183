/*
 * Keeps every argument of a CercaTv call, including its callbacks for text, selection, suggestions
 * and filter, and repeats the call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

private class CercaTvComposable(
    private val app: Applicazione,
    private val stato: HomeStato,
    private val testo: String,
    private val bloccaCaricamento: Boolean,
    private val voci: ArrayList<RigheHome.Riga>,
    private val filtro: String,
    private val onTesto: Function1<RigheHome.Riga, Unit>,
    private val onSeleziona: Function2<RigheHome.Riga, Int, Unit>,
    private val suggerimenti: List<String>,
    private val onSuggerimento: Function2<Int, Int, Unit>,
    private val onFiltro: Function1<String, Unit>,
    private val categorie: List<String>,
    private val generi: List<String>,
) {
    @Composable
    operator fun invoke() {
        CercaTv(
            app,
            stato,
            testo,
            bloccaCaricamento,
            voci,
            filtro,
            onTesto,
            onSeleziona,
            suggerimenti,
            onSuggerimento,
            onFiltro,
            categorie,
            generi,
        )
    }
}
