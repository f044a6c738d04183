/*
 * Turns a PIN answer into a call to paginaProfiloRispostaPin. Fourteen values, including the
 * coroutine scope, both procedures, draft and saved states, the change flags and the nullable
 * new-PIN callback, are fixed when the object is built. Only the Boolean answer varies between
 * calls.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GestioneProfili
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.ProceduraProfilo

/**
 * Boolean callback that forwards every answer unchanged to paginaProfiloRispostaPin, together
 * with all captured states.
 */
internal class PaginaProfiloRispostaPin(
    private val np: ProceduraProfilo,
    private val app: Applicazione,
    private val inCorso: MutableState<Boolean>,
    private val avvisoBambino: MutableState<Boolean>,
    private val m: Applicazione.ModificaProfilo,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val scope: CoroutineScope,
    private val stileDopo: MutableState<Boolean?>,
    private val salvata: MutableState<GestioneProfili.Bozza>,
    private val pinCambiato: MutableState<Boolean>,
    private val ambitoCambiato: MutableState<Boolean>,
    private val crea: ProceduraProfilo,
    private val stileAcceso: MutableState<Boolean>,
    private val nuovoPinPer: MutableState<((String, String) -> Unit)?>,
) : (Boolean) -> Unit {
    /**
     * The answer is appended as the last argument, after the captured values in the same order as
     * the fields.
     */
    override fun invoke(value: Boolean) {
        Ordine.paginaProfiloRispostaPin(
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
