/*
 * Binds a target and a value into a no-argument action. classId decides how both are cast and
 * used. Most variants pass the value to a one-argument callback, while variant 3 writes into a map
 * instead. A target or value of the wrong type throws ClassCastException only when the action
 * runs, not when it is built.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.ProfiliListe
import top.comunicazione.player.core.Registrazione
import top.comunicazione.player.core.RigheHome

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtListaCorrelatiAzione(
    private val suTap: Any,
    private val classId: Int,
    private val c: Any
) : Function0<Any> {

    /**
     * The action always returns Unit, whichever branch runs.
     */
    override fun invoke(): Any {
        when (classId) {
            0 -> {
                (suTap as Function1<Any?, Unit>).invoke(c as Correlati.Correlato)
            }
            1 -> {
                (suTap as Function1<Any?, Unit>).invoke(c as Categorie.Riga)
            }
            2 -> {
                (suTap as Function1<Any?, Unit>).invoke(c as Registrazione)
            }
            3 -> {
                // Segna la riga come aperta
                (suTap as MutableMap<Any?, Any?>).put((c as RigheHome.Riga).id, true)
            }
            else -> {
                (suTap as Function1<Any?, Unit>).invoke(c as ProfiliListe.Voce)
            }
        }
        return Unit
    }
}
