package top.comunicazione.player.core

import kotlin.math.abs

/**
 * Le righe "del server" che si possono aprire tutte intere in griglia.
 */
abstract class RigheIntere {
    companion object {
        /** Tutte le righe sfogliabili nel configuratore. */
        val TUTTE: List<String> = listOf("r-aggiunti", "r-stagioni", "r-preferiti")

        /**
         * I parametri della riga verso il server.
         * [null] = serve il nome utente, e non c'e'.
         */
        fun parametri(id: String, utente: String?, top: Int?): String? {
            // Other rows need no parameters: they get "", while null is kept for a missing user.
            if (id != "r-preferiti") return ""
            if (utente.isNullOrEmpty()) return null
            // A page outside 1..5, or null, adds no p parameter.
            val pagina = if (top != null && top in 1..5) "&p=$top" else ""
            return "&u=${Xui.encodeURIComponent(utente)}$pagina"
        }

        /**
         * Questa riga non si salva nella cache-server.
         */
        fun senzaMemoria(id: String): Boolean = id == "r-preferiti"

        /**
         * L'id di una riga della Home verso il server; [null] per le righe
         * che non ne hanno uno.
         */
        fun idDi(tipo: RigheHome.Tipo): String? = when (tipo) {
            RigheHome.Tipo.AGGIUNTI -> "r-aggiunti"
            RigheHome.Tipo.NUOVE_STAGIONI -> "r-stagioni"
            RigheHome.Tipo.PREFERITI -> "r-preferiti"
            else -> null
        }

        /** I punti nel numero, come sugli schermi: "1.234". */
        fun migliaia(i: Int): String {
            // Widening to Long first keeps abs of Int.MIN_VALUE from overflowing.
            val cifre = abs(i.toLong()).toString()
            val punti = StringBuilder()
            cifre.forEachIndexed { posto, c ->
                if (posto > 0 && (cifre.length - posto) % 3 == 0) punti.append('.')
                punti.append(c)
            }
            return (if (i < 0) "-" else "") + punti
        }

        /**
         * "1 nuovo titolo" / "1.234 nuovi titoli": il singolare se [n] e' 1,
         * altrimenti il plurale con {n} sostituito.
         */
        fun titoli(n: Int, singolare: String, plurale: String): String =
            if (n == 1) singolare else plurale.replace("{n}", migliaia(n))
    }
}
