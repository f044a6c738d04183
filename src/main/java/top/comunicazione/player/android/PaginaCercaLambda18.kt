/*
 * Runs one of three no-argument callbacks chosen by classId, and any value other than 0 or 1 takes
 * the last branch. Each branch calls azione with a fixed pair of strings before running
 * $alTermine.
 */
package top.comunicazione.player.android

class PaginaCercaLambda18(
    private val `$applicazione`: Applicazione,
    private val `$alTermine`: () -> Unit,
    private val classId: Int
) : () -> Unit {

    override fun invoke() {
        when (classId) {
            0 -> {
                `$applicazione`.azione("ricerca", "voce")
                `$alTermine`()
            }
            1 -> {
                `$applicazione`.azione("dashboard", "tap avatar")
                `$alTermine`()
            }
            else -> {
                `$applicazione`.azione("dashboard", "tap cambia profilo")
                `$alTermine`()
            }
        }
    }
}
