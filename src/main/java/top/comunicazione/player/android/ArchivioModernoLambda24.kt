/*
 * Fills a LazyList with one capsule per string in voci, keyed by the string at the same index in
 * selezionati. A capsule is highlighted only when evidenzia is true and its text is in pillole; a
 * click passes that text to alSelezione.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope

class ArchivioModernoLambda24(
    private val voci: ArrayList<String>,
    private val selezionati: List<String>,
    private val evidenzia: Boolean,
    private val sezione: Int,
    private val riga: Int,
    private val titolo: String,
    private val alSelezione: (Any?) -> Unit,
    private val chiudibile: Boolean,
    private val pillole: List<String>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        content: LazyListScope,
    ): Unit {
        val chiave = { indice: Int, _: String -> selezionati[indice] }
        content.items(voci.size, { chiave(it, voci[it]) }) { indice -> CapsulaLinea(voci[indice], evidenzia && voci[indice] in pillole, suClic = { alSelezione(voci[indice]) }) }
    }
}
