package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Lo stato del pannello: zona attiva, indice, ordine scelto e modale aperto.
 *
 * [mosse] sale a ogni apertura o chiusura del modale.
 */
class VisualizzaTuttoStato(
    /** Colonne della griglia. */
    val colonne: Int,
) {
    var zona: Zona by mutableStateOf(Zona.GRIGLIA)

    val passi: PassiAVideo = PassiAVideo()

    var indice: Int by mutableIntStateOf(0)

    var ordine: OrdiniPagina.Ordine by mutableStateOf(OrdiniPagina.PREDEFINITO_GENERE)

    var ordini: List<OrdiniPagina.Ordine> by mutableStateOf(OrdiniPagina.TUTTE)

    var n: Int by mutableIntStateOf(0)

    var mosse: Int by mutableIntStateOf(0)

    var pillola: Int by mutableIntStateOf(0)

    var nPillole: Int by mutableIntStateOf(0)

    /** Non null ≡ modale aperto. */
    var modale: Modale? by mutableStateOf(null)

    /** La riga col fuoco dentro il modale aperto. */
    var modaleFuoco: Int by mutableIntStateOf(0)

    /** Indici delle pillole che sono intestazioni, non sceglibili. */
    var intestazioni: Set<Int> = emptySet()

    fun apriModale(modale: Modale) {
        // Senza pillole il modale dei generi non ha niente da mostrare.
        if (modale == Modale.GENERE && nPillole == 0) return
        this.modale = modale
        mosse++
        modaleFuoco =
            if (modale == Modale.GENERE) pillola
            else ordini.indexOf(ordine).coerceAtLeast(0)
    }

    fun chiudiModale() {
        // Only a real close bumps mosse; repeated closes leave it unchanged.
        if (modale != null) {
            modale = null
            mosse++
        }
    }

    fun configuraOrdini(v: List<OrdiniPagina.Ordine>) {
        // An empty list is ignored, so ordini is never empty and the order modal always has rows.
        if (v.isNotEmpty()) ordini = v
    }

    /** La prima pillola sceglibile da [da] andando di [passo]; -1 se nessuna. */
    fun sceglibile(da: Int, passo: Int): Int {
        var i = da
        // A start outside 0 until nPillole returns -1 at once.
        while (i >= 0 && i < nPillole) {
            if (i !in intestazioni) return i
            i += passo
        }
        return -1
    }

    /** [titoli] nell'[ordine] scelto, ordinati qui (le liste che non vengono dal server). */
    fun sulPosto(titoli: List<Titolo>): List<Titolo> = when (ordine) {
        OrdiniPagina.Ordine.ULTIMI_INSERITI -> titoli.sortedByDescending { it.aggiunto ?: Long.MIN_VALUE }
        OrdiniPagina.Ordine.AZ -> titoli.sortedBy { it.nome.trim().lowercase() }
        OrdiniPagina.Ordine.PIU_RECENTI -> titoli.sortedByDescending { it.anno ?: Int.MIN_VALUE }
        OrdiniPagina.Ordine.PIU_VOTATI -> titoli.sortedByDescending { it.voto?.toDoubleOrNull() ?: -1.0 }
        else -> titoli
    }

    /**
     * The panel areas; a new VisualizzaTuttoStato starts on GRIGLIA.
     */
    enum class Zona {
        GRIGLIA,

        ORDINE,

        MENU,

        PILLOLE,
    }

    /** Il modale aperto sul pannello. */
    enum class Modale {
        /**
         * Opening it focuses the current pillola and needs nPillole above zero.
         */
        GENERE,

        ORDINE,
    }
}
