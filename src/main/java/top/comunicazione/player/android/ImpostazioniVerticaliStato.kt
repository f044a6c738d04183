package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

/**
 * fondo is always 0.
 */
class ImpostazioniVerticaliStato {
    val fondo = 0

    /**
     * NeverEqualPolicy makes every write notify readers, even when the same list is written again.
     * Starts empty.
     */
    var pila by mutableStateOf<List<String>>(emptyList(), neverEqualPolicy())

    /** Apre la sotto-pagina [pagina] sopra quelle aperte. */
    fun apri(pagina: String) { pila = pila + pagina }

    /** Apre la sotto-pagina dell'opzione, se ne ha una. */
    fun apri(opzione: OpzioneImp) { opzione.pagina?.let { apri(it) } }
}
