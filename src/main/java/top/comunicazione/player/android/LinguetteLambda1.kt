/*
 * Runs one of three actions chosen by classId, casting the untyped slots first and second to fit
 * that branch. Branch 0 focuses a FocusRequester or calls a fallback, branch 1 fits a
 * DashboardStato to a list's size, and any other id ends a profile save.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import top.comunicazione.player.core.DashboardStato

class LinguetteLambda1(
    private val classId: Int,
    private val flag: Boolean,
    private val first: Any?,
    private val second: Any?,
) : () -> Unit {
    /**
     * Builds the classId 1 variant, with the state in first and the list in second.
     */
    constructor(stato: DashboardStato, lista: List<*>, flag: Boolean) : this(1, flag, stato, lista)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                val requester = first as FocusRequester
                if (flag) {
                    try {
                        requester.requestFocus()
                    } catch (e: Exception) {
                    }
                } else {
                    (second as () -> Unit).invoke()
                }
            }
            1 -> {
                val tessere = (second as List<*>).size
                val puntini = !flag
                val stato = first as DashboardStato
                // An empty list still counts as one tile, so the coerceIn bounds below become 0..0
                // rather than 0..-1, which would throw.
                stato.tessere = if (tessere < 1) 1 else tessere
                stato.conPuntini = puntini
                stato.conCerca = true
                stato.conPrivacy = false
                stato.indice = stato.indice.coerceIn(0, stato.tessere - 1)
                stato.origine = stato.origine.coerceIn(0, stato.tessere - 1)
                // La voce in alto deve restare tra quelle disponibili
                if (stato.alto != DashboardStato.Alto.CAMBIA_PROFILO && !stato.elementiAlto.contains(stato.alto)) {
                    stato.alto = stato.elementiAlto.last() as DashboardStato.Alto
                }
            }
            else -> {
                val sBusy = second as MutableState<Boolean>
                // The busy flag is cleared on either outcome, but only a true flag shows the
                // notice and navigates back.
                sBusy.value = false
                if (flag) {
                    suAvviso("Profilo salvato")
                    (first as Applicazione).navigazione.indietro()
                }
            }
        }
    }
}
