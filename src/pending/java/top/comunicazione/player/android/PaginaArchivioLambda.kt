package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState

import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.ArchivioStatoLambda10
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Registrazione

/**
 * Tap nella pagina archivio: categoria (per indice), canale o registrazione.
 * Registra l'azione, sposta la selezione dopo il controllo del pin e ridisegna la pagina.
 */
internal class PaginaArchivioLambda(
    private val applicazione: Applicazione,
    private val stato: ArchivioStato,
    private val versione: MutableIntState,
    private val classId: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?): Unit {
        // classId selects the tap kind: 0 is a category index, 1 is a channel, anything else is a
        // recording. The value must have the matching type, or the cast throws.
        when (classId) {
            0 -> {
                val i = value as Int
                // senza categoria a quell'indice si registra l'indice stesso
                applicazione.azione("archivio", "tap categoria " + (stato.categorie.getOrNull(i)?.id ?: i))
                // An index with no category is only logged. The selection moves only after the pin
                // check for that category.
                stato.categorie.getOrNull(i)?.let { categoria ->
                    stato.conPinArchivio(
                        categoria.id,
                        { stato.indiceCategoria = i; stato.apriCategoria(categoria.id) }
                    )
                }
                // The page is redrawn in every branch, even when the tap selected nothing.
                Ordine.`PaginaArchivio$ridisegna`(versione)
            }

            1 -> {
                val canale = value as Canale
                applicazione.azione("archivio", "tap canale " + canale.streamId)
                // The selection moves by position in the current list, matched on streamId. A
                // channel no longer listed is logged and otherwise ignored.
                stato.lista.indexOfFirst {
                    it.streamId == canale.streamId
                }.takeIf { i -> i >= 0 }?.let { i ->
                    stato.conPinArchivio(
                        canale.categoryId,
                        { stato.indiceLista = i; stato.apriCanale(canale) }
                    )
                }
                Ordine.`PaginaArchivio$ridisegna`(versione)
            }

            else -> {
                val registrazione = value as Registrazione
                applicazione.azione("archivio", "tap registrazione ${registrazione.id}")
                // The pin check uses the open channel's category, which is null when no channel is
                // open.
                stato.registrazioni
                    .indexOfFirst { it.id == registrazione.id }
                    .takeIf { i -> i >= 0 }
                    ?.let { i ->
                        stato.conPinArchivio(
                            stato.canaleAperto?.categoryId
                        ) { stato.indiceRegistrazione = i; ArchivioStatoLambda10(stato, 0)() }
                    }
                Ordine.`PaginaArchivio$ridisegna`(versione)
            }
        }
    }
}
