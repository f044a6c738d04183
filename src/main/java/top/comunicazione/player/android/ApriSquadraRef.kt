/*
 * Wraps apriSquadra as a function object that takes only a row and an index, holding the page's
 * other four values from construction. Invoking it calls the private companion's chiama, which
 * hands all six values on to apriSquadra and returns nothing.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Squadre

/**
 * Riferimento a [apriSquadra] con i valori della pagina gia' fissati: riceve la riga e l'indice.
 */
internal class ApriSquadraRef(
    fondale: MutableState<Fondale?>, squadraSegnaposto: MutableState<Squadre.Squadra?>, app: Applicazione, touch: Boolean
) : (RigheHome.Riga, Int) -> Unit {
    /**
     * app and touch stay fixed for the instance; the MutableState holders are kept by reference,
     * so values written to them later are still seen.
     */
    private val app = app
    private val touch = touch
    private val fondale = fondale
    private val squadraSegnaposto = squadraSegnaposto
    override fun invoke(riga: RigheHome.Riga, indice: Int) {
        return top.comunicazione.player.android.ApriSquadraRef.chiama(
            app, touch, fondale, squadraSegnaposto, riga, indice
        )
    }

    private companion object {
        fun chiama(
            app: Applicazione,
            touch: Boolean,
            fondale: MutableState<Fondale?>,
            squadraSegnaposto: MutableState<Squadre.Squadra?>,
            riga: RigheHome.Riga,
            indice: Int
        ) {
            return top.comunicazione.player.android.apriSquadra(
                app, touch, fondale, squadraSegnaposto, riga, indice
            )
        }
    }
}
