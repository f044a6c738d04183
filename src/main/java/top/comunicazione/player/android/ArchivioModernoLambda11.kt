/*
 * Fills a LazyRow with one capsule per entry of voci: classId 0 treats entries as channels, any
 * other value as days. A capsule is highlighted when its id or g matches the opened channel or
 * day, and its click selects that index through ArchivioColonnaEventiAzione.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer

class ArchivioModernoLambda11(
    private val voci: List<Any?>,
    private val selezionati: List<Any?>,
    private val stato: ArchivioModernoStato,
    private val classId: Int,
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        content: LazyListScope,
    ): Unit {
        // classId selects which of the merged LazyRow bodies runs
        when (classId) {
            0 -> {
                // Keys come from selezionati at the same index, so it needs at least voci.size
                // entries, and a null key throws.
                val chiave = { indice: Int, _: Any? -> selezionati[indice]!! }
                content.items(voci.size, { chiave(it, voci[it]) }) { indice -> val canale = voci[indice] as ArchivioServer.Canale
                    CapsulaLinea(canale.nome, canale.id == stato.canaleAperto?.id, suClic = ArchivioColonnaEventiAzione(stato, indice, 2)) }
            }
            else -> {
                val chiave = { indice: Int, _: Any? -> selezionati[indice]!! }
                content.items(voci.size, { chiave(it, voci[it]) }) { indice -> val giorno = voci[indice] as ArchivioServer.Giorno
                    CapsulaLinea(if (giorno.etichetta == ArchivioServer.Etichetta.OGGI) "OGGI" else ArchivioModerno.nomeGiorno(giorno), giorno.g == stato.giornoAperto?.g, suClic = ArchivioColonnaEventiAzione(stato, indice, 3)) }
            }
        }
    }
}
