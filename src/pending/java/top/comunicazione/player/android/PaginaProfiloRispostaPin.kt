package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.ProceduraProfilo

/**
 * Boolean callback that forwards every answer unchanged to PaginaProfilo$rispostaPin, together
 * with all captured states.
 */
internal class PaginaProfiloRispostaPin(
    private val np: ProceduraProfilo,
    private val app: Applicazione,
    private val inCorso: MutableState<Boolean>,
    private val avvisoBambino: MutableState<Boolean>,
    private val m: Applicazione.ModificaProfilo,
    private val bozza: MutableState<*>,
    private val scope: CoroutineScope,
    private val stileDopo: MutableState<*>,
    private val salvata: MutableState<*>,
    private val pinCambiato: MutableState<*>,
    private val ambitoCambiato: MutableState<*>,
    private val crea: ProceduraProfilo,
    private val stileAcceso: MutableState<*>,
    private val nuovoPinPer: MutableState<*>,
) : (Boolean) -> Unit {
    /**
     * Unlike the style choice, there is no inCorso or avvisoBambino check here, so those states
     * are only passed along.
     */
    override fun invoke(value: Boolean) {
        Ordine.`PaginaProfilo$rispostaPin`(
            np,
            app,
            inCorso,
            avvisoBambino,
            m,
            bozza,
            scope,
            stileDopo,
            salvata,
            pinCambiato,
            ambitoCambiato,
            crea,
            stileAcceso,
            nuovoPinPer,
            value
        )
    }
}
