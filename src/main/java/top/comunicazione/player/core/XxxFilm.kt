package top.comunicazione.player.core

import java.util.regex.Pattern

object XxxFilm {
    /** Una tessera del muro: indice, offset e larghezza. */
    data class Tessera(val indice: Int, val offset: Int, val larghezza: Int)
    /** Colori ARGB delle tessere. */
    val TAVOLOZZA = listOf(0xFF7B1F2BL, 0xFF1F3B7BL, 0xFF1F6B3BL,
        0xFF6B2F7BL, 0xFF7B4F1FL, 0xFF1F6B6BL, 0xFF5B1F7BL,
        0xFF7B1F5BL, 0xFF2F5B1FL, 0xFF1F4F7BL, 0xFF7B3F1FL, 0xFF3F1F7BL)

    /** L’iniziale maiuscola del nome, saltando i marcatori xxx/18+ iniziali.
     *  Lettera o cifra, altrimenti X. */
    fun inizialeDi(nome: String): String {
        /**
         * Only one leading marker is removed: "xxx - 18+ Film" becomes "18+ Film", so the initial
         * is "1".
         */
        val toglie = Pattern.compile(
            "^(xxx|18\\+)[\\s:\\-|]*", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val s = toglie.matcher(nome.trim()).replaceAll("").trim()
        /**
         * Falls back to the raw name, so "XXX: !!" still gives "X".
         */
        val iniziale = s.firstOrNull { it.isLetterOrDigit() } ?: nome.firstOrNull { it.isLetterOrDigit() } ?: 'X'
        return iniziale.uppercaseChar().toString()
    }
}
