package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.Elenco

class XxxFilmStato {
    /**
     * All four values start null and use a never-equal policy. Every write, even of the same
     * value, notifies readers and triggers recomposition.
     */
    var elenco: Elenco? by mutableStateOf(null, neverEqualPolicy())
    /** L'id della categoria che si sta caricando, di quella che non si è caricata, di quella da aprire subito. */
    var caricando: String? by mutableStateOf(null, neverEqualPolicy())
    var errore: String? by mutableStateOf(null, neverEqualPolicy())
    var subito: String? by mutableStateOf(null, neverEqualPolicy())
}
