package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo

/**
 * Restart lambda: reruns SchedaModernoCorpo with the captured arguments whenever the composer
 * invokes it. The incoming bits are ignored.
 */
internal class SchedaModernoLambda10(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    private val titolo: Titolo,
    private val flag: Boolean,
    private val stato: SchedaModernoStato,
    private val sopra: SchedaSopra?,
    private val changed: Int,
    private val classId: Int
) : (ComposerImpl, Int) -> Unit {
    
    override fun invoke(composer: ComposerImpl, bits: Int) {
        when (classId) {
            0 -> {
                // Bit 0 is set on the captured changed flags before they go through
                // updateChangedFlags. Every classId runs the same call.
                SchedaModernoCorpo(
                    applicazione,
                    activity,
                    titolo,
                    flag,
                    stato,
                    sopra,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }
            else -> {
                SchedaModernoCorpo(
                    applicazione,
                    activity,
                    titolo,
                    flag,
                    stato,
                    sopra,
                    composer,
                    updateChangedFlags(changed or 1)
                )
            }
        }
    }
}
