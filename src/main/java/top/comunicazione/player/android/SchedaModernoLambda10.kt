/*
 * A composable function object that, when invoked, renders SchedaModernoCorpo from the
 * applicazione, activity, titolo, flag, stato and sopra values it captured at construction, so a
 * caller can hold the call and replay it later with the same values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo

/**
 * Reruns SchedaModernoCorpo with the captured arguments.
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
) {

    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                // Every classId runs the same call.
                SchedaModernoCorpo(
                    applicazione,
                    activity,
                    titolo,
                    flag,
                    stato,
                    sopra,
                )
            }
            else -> {
                // The arguments are positional, so they must stay in SchedaModernoCorpo's
                // parameter order. That order is the constructor order without changed and
                // classId.
                SchedaModernoCorpo(
                    applicazione,
                    activity,
                    titolo,
                    flag,
                    stato,
                    sopra,
                )
            }
        }
    }
}
