package top.comunicazione.player.core

/**
 * Liste per profilo.
 */
class ProfiliListe {
    /** Una voce dell'elenco liste. [codice] = fila * 10 + numero del profilo, 0 senza profilo. */
    data class Voce(val fila: Int, val profilo: Profilo?, val nomeLista: String?) {
        /**
         * For fila 3 and profile 2 the code is 32. Codes stay distinct only while n is 0..9.
         */
        val codice: Int get() = profilo?.let { fila * 10 + it.n } ?: 0
    }
}
