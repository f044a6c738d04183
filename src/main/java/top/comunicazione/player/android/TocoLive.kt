/*
 * Dispatches taps and one-value callbacks from the live screens to LiveStato by kind: each branch
 * casts its argument, logs an applicazione.azione entry, changes the state, and then redraws
 * through versione. Branches logged under "xxx" redraw with Ordine.Xxxridisegna, and those logged
 * under "live" redraw with paginaLiveRidisegna.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.LiveStato.Zona

/**
 * Callback della schermata Live e Xxx, scelti da `kind`. `invoke(u)` riceve il
 * canale, l'indice della categoria o il verso.
 */
class TocoLive(private val applicazione: Applicazione, private val stato: LiveStato, private val versione: MutableIntState, private val kind: Int) : (Any?) -> Unit {

    /**
     * `kind`: 0 e 7 = tap canale (Xxx), 1 = OSD canale (Live), 2 = ordine, 3 = tap categoria,
     * 4 = tap canale (Live), 5 = pressione lunga, 6 = cuore, altrimenti OSD canale (Xxx).
     */
    override fun invoke(u: Any?) {
        when (kind) {
            0 -> {
                val canale = u as Canale
                applicazione.azione("xxx", "tap canale ${canale.streamId}")
                stato.tocca(canale, false)
                Ordine.Xxxridisegna(versione)
            }

            1 -> {
                val verso = u as Int
                applicazione.azione("live", "osd canale ${if (verso > 0) "successivo" else "precedente"}")
                // Only a positive verso zaps forward; zero or any negative value zaps back. For
                // example, verso 0 is logged as "precedente" and calls zap(-1).
                if (verso > 0) stato.zap(+1) else stato.zap(-1)
                paginaLiveRidisegna(versione)
            }

            2 -> {
                val direzione = u as Int
                applicazione.azione("live", "ordine $direzione")
                stato.riordina(direzione)
                paginaLiveRidisegna(versione)
            }

            3 -> {
                val indice = u as Int
                // The log shows the category id when the index is valid, and otherwise the raw
                // index.
                applicazione.azione("live", "tap categoria ${stato.categorie.getOrNull(indice)?.id ?: indice}")
                // An out-of-range index changes nothing, but the redraw below still runs.
                stato.categorie.getOrNull(indice)?.let { categoria ->
                    stato.zona = Zona.CATEGORIE
                    stato.indiceCategoria = indice
                    stato.ritorno = null
                    val id = categoria.id
                    // For a pin-protected category, okVivo is set false and the opening is
                    // deferred to the callback given to suPin.
                    if (!stato.conPin(id)) {
                        stato.apri(id, true)
                    } else {
                        stato.okVivo = false; stato.suPin { stato.apri(id, true) }
                    }
                }
                paginaLiveRidisegna(versione)
            }

            4 -> {
                val canale = u as Canale
                applicazione.azione("live", "tap canale ${canale.streamId}")
                stato.tocca(canale, false)
                paginaLiveRidisegna(versione)
            }

            5 -> {
                val canale = u as Canale
                applicazione.azione("live", "pressione lunga canale ${canale.streamId}")
                // indexOfFirst yields -1 when the channel is not in the current list, and in that
                // case the focus is left where it was.
                val i = stato.lista.indexOfFirst { it.streamId == canale.streamId }
                if (i >= 0) {
                    stato.zona = Zona.LISTA; stato.indiceLista = i
                }
                // Favourites are toggled only while xxxLive is empty, and the result of
                // commutaPreferito is kept in ultimaScelta under the channel's streamId.
                if (stato.xxxLive.isEmpty()) {
                    stato.ultimaScelta[canale.streamId] = stato.commutaPreferito(canale)
                    if (stato.categoriaAttiva == "preferiti") {
                        // Reopening preferiti refreshes the list, and then the old position is
                        // clamped to the new last index. For example, pos 5 with 3 entries left
                        // gives 2, and an empty list gives 0 for any non-negative pos.
                        val pos = stato.indiceLista
                        stato.apri("preferiti", true)
                        stato.indiceLista =
                            pos.coerceAtMost((stato.lista.size - 1).coerceAtLeast(0))
                    }
                }
                paginaLiveRidisegna(versione)
            }

            6 -> {
                val canale = u as Canale
                applicazione.azione("live", "tap cuore ${canale.streamId}")
                stato.toccaCuore(canale)
                paginaLiveRidisegna(versione)
            }

            // Same steps as kind 0.
            7 -> {
                val canale = u as Canale
                applicazione.azione("xxx", "tap canale ${canale.streamId}")
                stato.tocca(canale, false)
                Ordine.Xxxridisegna(versione)
            }

            else -> {
                // Like kind 1, but logged under "xxx" and redrawn with Ordine.Xxxridisegna.
                val verso = u as Int
                applicazione.azione("xxx", "osd canale ${if (verso > 0) "successivo" else "precedente"}")
                if (verso > 0) stato.zap(+1) else stato.zap(-1)
                Ordine.Xxxridisegna(versione)
            }
        }
    }
}
