/*
 * Fills the LazyColumn of recordings. ColonnaRegistrazioniContenuto remembers an instance as the
 * list content, and each entry of righe becomes one ColonnaRegistrazioniItem sharing the same
 * focus and touch settings.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.unit.Dp

import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.Registrazione

/**
 * Contenuto della colonna registrazioni: per ogni riga un'intestazione del giorno
 * oppure una registrazione.
 */
internal class ColonnaRegistrazioniLambda(
    private val righe: List<Pair<GruppoGiorno?, Registrazione?>>,
    private val touch: Boolean,
    private val stato: ArchivioStato,
    private val aFuoco: Registrazione?,
    private val fuocoSospeso: Boolean,
    private val fmt: String,
    private val suTap: (Registrazione) -> Unit,
    private val rigaDp: Dp
) : (LazyListScope) -> Unit {
    /**
     * No key is given, so items are tracked by position, and when righe changes the rows are
     * matched again by index.
     */
    override fun invoke(scope: LazyListScope): Unit {
        scope.itemsIndexed(righe) { _, pair ->
            ColonnaRegistrazioniItem(
                pair,
                touch,
                stato,
                aFuoco,
                fuocoSospeso,
                fmt,
                suTap,
                rigaDp
            )
        }
    }
}
