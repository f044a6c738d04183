package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

/**
 * Callback a un argomento, scelti da `kind`: 0 e 1 chiudono [aperto] se ricevono `true`
 * e poi ridisegnano (Xxx e PaginaLive); 2 imposta [valore] all'intero ricevuto e chiude [aperto].
 */
class PaginaXxxCallback(
    private val aperto: MutableState<Boolean>,
    private val valore: MutableIntState,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * This constructor always yields kind 2; its parameters come in the opposite order to the
     * primary constructor.
     */
    constructor(
        state: MutableIntState,
        state1: MutableState<Boolean>
    ) : this(state1, state, 2)

    override fun invoke(u: Any?) {
        when (kind) {
            0 -> {
                // The redraw runs even when u is false; a null or non-Boolean u throws.
                if (u as Boolean) Ordine.XxxsetAperto(aperto, false)
                Ordine.Xxxridisegna(valore)
            }

            1 -> {
                if (u as Boolean) aperto.value = false
                paginaLiveRidisegna(valore)
            }

            else -> {
                // The chosen value is stored before the dialog closes.
                val v = u as Int
                valore.intValue = v
                aperto.value = false
            }
        }
    }
}
