/*
 * Keeps every argument of a CercaTv call, including its callbacks for text, selection, suggestions
 * and filter, and repeats the call when invoked with a composer.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

private class CercaTvComposable(
    private val app: Applicazione,
    private val stato: HomeStato,
    private val testo: String,
    private val bloccaCaricamento: Boolean,
    private val voci: ArrayList<Titolo>,
    private val filtro: String,
    private val onTesto: Function1<String, Unit>,
    private val onSeleziona: Function2<Titolo, Int, Unit>,
    private val suggerimenti: List<String>,
    private val onSuggerimento: Function2<String, Int, Unit>,
    private val onFiltro: Function1<String, Unit>,
    private val categorie: List<String>,
    private val generi: List<String>,
    private val other: Int,
    private val changed1: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // CercaTv takes two flag words after the composer. The first is other with its lowest bit
        // forced on, so other = 0 becomes 1 before conversion. The second is changed1, converted
        // as stored. Neither depends on the changed argument of invoke.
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
            composer,
            Updater.updateChangedFlags(other or 1),
            Updater.updateChangedFlags(changed1),
        )
    }
}
