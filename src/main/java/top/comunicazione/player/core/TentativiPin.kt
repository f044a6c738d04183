package top.comunicazione.player.core

// Dopo cinque errori consecutivi i tentativi restano bloccati per trenta secondi.
class TentativiPin(private val ora: () -> Long) {
    enum class Esito { OK, ERRATO, ATTENDI }
    private var errori = 0
    private var finoA = 0L
    fun attesaMs(): Long = (finoA - ora()).coerceAtLeast(0)
    fun prova(cifre: String, accettati: List<String>): Esito {
        if (attesaMs() > 0) return Esito.ATTENDI
        // Basta che uno dei PIN accettati corrisponda.
        if (accettati.isNotEmpty() && accettati.any { Parentale.corrisponde(cifre, it) }) {
            errori = 0
            return Esito.OK
        }
        errori += 1
        if (errori >= 5) {
            // errori is reset only by a success. After the wait ends, every further error locks
            // again for 30 seconds.
            finoA = ora() + 30_000
            return Esito.ATTENDI
        }
        return Esito.ERRATO
    }
}
