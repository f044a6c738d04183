/*
 * Holds the state of an on-screen keyboard as Compose state, in a layout fixed by modo at
 * construction. riga and colonna pick the focused key, where rows 1 to righe.size are character
 * rows. The movement methods return false at an edge instead of moving, and each row change clamps
 * colonna to the new row's width. applica acts on the focused key: maiusc and simboli toggle
 * state, and any other key goes with the current text to Vod.applica.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

// Tastiera a schermo: la riga 0 contiene i comandi, le righe successive i tasti.
class TastieraStato(spaziLarghi: Boolean = false, val modo: Modo = Modo.TESTO) {
    enum class Modo { TESTO, ACCESSO, CIFRE }
    /**
     * The voice command exists only in TESTO mode. neverEqualPolicy makes each assignment notify
     * readers even when the value is unchanged.
     */
    val conVoce = mutableStateOf(spaziLarghi && modo == Modo.TESTO, policy = neverEqualPolicy())

    companion object {
        val RIGHE = listOf("abcdef", "ghijkl", "mnopqr", "stuvwx", "yz1234", "567890")
        val RIGHE_SIMBOLI = listOf(".,-_@!", "?:;/\\#", "+=*$%&", "()[]{}", "<>'\"~^", "|€£§°`")
        val RIGHE_CIFRE = listOf("123", "456", "789", "0")
    }

    val maiuscole = mutableStateOf(false, policy = neverEqualPolicy())
    val simboli = mutableStateOf(false, policy = neverEqualPolicy())
    val comandi: List<String> get() = when (modo) {
        // comandi is rebuilt on every read, so toggling conVoce changes row 0 from three to four
        // commands.
        Modo.TESTO -> listOf("spazio", "cancella", "svuota") + if (conVoce.value) listOf("voce") else emptyList()
        Modo.ACCESSO -> listOf("spazio", "cancella", "svuota", "maiusc", "simboli")
        Modo.CIFRE -> listOf("cancella", "svuota")
    }
    val righe: List<String> get() = when (modo) {
        Modo.TESTO -> RIGHE
        Modo.ACCESSO -> if (simboli.value) RIGHE_SIMBOLI else RIGHE
        Modo.CIFRE -> RIGHE_CIFRE
    }
    val riga = mutableIntStateOf(1)
    val colonna = mutableIntStateOf(0)
    fun applica(testo: String): String {
        val tasto = tastoAFuoco
        if (tasto == "maiusc") {
            maiuscole.value = !maiuscole.value
            return testo
        }
        if (tasto == "simboli") {
            simboli.value = !simboli.value
            if (riga.intValue > 0) {
                // Re-clamps focus to the layout just switched to, so riga and colonna stay inside
                // it.
                riga.intValue = riga.intValue.coerceAtMost(righe.size)
                setColonna(colonna.intValue.coerceAtMost(larghezza(riga.intValue) - 1))
            }
            return testo
        }
        // Uppercasing applies only to single-character keys, so a command such as "spazio" passes
        // through unchanged.
        val carattere = if (maiuscole.value && tasto.length == 1) tasto.uppercase() else tasto
        return Vod.applica(testo, carattere)
    }

    fun destra(): Boolean {
        if (colonna.intValue >= larghezza(riga.intValue) - 1) return false
        setColonna(colonna.intValue + 1)
        return true
    }
    fun entraDaDestra() = setColonna(larghezza(riga.intValue) - 1)
    fun entraDalBasso() {
        riga.intValue = righe.size
        setColonna(colonna.intValue.coerceAtMost(larghezza(riga.intValue) - 1))
    }

    /**
     * colonna is also clamped on read. For example, column 3 after row 0 shrinks to three commands
     * still resolves to "svuota".
     */
    val tastoAFuoco: String get() = if (riga.intValue == 0) comandi[colonna.intValue.coerceIn(0, comandi.lastIndex)] else righe[riga.intValue - 1][colonna.intValue.coerceIn(0, righe[riga.intValue - 1].lastIndex)].toString()
    fun giu(): Boolean {
        if (riga.intValue >= righe.size) return false
        riga.intValue += 1
        setColonna(colonna.intValue.coerceAtMost(larghezza(riga.intValue) - 1))
        return true
    }
    fun impostaVoce(voce: Boolean) {
        conVoce.value = voce && modo == Modo.TESTO
        // Turning voce off shortens row 0, so focus on that row is pulled back inside it.
        if (riga.intValue == 0) setColonna(colonna.intValue.coerceAtMost(comandi.lastIndex))
    }
    fun larghezza(indiceRiga: Int): Int = if (indiceRiga == 0) comandi.size else righe[indiceRiga - 1].length
    fun setColonna(nuova: Int) { colonna.intValue = nuova }
    fun sinistra(): Boolean {
        if (colonna.intValue == 0) return false
        setColonna(colonna.intValue - 1)
        return true
    }
    fun su(): Boolean {
        if (riga.intValue == 0) return false
        riga.intValue -= 1
        setColonna(colonna.intValue.coerceAtMost(larghezza(riga.intValue) - 1))
        return true
    }
    fun tocca(indiceRiga: Int, indiceColonna: Int) {
        riga.intValue = indiceRiga.coerceIn(0, righe.size)
        setColonna(indiceColonna.coerceIn(0, larghezza(riga.intValue) - 1))
    }
}
