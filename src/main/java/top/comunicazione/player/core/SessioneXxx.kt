package top.comunicazione.player.core

/** Gli sblocchi del PIN dei profili adulti, validi finché la sessione non si
 *  chiude o non si cambia lista o profilo. */
internal class SessioneXxx(lambda: () -> Long) {
    /** Le coppie di lista e profilo già sbloccate in questa sessione. */
    val sbloccati = HashSet<Pair<String, Int?>>()
    var predefinitoDetto = false
    val tentativi = TentativiPin(lambda)

    /** Serve il PIN: profilo adulto con un PIN, non ancora sbloccato per questa lista. */
    fun chiedePin(lista: String?, profilo: Profilo?, controlla: Boolean = true): Boolean {
        // With controlla false, no list or a non-adult profile, no PIN is asked.
        if (!controlla || lista == null || profilo?.adulto != true) return false
        // A null or empty PIN also asks for nothing.
        val pin = profilo.pin?.takeIf { it.isNotEmpty() } ?: return false
        return Pair(lista, profilo.n) !in sbloccati
    }

    fun chiudi() { sbloccati.clear(); predefinitoDetto = false }

    /** Entrando in un'altra lista o in un altro profilo gli sblocchi si perdono. */
    fun entraNelProfilo(nomeLista: String?, numeroProfilo: Int?, lista: String, numero: Int) {
        // The same list and profile keep the unlocks, while any difference, null included, clears
        // them.
        if (nomeLista != lista || numeroProfilo != numero) { sbloccati.clear(); predefinitoDetto = false }
    }
}
