/*
 * Wraps one voce and a callback into a no-argument action; invoking it hands that same voce to the
 * callback, whatever classId holds.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ProfiliListe

// Passa la voce alla funzione ricevuta.
class ProfiliModernoVoceAction(
    private val function: (ProfiliListe.Voce) -> Unit,
    private val voce: ProfiliListe.Voce,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> function.invoke(voce)
            else -> function.invoke(voce)
        }
    }
}
