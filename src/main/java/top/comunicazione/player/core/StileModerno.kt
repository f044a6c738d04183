/*
 * Keeps a Compose-observable modern-style flag, read once from memory at construction; setting
 * acceso changes only this state and never writes back to memoria.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

/**
 * Lo stile moderno è acceso quando in memoria "stile_moderno" vale "1".
 */
class StileModerno(memoria: KeyValueStore) {
    /**
     * neverEqualPolicy notifies readers on every assignment, even when the same value is set
     * again.
     */
    private var accesoState by mutableStateOf(memoria.get("stile_moderno") == "1", neverEqualPolicy())

    var acceso: Boolean get() = accesoState
        set(valore) { accesoState = valore }

    companion object {
        val VERTICALI_A4 = setOf(
            Pagina.IMPOSTAZIONI,
            Pagina.CATEGORIE,
            Pagina.CODICE,
            Pagina.PIN_PROFILO,
            Pagina.COLLEGA,
        )
    }
}
