package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

internal class ProfiliModernoLambda23(
    private val applicazione: Applicazione,
    private val testo: String,
    private val testoSecondario: String,
    private val elenco: ArrayList<VoceEditor>,
    private val attivo: Boolean,
    private val spessore: Float,
) : Function2<Any?, Any?, Any?> {
    /**
     * Forwards every captured value to EditorOrizzontale. p1 must be the ComposerImpl and p2 is
     * ignored.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as ComposerImpl
        val changed = updateChangedFlags(1)
        EditorOrizzontale(applicazione, testo, testoSecondario, elenco, attivo, spessore, composer, changed)
        return Unit
    }
}
