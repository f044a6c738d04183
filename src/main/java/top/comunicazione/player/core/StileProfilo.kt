/*
 * Reads the stileModerno flag from a profile's extra map. acceso gives a plain yes or no. salvato
 * also returns null when the value is neither true nor false.
 */
package top.comunicazione.player.core

import kotlin.math.abs
import kotlin.math.floor

object StileProfilo {

    val CHIAVE = ChiaviStoriche.STILE

    fun acceso(extra: Map<String, Any?>): Boolean {
        val valore = extra["stileModerno"]
        if (valore == true) return true
        // Valori numerici interi senza parte decimale, altrimenti la loro forma testuale.
        val testo = when (valore) {
            null -> null
            is String -> valore
            is Int, is Long -> valore.toString()
            is Number -> {
                val d = valore.toDouble()
                if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
            }
            is Boolean -> valore.toString()
            else -> null
        }
        // Only a Boolean true or the text "true" gets here as true; a number such as 1.0 becomes
        // "1" and gives false.
        return testo == "true"
    }

    fun salvato(extra: Map<String, Any?>): Boolean? = when {
        extra["stileModerno"] == true || Xui.stringa(extra["stileModerno"]) == "true" -> true
        extra["stileModerno"] == false || Xui.stringa(extra["stileModerno"]) == "false" -> false
        else -> null
    }
}
