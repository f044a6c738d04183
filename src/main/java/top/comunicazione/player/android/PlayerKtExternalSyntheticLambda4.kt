/*
 * Runs one of three privacy actions on the captured SceltaPrivacy: 0 reads provaInCorso and 1
 * toggles through commuta. Any other classId runs the optional dopoCambio callback, then sets
 * "Privacy attiva" when breve is set and privacy is in use.
 */
package top.comunicazione.player.android

// Shared lambda: classId selects which body runs on the captured privacy choice.
class PlayerKtExternalSyntheticLambda4(val privacy: SceltaPrivacy, val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val sceltaPrivacy = privacy
        return when (classId) {
            0 -> {
                val valore: Boolean = sceltaPrivacy.provaInCorso
                valore
            }
            1 -> {
                sceltaPrivacy.commuta()
                Unit
            }
            else -> {
                sceltaPrivacy.dopoCambio?.invoke()
                if (sceltaPrivacy.breve && sceltaPrivacy.app.privacy.inUso) {
                    sceltaPrivacy.setMessaggio("Privacy attiva")
                }
                Unit
            }
        }
    }
}
