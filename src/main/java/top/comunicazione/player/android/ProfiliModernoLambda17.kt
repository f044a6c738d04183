/*
 * Runs the editor's azione for every classId and returns Unit, so all branches behave identically.
 */
package top.comunicazione.player.android

internal class ProfiliModernoLambda17(private val editor: VoceEditor, private val classId: Int) : Function0<Any?> {
    override fun invoke(): Any {
        when (classId) {
            0 -> editor.azione()
            1 -> editor.azione()
            2 -> editor.azione()
            else -> editor.azione()
        }
        return Unit
    }
}
