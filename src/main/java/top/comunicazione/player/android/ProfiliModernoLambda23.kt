/*
 * Captures the arguments for EditorOrizzontale so the call can be made later as a parameterless
 * composable with the same values.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

internal class ProfiliModernoLambda23(
    private val applicazione: Applicazione,
    private val testo: String,
    private val testoSecondario: String,
    private val elenco: ArrayList<VoceEditor>,
    private val attivo: Boolean,
    private val spessore: Float,
) {
    /**
     * Forwards every captured value to EditorOrizzontale.
     */
    @Composable
    operator fun invoke() {
        EditorOrizzontale(applicazione, testo, testoSecondario, elenco, attivo, spessore)
    }
}
