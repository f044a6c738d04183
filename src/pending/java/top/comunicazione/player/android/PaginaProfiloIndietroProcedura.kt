package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.ProceduraProfilo

internal class PaginaProfiloIndietroProcedura(
    private val np: ProceduraProfilo,
    private val app: Applicazione,
    private val griglia: MutableState<*>,
    private val bozza: MutableState<*>,
) : () -> Unit {
    /**
     * Each invocation forwards np, app, griglia and bozza unchanged to
     * PaginaProfilo$indietroProcedura.
     */
    override fun invoke() {
        Ordine.`PaginaProfilo$indietroProcedura`(np, app, griglia, bozza)
    }
}
