package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.PassiAVideo
import top.comunicazione.player.core.Squadre

/** Lo stato della navigazione dei campionati. Le tre zone: il [MENU] delle
 *  sezioni, la [GRIGLIA] delle squadre e il [TASTO]. */
class CampionatiStato {
    /**
     * zona uses a never-equal policy, so assigning the same zone again still notifies its readers.
     */
    enum class Zona { MENU, GRIGLIA, TASTO }
    val passi = PassiAVideo()
    /** La sezione (campionato) selezionata. */
    var sezione by mutableIntStateOf(0)
    /** La squadra selezionata nella [sezione]. */
    var indice by mutableIntStateOf(0)
    /** Il numero di voci. */
    var nVoci = 0
    /** La voce selezionata del menu. */
    var voceMenu by mutableIntStateOf(0)
    /** Le squadre, una lista per sezione. */
    var squadre: List<List<Squadre.Squadra>> = emptyList()
    var mosse by mutableIntStateOf(0)
    /** Quante squadre per riga della griglia. */
    var perRiga by mutableIntStateOf(1)
    /** La zona attiva. */
    var zona by mutableStateOf(Zona.GRIGLIA, neverEqualPolicy())
    var entrato = false
    /** Una posizione: sezione e indice della squadra. */
    data class Esito(val sezione: Int, val indice: Int)

    /** Il numero di squadre nella sezione data, 0 se non c'è. */
    fun n(sezione: Int = this.sezione): Int =
        squadre.getOrNull(sezione)?.size ?: 0

    /**
     * Id e nome dell'ultima squadra segnata; null finché non se ne segna una.
     */
    var idFuoco: String? = null
    var nomeFuoco: String? = null

    /** Ricorda id e nome della squadra selezionata. */
    fun segna() {
        // When sezione or indice is out of range, nothing changes and the previous id and name
        // remain.
        val g = squadre.getOrNull(sezione)?.getOrNull(indice) ?: return
        // Both fields are written together, so they always describe the same squad.
        idFuoco = g.id; nomeFuoco = g.nome
    }
}
