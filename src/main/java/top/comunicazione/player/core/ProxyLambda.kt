/*
 * Bundles several one-argument function bodies into one class: classId chooses the body, and the
 * captured Long is compared with, or copied into, the argument.
 */
package top.comunicazione.player.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsConfiguration
import top.comunicazione.player.android.PillolaPiena

/** Lambde condivise: [classId] sceglie il corpo, [value] e' il valore catturato. */
class ProxyLambda(private val value: Long, private val classId: Int) : (Any?) -> Any? {
    /**
     * Each branch casts p1, so an argument of the wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (classId) {
        // For example, value 100 and p1 70 give true.
        0 -> (value - (p1 as Long)) >= 30L
        1 -> {
                val configuration = p1 as SemanticsConfiguration
                configuration.set(PillolaPiena, Color(value.toULong()).alpha > 0.0f)
                Unit
            }
        2 -> {
                val t = p1 as Long
                (value - t) > 90_000L
            }
        // A null chiusoA gives false.
        3 -> (p1 as ConnessioniStato.Flusso).chiusoA?.let { value - it >= p1.finestraMs } ?: false
        4 -> (p1 as DashRete.Biscotti.Uno).scadeA?.let { it <= value } ?: false
        6 -> (p1 as Scaricato).copy(occupataDa = value, attese = 0)
        // Any other classId falls to the else branch, which keeps attese and tentativi.
        7 -> (p1 as Scaricato).copy(occupataDa = value, attese = 0, tentativi = 0)
        else -> (p1 as Scaricato).copy(occupataDa = value)
    }
}
