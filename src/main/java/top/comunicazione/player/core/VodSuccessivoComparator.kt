/*
 * Compares two values by the criterion chosen by tipo; each branch casts both arguments, so
 * elements of another type throw ClassCastException. Tipo 3 puts the most recently added titles
 * first, and titles with no date last.
 */
package top.comunicazione.player.core

import kotlin.comparisons.compareValues

// Comparatori per gli ordinamenti di episodi e titoli; tipo sceglie quale criterio usare

class VodSuccessivoComparator(val tipo: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (tipo) {
        0 -> compareValues((a as String).toDoubleOrNull() ?: 0.0, (b as String).toDoubleOrNull() ?: 0.0)
        1 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        2 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        3 -> compareValues((b as Titolo).aggiunto ?: Long.MIN_VALUE, (a as Titolo).aggiunto ?: Long.MIN_VALUE)
        // Reads "n" as a number (0.0 if missing or not numeric) and sorts highest first.
        4 -> compareValues(Xui.stringa((b as Map<*, *>)["n"])?.toDoubleOrNull() ?: 0.0,
            Xui.stringa((a as Map<*, *>)["n"])?.toDoubleOrNull() ?: 0.0)
        else -> compareValues(Xui.stringa((b as Map<*, *>)["n"])?.toDoubleOrNull() ?: 0.0,
            Xui.stringa((a as Map<*, *>)["n"])?.toDoubleOrNull() ?: 0.0)
    }
}
