/*
 * Builds the event column: one item per programma in voci, keyed by the string at the same index
 * in selezionati. ColonnaEventiItem draws each item with the shared tempo, flags, stato and
 * titolo.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer

class ArchivioModernoLambda30(
    private val voci: List<ArchivioServer.Programma>,
    private val selezionati: List<String>,
    private val tempo: Long,
    private val mostraTutti: Boolean,
    private val attivo: Boolean,
    private val stato: ArchivioModernoStato,
    private val titolo: String,
) : (LazyListScope) -> Unit {
    override fun invoke(
        content: LazyListScope,
    ): Unit {
        content.items(voci.size, { selezionati[it] }) { ColonnaEventiItem(voci, tempo, mostraTutti, attivo, stato, titolo).invoke(this, it) }
        // A single item with no key and no content type closes the list and receives mostraTutti.
        content.item(null, null) { ArchivioModernoColonnaEventiSpacer(mostraTutti).invoke(this) }
    }
}
