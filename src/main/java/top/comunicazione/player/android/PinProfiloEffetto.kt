/*
 * Serves two effects over the same captured states, picked by kind. Kind 0 receives a PIN string:
 * it clears stato, logs, writes the PIN into the draft and sets pinAperto. It then saves through
 * Ordine.paginaProfiloSalva only when the draft equals its earlier value or the saved original.
 * Any other kind ignores its argument and returns a DisposableEffectResult whose dispose saves
 * only if the draft still differs from the original.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.ProceduraProfilo

internal class PinProfiloEffetto(
    private val kind: Int,
    private val stato: MutableState<Boolean>,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val scope: CoroutineScope,
    private val applicazione: Applicazione,
    private val profilo: Applicazione.ModificaProfilo,
    private val pinAperto: MutableState<Boolean>,
    private val bozzaOriginale: MutableState<GestioneProfili.Bozza>,
    private val statoA: MutableState<Boolean?>,
    private val statoB: MutableState<Boolean>,
    private val statoC: MutableState<Boolean>,
    private val procedura: ProceduraProfilo,
    private val statoD: MutableState<Boolean>,
    private val statoE: MutableState<Boolean>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val pin = p1 as String
                stato.value = false
                applicazione.azione("profili", "pin ambito ${bozza.value.n}")
                // prima is captured before the copy. If the draft already holds pin "1234" and
                // "1234" arrives, the copy equals prima and the save runs; a different PIN saves
                // only if it restores the original.
                val prima = bozza.value
                bozza.value = bozza.value.copy(pin = pin)
                pinAperto.value = true
                // Salva solo se la bozza è rimasta uguale o coincide con l'originale.
                val visibile = bozza.value == prima ||
                    bozza.value == bozzaOriginale.value
                if (visibile)
                    Ordine.paginaProfiloSalva(scope, applicazione, profilo, bozza, statoA, bozzaOriginale, statoB, pinAperto, statoC, procedura, statoD, statoE, false)
            }
            else -> {
                // The handler is built from the same captured states. Nothing is saved at this
                // point: on dispose a draft that differs from the saved one is saved.
                return object : DisposableEffectResult {
                    override fun dispose() {
                        if (bozza.value != bozzaOriginale.value) Ordine.paginaProfiloSalva(scope, applicazione, profilo, bozza, statoA, bozzaOriginale, statoB, pinAperto, statoC, procedura, statoD, statoE, false)
                    }
                }
            }
        }
        // Kind 0 ends here with Unit; only the other branch returns early, with the dispose
        // handle.
        return Unit
    }
}
