/*
 * Keeps a raw title list and a sort mode as Compose state, and exposes the sorted result through
 * titoli. Reading titoli reads grezzi and fisso, and reads ordine only when fisso is false, so
 * readers are invalidated when those values change. The sorted list is cached in calcolati
 * together with the list and mode it came from.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VodSuccessivoComparator

/**
 * I titoli nell'ordine scelto. Il risultato è memoizzato per (dati, ordine):
 * il riordino si rifà solo quando cambia uno dei due.
 */
class TitoliOrdinati(ordineIniziale: Int) {
    /**
     * Under neverEqualPolicy every assignment counts as a change, even when the new list is equal
     * to the old one.
     */
    var grezzi by mutableStateOf<List<Titolo>>(emptyList(), neverEqualPolicy())

    var ordine by mutableIntStateOf(ordineIniziale)

    var fisso by mutableStateOf(false, neverEqualPolicy())

    /**
     * Holds the source list, the effective mode and the sorted result; it is null until titoli is
     * first read.
     */
    var calcolati: Triple<List<Titolo>, Int, List<Titolo>>?

    val titoli: List<Titolo>
        get() {
            val grezzi = this.grezzi
            // Con l'ordine fisso i titoli restano come arrivano
            val ordine = if (fisso) 0 else this.ordine
            var corrente = calcolati
            // Compares the list by identity. Example: with the same list object and ordine
            // changing from 1 to 2, the mode test fails and the list is re-sorted. A new list with
            // equal contents is also re-sorted.
            if (corrente == null || corrente.first !== grezzi || corrente.second != ordine) {
                var calcolato: List<Titolo>
                // Mode 1 sorts names ascending and mode 2 sorts them descending, both ignoring
                // case (comparator cases 0 and 4).
                if (ordine == 1) {
                    calcolato = grezzi
                        .sortedWith(
                            TitoliOrdinatiSpecial(0),
                        )
                } else if (ordine == 2) {
                    calcolato = grezzi
                        .sortedWith(
                            TitoliOrdinatiSpecial(4),
                        )
                } else {
                    // Mode 3 uses the core comparators. Any other value, including the 0 forced by
                    // fisso, keeps the raw order.
                    if (ordine == 3) {
                        calcolato = grezzi
                            .sortedWith(
                                VodSuccessivoComparator(3),
                            )
                    } else {
                        calcolato = grezzi
                    }
                }
                // Stores the effective mode, so while fisso is on the cache is keyed on 0 and not
                // on ordine.
                corrente = Triple(grezzi, ordine, calcolato)
                this.calcolati = corrente
            }
            // In the unsorted modes this is the grezzi object itself.
            return corrente.third
        }

    init {
        calcolati = null
    }
}
