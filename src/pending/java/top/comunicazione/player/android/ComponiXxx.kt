package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

internal class ComponiXxx(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    private val opzione: Boolean,
    private val misura: Float,
    private val changed: Int,
    private val classId: Int
) : (ComposerImpl, Int) -> Unit {

    /**
     * Every classId makes the same Ordine.Xxx call; the incoming cambiati is not used, and the
     * flags passed on are always derived from 1.
     */
    override fun invoke(composer: ComposerImpl, cambiati: Int) {
        when (classId) {
            0 -> Ordine.Xxx(applicazione, activity, opzione, misura, composer, updateChangedFlags(1))
            1 -> Ordine.Xxx(applicazione, activity, opzione, misura, composer, updateChangedFlags(1))
            else -> Ordine.Xxx(applicazione, activity, opzione, misura, composer, updateChangedFlags(1))
        }
    }
}
