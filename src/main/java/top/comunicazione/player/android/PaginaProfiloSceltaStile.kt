/*
 * Handles a style choice in the profile procedure as an Int callback. The choice is recorded in
 * np. If the procedure then allows it, profile creation starts with the same draft, saved-state
 * and flag states that the save path uses.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GestioneProfili
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.ProceduraProfilo

internal class PaginaProfiloSceltaStile(
    private val np: ProceduraProfilo,
    private val inCorso: MutableState<Boolean>,
    private val avvisoBambino: MutableState<Boolean>,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val scope: CoroutineScope,
    private val app: Applicazione,
    private val m: Applicazione.ModificaProfilo,
    private val stileDopo: MutableState<Boolean?>,
    private val salvata: MutableState<GestioneProfili.Bozza>,
    private val pinCambiato: MutableState<Boolean>,
    private val ambitoCambiato: MutableState<Boolean>,
    private val crea: ProceduraProfilo,
    private val stileAcceso: MutableState<Boolean>,
) : (Int) -> Unit {
    override fun invoke(jumpTo: Int) {
        // Choices are ignored while inCorso or avvisoBambino is true. For example, a selection
        // made while a save is running does nothing.
        if (!inCorso.value && !avvisoBambino.value) {
            // scegli runs before prosegui, so the continue check is made after the new choice is
            // recorded.
            np.scegli(jumpTo)
            // Creation receives null and the text "profilo" as its last two arguments.
            if (np.prosegui()) Ordine.paginaProfiloCreaProfilo(
                np,
                inCorso,
                bozza,
                scope,
                app,
                m,
                stileDopo,
                salvata,
                pinCambiato,
                ambitoCambiato,
                crea,
                avvisoBambino,
                stileAcceso,
                null,
                "profilo"
            )
        }
    }
}
