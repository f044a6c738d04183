/*
 * Wraps the profile page's forward step as a no-argument function object, so the stored procedure,
 * keyboard controller, focus manager, draft and grid state travel together until invoked.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.ProceduraProfilo

internal class AvantiProfilo(private val np: ProceduraProfilo, private val tastieraSistema: SoftwareKeyboardController?, private val fuocoManager: FocusManager, private val bozza: MutableState<GestioneProfili.Bozza>, private val griglia: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Each call forwards the same captured references to Ordine.paginaProfiloAvanti.
        Ordine.paginaProfiloAvanti(np, tastieraSistema, fuocoManager, bozza, griglia)
    }
}
