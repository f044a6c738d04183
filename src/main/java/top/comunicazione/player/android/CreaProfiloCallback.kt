/*
 * Wraps the profile creation step as a two-argument callback. It captures two ProceduraProfilo
 * instances, the scope, the app, the ModificaProfilo and nine states, and forwards all of them
 * unchanged to Ordine.paginaProfiloCreaProfilo.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.ProceduraProfilo

/** Crea il profilo dai due valori ricevuti. */
internal class CreaProfiloCallback(
    private val procedura: ProceduraProfilo,
    private val stato: MutableState<Boolean>,
    private val stato1: MutableState<GestioneProfili.Bozza>,
    private val scope: CoroutineScope,
    private val applicazione: Applicazione,
    private val profilo: Applicazione.ModificaProfilo,
    private val stato2: MutableState<Boolean?>,
    private val stato3: MutableState<GestioneProfili.Bozza>,
    private val stato4: MutableState<Boolean>,
    private val stato5: MutableState<Boolean>,
    private val procedura2: ProceduraProfilo,
    private val stato6: MutableState<Boolean>,
    private val stato7: MutableState<Boolean>,
) : (String, String) -> Unit {
    /**
     * Only imp and ambito are known at call time. They are appended after every captured value,
     * with imp first.
     */
    override fun invoke(imp: String, ambito: String) {
        Ordine.paginaProfiloCreaProfilo(
            procedura, stato, stato1, scope, applicazione, profilo, stato2, stato3,
            stato4, stato5, procedura2, stato6, stato7, imp, ambito,
        )
    }
}
