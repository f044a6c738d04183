/*
 * Clears applicazione.modificaProfilo, then navigates to Pagina.PROFILI passing false, and returns
 * Unit.
 */
package top.comunicazione.player.android

import androidx.activity.OnBackPressedDispatcher
import top.comunicazione.player.core.Pagina

internal class ProfiliModernoLambda21(private val applicazione: Applicazione, private val dispatcher: OnBackPressedDispatcher?, private val classId: Int) : Function0<Any?> {
    override fun invoke(): Any {
        // Cleared before navigating, so the profile page opens with no profile under edit.
        applicazione.modificaProfilo = null
        applicazione.navigazione.vai(Pagina.PROFILI, false)
        return Unit
    }
}
