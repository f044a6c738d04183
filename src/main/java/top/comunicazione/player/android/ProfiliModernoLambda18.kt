/*
 * Treats the argument as the new switch value and calls suSiNo only when it differs from siNo;
 * every classId behaves the same.
 */
package top.comunicazione.player.android

internal class ProfiliModernoLambda18(private val editor: VoceEditor, private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any {
        val acceso = p1 as Boolean
        when (classId) {
            0 -> if (acceso != editor.siNo) editor.suSiNo?.invoke(acceso)
            1 -> if (acceso != editor.siNo) editor.suSiNo?.invoke(acceso)
            else -> if (acceso != editor.siNo) editor.suSiNo?.invoke(acceso)
        }
        return Unit
    }
}
