/*
 * Packs several callbacks into one type keyed by classId. The two-argument invoke drives the
 * on-screen keyboard, and the composable no-argument invoke recomposes one of several widgets from
 * the three stored slots. Each typed constructor fixes classId and fills primo, secondo and terzo
 * in the order its branch later casts them. The general constructor accepts any classId and any
 * slot contents, so the caller must match the types to that branch or the casts throw.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.TastieraStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

// One class shared by several two-argument lambdas; classId selects the body.
class FocusUiKtLambda31 : (Any?, Any?) -> Any? {
    /**
     * 1 selects the keyboard body; 0 and 2 through 6 select named widgets; any other value,
     * including 7, draws ImmagineRitagliata.
     */
    @JvmField
    val classId: Int

    /**
     * The meaning of each slot depends on classId: the cast in the matching branch tells what it
     * must hold.
     */
    @JvmField
    val primo: Any?

    @JvmField
    val secondo: Any?

    @JvmField
    val terzo: Any?

    @JvmField
    val flags: Int

    /**
     * General form where the caller chooses classId; terzo is always a function here.
     */
    constructor(flags: Int, classId: Int, primo: Any?, secondo: Any?, terzo: Function<*>) {
        this.classId = classId
        this.primo = primo
        this.secondo = secondo
        this.terzo = terzo
        this.flags = flags
    }

    /**
     * Sets classId 7, which reaches the else branch; posterUrl goes to the first argument of
     * ImmagineRitagliata, then the parameters named primo and secondo follow.
     */
    constructor(flags: Int, posterUrl: String, primo: String, secondo: String) {
        this.classId = 7
        this.primo = posterUrl
        this.secondo = primo
        this.terzo = secondo
        this.flags = flags
    }

    /**
     * For the keyboard, flags is the maximum text length applied after every key press.
     */
    constructor(
        tastiera: TastieraStato,
        state: MutableState<String>,
        flags: Int,
        onValueChanged: (String) -> Unit
    ) {
        this.classId = 1
        this.primo = tastiera
        this.secondo = state
        this.flags = flags
        this.terzo = onValueChanged
    }

    /**
     * Stores titolo in primo and tipo in secondo; branch 5 reads secondo first, so
     * EtichettaLocandina gets tipo before titolo.
     */
    constructor(tipo: Vetrine.Etichette.Tipo, titolo: String, modificatore: Modifier, flags: Int) {
        this.classId = 5
        this.secondo = tipo
        this.primo = titolo
        this.terzo = modificatore
        this.flags = flags
    }

    /** The keyboard body (classId 1): taps a key of the on-screen keyboard. */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?): Any? =
        when (this.classId) {
            1 -> {
                val riga = p1 as Int
                val colonna = p2 as Int
                val tastiera = primo as TastieraStato
                // The key is registered before applica runs, so applica already sees the key that
                // was just pressed.
                tastiera.tocca(riga, colonna)
                val state = secondo as MutableState<String>
                // take(flags) truncates the result: with flags 4, "12345" becomes "1234", and a
                // negative flags makes take throw IllegalArgumentException.
                state.value = tastiera.applica(state.value).take(flags)
                val testo = state.value
                (terzo as (String) -> Unit).invoke(testo)
                Unit
            }
            else -> Unit
        }

    /** The restart bodies (every classId but 1). */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // classId 1 has no case here, so it falls to the else branch and would cast the keyboard
        // slots to String.
        when (this.classId) {
            0 -> {
                PopupFuocoNo(
                    primo as String,
                    secondo as () -> Unit,
                    terzo as () -> Unit,
                )
            }
            2 -> {
                DomandaPinAmbito(
                    primo as String,
                    secondo as () -> Unit,
                    terzo as (String) -> Unit,
                )
            }
            3 -> {
                ImpostaPinConAmbito(
                    primo as MainActivity,
                    secondo as () -> Unit,
                    terzo as (String, String) -> Unit,
                )
            }
            4 -> {
                Ordine.ImpostaPin(
                    primo as MainActivity,
                    secondo as () -> Unit,
                    terzo as (String) -> Unit,
                )
            }
            5 -> {
                EtichettaLocandina(
                    secondo as Vetrine.Etichette.Tipo,
                    primo as String,
                    terzo as Modifier,
                )
            }
            6 -> {
                ListaCorrelati(
                    primo as List<Correlati.Correlato>,
                    secondo as LazyListState,
                    terzo as (Titolo) -> Unit,
                )
            }
            else -> {
                // Reached by the poster constructor (classId 7) and by any classId without its own
                // case.
                ImmagineRitagliata(
                    primo as String,
                    secondo as String,
                    terzo as String,
                )
            }
        }
    }
}
