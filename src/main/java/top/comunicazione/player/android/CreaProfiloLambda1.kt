/*
 * Captures the inputs of CreaProfilo so the screen can be composed later; invoking it forwards all
 * fourteen values unchanged and holds no state of its own.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloLambda1(
    private val applicazione: Applicazione,
    private val flag: Boolean,
    private val profilo: ProceduraProfilo,
    private val nome: String,
    private val testo: String,
    private val flagDue: Boolean,
    private val passo: Int,
    private val onPasso: (Int, Int) -> Unit,
    private val onSalva: (String) -> Unit,
    private val onAnnulla: () -> Unit,
    private val onAvanti: (Int) -> Unit,
    private val onIndietro: (Boolean) -> Unit,
    private val onChiudi: () -> Unit,
    private val flagTre: Boolean
) {
    @Composable
    operator fun invoke() {
        // Arguments are positional; nome/testo and the three Boolean flags share types, so
        // swapping them would still compile.
        CreaProfilo(
            applicazione,
            flag,
            profilo,
            nome,
            testo,
            flagDue,
            passo,
            onPasso,
            onSalva,
            onAnnulla,
            onAvanti,
            onIndietro,
            onChiudi,
            flagTre,
        )
    }
}
