package top.comunicazione.player.core

/**
 * La catena dei domini del brand: i portali in ordine di prova, le sorgenti della discovery
 * firmata e l'indirizzo sul drive del JSON `{"dominio": ...}` di ripiego ([posizioni]).
 */
class CatenaDomini(private val elencoPortali: List<String>, private val elencoSorgenti: List<String>, val posizioni: String?) {
    fun portali(): List<String> = elencoPortali
    fun sorgenti(): List<String> = elencoSorgenti
}
