package top.comunicazione.player.android

import androidx.compose.runtime.Composable

internal class ComponiXxx(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    private val opzione: Boolean,
    private val misura: Float,
    private val changed: Int,
    private val classId: Int
) {

    /**
     * Every classId makes the same Xxx call; the incoming cambiati is not used.
     */
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> Xxx(applicazione, activity, opzione, misura)
            1 -> Xxx(applicazione, activity, opzione, misura)
            else -> Xxx(applicazione, activity, opzione, misura)
        }
    }
}
