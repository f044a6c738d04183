package top.comunicazione.player.android

import top.comunicazione.player.core.XxxRicerca

/**
 * A group row holds a header key and title, and each found entry keeps its index.
 */
internal object XxxRisultati {
    /**
     * Una riga della lista dei risultati: l'intestazione di un gruppo oppure
     * una voce trovata.
     */
    sealed class Riga {
        /** Intestazione di un gruppo. */
        data class Gruppo(val chiave: String, val titolo: String) : Riga()

        /** Una voce trovata, con il suo indice. */
        data class Voce(val indice: Int, val voce: XxxRicerca.Voce, val conTipo: Boolean) : Riga()
    }
}
