package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

/**
 * Stato di navigazione della schermata Impostazioni, in due zone: il MENU
 * delle sezioni (colonna sinistra) e le VOCI della sezione scelta, dove ci si
 * muove con su/giù. Lo stato è generico:
 *  - [nSezioni] = quante sezioni mostra il menu;
 *  - [nOpzioni] / [selezionabile] = quante voci ha la sezione i e su quali ci
 *    si può fermare: anche la lunghezza dell'elenco arriva dal chiamante,
 *    nessuna sezione concreta entra qui.
 * Le voci NON selezionabili vengono saltate nel movimento su/giù.
 */
class ImpostazioniStato(
    val nSezioni: () -> Int,
    val nOpzioni: (sezione: Int) -> Int,
    val selezionabile: (sezione: Int, opzione: Int) -> Boolean,
) {
    enum class Zona { INDIETRO, SEZIONI, OPZIONI }

    /**
     * With this policy every assignment notifies readers, even when the zone does not change, so a
     * repeated tap on the menu still counts as a change.
     */
    var zona by mutableStateOf(Zona.SEZIONI, policy = neverEqualPolicy())
    var sezione by mutableIntStateOf(0)
    var opzione by mutableIntStateOf(0)

    /** Entra nella sezione corrente e si posa sulla prima voce selezionabile,
     *  sia dal menu sezioni sia dalle voci; su Indietro non fa nulla. Una
     *  sezione senza voci selezionabili lascia lo stato com'è, mai in un
     *  falso «dentro». */
    fun entra() {
        if (zona == Zona.INDIETRO) return
        // This guard is needed: with no voci, coerceIn(0, -1) below would throw because the
        // maximum is less than the minimum.
        if (nOpzioni(sezione) == 0) return
        val primo = 0.coerceIn(0, nOpzioni(sezione) - 1)
        val prima = if (selezionabile(sezione, primo)) primo
            else prossima(-1, +1) ?: return
        zona = Zona.OPZIONI
        opzione = prima
    }

    /** Prossima voce selezionabile a partire da [da] muovendosi di [passo]. */
    fun prossima(da: Int, passo: Int): Int? {
        val n = nOpzioni(sezione)
        var i = da + passo
        // The scan stops at either end of the list. Example: n = 3, da = 2, passo = +1 gives i =
        // 3, so the result is null.
        while (i in 0 until n) {
            if (selezionabile(sezione, i)) return i
            i += passo
        }
        return null
    }

    /** Tap diretto su una voce del menu sezioni: seleziona la ZONA Sezioni e
     *  la voce, così il cursore segue il dito. */
    fun tocca(indice: Int) {
        val ultima = nSezioni() - 1
        // If there are no sections, the range collapses to 0..0 instead of throwing.
        sezione = indice.coerceIn(0, if (ultima < 0) 0 else ultima)
        zona = Zona.SEZIONI
    }

    /** Porta il cursore sulla prima voce della colonna opzioni (la sezione scelta). */
    fun vaiAlDettaglio() = toccaOpzione(0)

    /** Tap diretto su una voce della colonna opzioni: la ZONA Opzioni segue
     *  (il cursore si posa lì). */
    fun toccaOpzione(indice: Int) {
        zona = Zona.OPZIONI
        val ultima = nOpzioni(sezione) - 1
        // The index is only clamped to the list. It is not checked against selezionabile.
        opzione = indice.coerceIn(0, if (ultima < 0) 0 else ultima)
    }
}
