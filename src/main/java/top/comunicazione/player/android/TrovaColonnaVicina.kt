package top.comunicazione.player.android

import kotlin.math.abs
import top.comunicazione.player.core.PiuCercati

/**
 * Data la colonna di una riga, restituisce la colonna dell'altra riga il cui centro
 * orizzontale è più vicino; a parità di distanza vince la chiave minore.
 */
class TrovaColonnaVicina(val centri: RighePiuCercati.Centri) : (String, Int, String) -> Int? {
    override fun invoke(da: String, colonna: Int, a: String): Int? {
        // Both keys must be rows known to PiuCercati, or there is no column to map.
        if (!PiuCercati.eRiga(da) || !PiuCercati.eRiga(a)) {
            return null
        }
        val centro = centri.righe[da]?.get(colonna) ?: return null
        val altra = centri.righe[a] ?: return null
        // Example: centre 300 and other row {0:100, 1:500} are both 200 away, so 0 wins. An empty
        // row gives null.
        return altra.entries
            .minWithOrNull(compareBy<Map.Entry<Int, Float>>({ abs(it.value - centro) }, { it.key }))
            ?.key
    }
}
