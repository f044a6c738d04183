/*
 * Handles input on the archive page, which has three columns (categories, channels, recordings)
 * and an optional recording card. Taps arrive through PaginaArchivioLambda, whose classId picks
 * how the value is read. Keys go through tastoArchivio, which lets the remote menu answer first.
 * Every action that opens something is wrapped in conPinArchivio with the relevant category id,
 * and on taps the selection index changes only inside that callback. The page is redrawn after the
 * pin call whatever it does, and actions are logged to applicazione.azione before acting.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState

import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.ArchivioStatoLambda10
import top.comunicazione.player.core.ArchivioStatoLambda7
import top.comunicazione.player.core.MenuTelecomando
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
    /**
     * classId 0 expects an Int index, 1 a Canale, and any other value a Registrazione; a value of
     * the wrong type fails the cast.
     */
    override fun invoke(value: Any?): Unit {
        when (classId) {
            0 -> {
                val i = value as Int
                // senza categoria a quell'indice si registra l'indice stesso
                applicazione.azione("archivio", "tap categoria " + (stato.categorie.getOrNull(i)?.id ?: i))
                stato.categorie.getOrNull(i)?.let { categoria ->
                    stato.conPinArchivio(
                        categoria.id,
                        { stato.indiceCategoria = i; stato.apriCategoria(categoria.id) }
                    )
                }
                Ordine.`PaginaArchivio$ridisegna`(versione)
            }

            1 -> {
                val canale = value as Canale
                applicazione.azione("archivio", "tap canale " + canale.streamId)
                // The channel must be found in the current list by streamId; if it is missing
                // nothing opens, and the page still redraws.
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
                // The pin is checked against the open channel's category, which is null when no
                // channel is open; the callback runs the same step that Enter uses in the
                // recordings zone.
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

/**
 * I tasti della pagina Archivio (stile classico): prima il menu dei puntini, poi le tre colonne
 * (categorie, canali, registrazioni) e la scheda della registrazione. Indietro senza scheda lascia
 * la pagina e dimentica lo stato dell'archivio.
 */
internal fun tastoArchivio(
    event: KeyEvent,
    menuTc: MenuTelecomando,
    menu: List<VoceMenu>,
    applicazione: Applicazione,
    state: MutableIntState,
    stato: ArchivioStato,
): Boolean {
    // The remote menu sees the key first, and a non-null answer ends handling with that result.
    val esitoMenu = tastoMenuTelecomando(
        event,
        menuTc,
        menu,
        ArchivioStatoLambda10(stato, 1),
        { Ordine.`PaginaArchivio$ridisegna`(state) },
        null
    )
    if (esitoMenu != null) {
        return esitoMenu
    }
    // Only key-down acts, but handled keys still return true on key-up.
    val premuto = event.action == KeyEvent.ACTION_DOWN
    when (event.keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            if (premuto) {
                // Back with no card open clears the archive state and returns false so the caller
                // leaves the page; with a card open it only closes the card.
                if (stato.scheda == null) {
                    // Closing the archive: the key is left to the caller
                    applicazione.archivioStato = null
                    return false
                }
                stato.scheda = null
                Ordine.`PaginaArchivio$ridisegna`(state)
            }
        }
        // Channel up and down are consumed with no effect.
        KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
        }
        // Up and down move within the active zone even while a card is open.
        KeyEvent.KEYCODE_DPAD_UP -> {
            if (premuto) {
                when (stato.zona) {
                    ArchivioStato.Zona.CATEGORIE ->
                        stato.indiceCategoria = (stato.indiceCategoria - 1).coerceAtLeast(0)
                    ArchivioStato.Zona.CANALI ->
                        stato.indiceLista = (stato.indiceLista - 1).coerceAtLeast(0)
                    ArchivioStato.Zona.REGISTRAZIONI ->
                        stato.indiceRegistrazione = (stato.indiceRegistrazione - 1).coerceAtLeast(0)
                }
                Ordine.`PaginaArchivio$ridisegna`(state)
            }
        }
        // Clamped to the last item, and an empty list gives 0. For example, with three channels
        // and index 2, the new index 3 is clamped back to 2.
        KeyEvent.KEYCODE_DPAD_DOWN -> {
            if (premuto) {
                when (stato.zona) {
                    ArchivioStato.Zona.CATEGORIE ->
                        stato.indiceCategoria = (stato.indiceCategoria + 1)
                            .coerceAtMost((stato.categorie.size - 1).coerceAtLeast(0))
                    ArchivioStato.Zona.CANALI ->
                        stato.indiceLista = (stato.indiceLista + 1)
                            .coerceAtMost((stato.lista.size - 1).coerceAtLeast(0))
                    ArchivioStato.Zona.REGISTRAZIONI ->
                        stato.indiceRegistrazione = (stato.indiceRegistrazione + 1)
                            .coerceAtMost((stato.registrazioni.size - 1).coerceAtLeast(0))
                }
                Ordine.`PaginaArchivio$ridisegna`(state)
            }
        }
        // Left and right change zone only when no card is open.
        KeyEvent.KEYCODE_DPAD_LEFT -> {
            if (premuto) {
                if (stato.scheda == null) {
                    when (stato.zona) {
                        ArchivioStato.Zona.CATEGORIE -> {
                        }
                        ArchivioStato.Zona.CANALI -> {
                            stato.zona = ArchivioStato.Zona.CATEGORIE
                            // Returning to categories reselects the active category, or the first
                            // one when it is not in the list.
                            val indice = stato.categorie.indexOfFirst { it.id == stato.categoriaAttiva }
                            stato.indiceCategoria = indice.coerceAtLeast(0)
                        }
                        // indiceLista is kept, so the same channel stays selected.
                        ArchivioStato.Zona.REGISTRAZIONI -> stato.zona = ArchivioStato.Zona.CANALI
                    }
                }
                Ordine.`PaginaArchivio$ridisegna`(state)
            }
        }
        KeyEvent.KEYCODE_DPAD_RIGHT -> {
            if (premuto) {
                if (stato.scheda == null) {
                    when (stato.zona) {
                        ArchivioStato.Zona.CATEGORIE -> {
                            // Focus moves right only when the next column has items, so it never
                            // lands on an empty column.
                            if (stato.lista.isNotEmpty()) {
                                stato.zona = ArchivioStato.Zona.CANALI
                            }
                        }
                        ArchivioStato.Zona.CANALI -> {
                            if (stato.registrazioni.isNotEmpty()) {
                                stato.zona = ArchivioStato.Zona.REGISTRAZIONI
                            }
                        }
                        ArchivioStato.Zona.REGISTRAZIONI -> {
                        }
                    }
                }
                Ordine.`PaginaArchivio$ridisegna`(state)
            }
        }
        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
            if (premuto) {
                // Logged on every key-down, repeats included, for example "OK in CANALI scheda".
                applicazione.azione(
                    "archivio",
                    "OK in " + stato.zona.name + (if (stato.scheda != null) " scheda" else "")
                )
                // Holding the key acts once, because only the first press, with repeatCount 0,
                // goes on.
                if (event.repeatCount <= 0) {
                    val scheda = stato.scheda
                    // With a card open, the card's action runs for the open channel; if no channel
                    // is open nothing happens.
                    if (scheda != null) {
                        val canaleAperto = stato.canaleAperto
                        if (canaleAperto != null) {
                            stato.conPinArchivio(
                                canaleAperto.categoryId,
                                { ArchivioStatoLambda7(stato, scheda, canaleAperto, 0)() }
                            )
                        }
                    } else {
                        // Without a card, the item at the zone's index is opened behind the pin
                        // check, and an out-of-range index does nothing.
                        when (stato.zona) {
                            ArchivioStato.Zona.CATEGORIE -> {
                                val categoria = stato.categorie.getOrNull(stato.indiceCategoria)
                                if (categoria != null) {
                                    stato.conPinArchivio(
                                        categoria.id,
                                        { UiKtLambda42(stato, 7, categoria)() }
                                    )
                                }
                            }
                            ArchivioStato.Zona.CANALI -> {
                                val canale = stato.lista.getOrNull(stato.indiceLista)
                                if (canale != null) {
                                    stato.conPinArchivio(
                                        canale.categoryId,
                                        { UiKtLambda42(stato, 8, canale)() }
                                    )
                                }
                            }
                            ArchivioStato.Zona.REGISTRAZIONI -> {
                                stato.conPinArchivio(
                                    stato.canaleAperto?.categoryId,
                                    { ArchivioStatoLambda10(stato, 0)() }
                                )
                            }
                        }
                    }
                }
            }
            // This redraw runs for these keys on both key-down and key-up.
            Ordine.`PaginaArchivio$ridisegna`(state)
        }
        else -> return false
    }
    return true
}
