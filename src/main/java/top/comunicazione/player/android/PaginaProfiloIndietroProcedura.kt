/*
 * Turns paginaProfiloIndietroProcedura into a () -> Unit. The procedure, application, grid flag
 * and draft are all captured at construction, so a caller holding only a plain callback can
 * trigger the back step later.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GestioneProfili
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.ProceduraProfilo

internal class PaginaProfiloIndietroProcedura(
    private val np: ProceduraProfilo,
    private val app: Applicazione,
    private val griglia: MutableState<Boolean>,
    private val bozza: MutableState<GestioneProfili.Bozza>,
) : () -> Unit {
    /**
     * Each invocation forwards np, app, griglia and bozza unchanged to
     * paginaProfiloIndietroProcedura.
     */
    override fun invoke() {
        Ordine.paginaProfiloIndietroProcedura(np, app, griglia, bozza)
    }
}
