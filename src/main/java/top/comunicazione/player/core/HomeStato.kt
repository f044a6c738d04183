package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Stato della navigazione nella Home: scheda, zona del focus, righe e colonna ricordata per riga. */
class HomeStato(inizio: Scheda) {

    /**
     * With neverEqualPolicy, assigning the same value still notifies observers.
     */
    var scheda by mutableStateOf(inizio, neverEqualPolicy())
    var zona by mutableStateOf(Zona.RIGHE, neverEqualPolicy())

    val passi = PassiAVideo()

    enum class Esito { NIENTE, VOCE_MENU, SEZIONE, PULSANTE, TRAMA, TASTO, SUGGERIMENTO, TITOLO }

    enum class Scheda { HOME, CERCA, FILM, SERIE, XXX }

    /** Voce del menu laterale. */
    enum class Voce { PROFILO, CERCA, HOME, DIRETTE, FILM, SERIE, PREFERITI, ARCHIVIO, XXX, SCARICATI, PRIVACY }

    /** Zona della schermata che ha il focus. */
    enum class Zona { MENU, SEZIONI, TRAMA, PULSANTI, TASTIERA, SUGGERIMENTI, RIGHE }

    /** Voci mostrate nel menu laterale. */
    var vociMenu: List<Voce> = VOCI_BASE

    var voce by mutableStateOf(voceDi(inizio), neverEqualPolicy())

    /** Zona in cui si era prima di entrare nel menu. */
    var zonaPrimaDelMenu = Zona.RIGHE
    var nSezioni = 0          // sezioni in testa alla scheda Home

    var nPulsanti = 0
    var pulsante by mutableIntStateOf(0)

    var sezione by mutableIntStateOf(0)

    /** La tastiera della scheda Cerca. */
    val tastiera = TastieraStato()

    var nSuggerimenti = 0
    var suggerimento by mutableIntStateOf(0)

    /** Id della riga scelta per ultima con [tocca] o [vaiARiga]. */
    var rigaId: String? = null
    var rigaAttesa: String? = null
    var scorrimento = 0
    var riga by mutableIntStateOf(0)

    /**
     * Incremented by every tocca and vaiARiga.
     */
    var mosse by mutableIntStateOf(0)

    /** Passando a un'altra riga, decide la colonna da ricordare per la riga lasciata; null la lascia com'era. */
    var colonnaArrivo: ((nuovaId: String, colonna: Int, lasciataId: String) -> Int?)? = null

    /** Quale colonna hanno in memoria, riga per riga. */
    private val colonne = SnapshotStateMap<String, Int>()

    var sullaScheda by mutableStateOf(false, neverEqualPolicy())

    var conPillole: Set<String> = emptySet()

    /** Righe a schermo, in ordine: id della riga e numero delle sue colonne. */
    var righe: List<Pair<String, Int>> = emptyList()
    /**
     * righe is a plain field and colonna reads this counter, so it must change whenever righe is
     * replaced for observers to update.
     */
    var versioneRighe by mutableIntStateOf(0)

    /** Vero finché si aspettano le righe della scheda aperta. */
    var aspettaRighe = true
    var ingressoInAttesa = true

    /** Apre la scheda [s] e mette il focus nella zona d'ingresso. */
    fun apri(s: Scheda) {
        scheda = s; voce = voceDi(s); riga = 0
        // Fuori da Cerca si aspettano le righe, se ancora non ce ne sono.
        aspettaRighe = s != Scheda.CERCA && righe.isEmpty(); ingressoInAttesa = s != Scheda.CERCA
        // With buttons, entry lands on the first one and counts as done. Otherwise it goes to the
        // rows, or to the zone above them when there are none yet.
        zona = if (s == Scheda.CERCA) Zona.TASTIERA else if (nPulsanti > 0) Zona.PULSANTI.also { zona = it; pulsante = 0; ingressoInAttesa = false } else if (righe.isNotEmpty()) Zona.RIGHE else zonaSopra()
    }

    /** Passando alla riga [i], fa decidere a [colonnaArrivo] la colonna da ricordare per la riga lasciata. */
    fun arrivo(i: Int) {
        // Only a row change inside the rows zone stores anything. A missing row on either side, or
        // a null from colonnaArrivo, leaves the memory as it was.
        if (zona != Zona.RIGHE || i == riga) return
        val nuova = righe.getOrNull(i)?.first ?: return
        val lasciata = righe.getOrNull(riga)?.first ?: return
        val colonneAlloArrivo = colonnaArrivo?.invoke(nuova, colonna(i), lasciata) ?: return
        // Clamped to the row being left: with 4 columns a returned 9 is stored as 3, and with 0
        // columns it is 0.
        colonne[lasciata] = colonneAlloArrivo.coerceIn(0, ((righe.getOrNull(riga)?.second ?: 0) - 1).coerceAtLeast(0))
    }

    /** Colonna ricordata per la riga [i], entro le colonne che la riga ha. */
    fun colonna(i: Int = riga): Int {
        versioneRighe // si legge perché chi osserva si aggiorni quando cambiano le righe
        val r = righe.getOrNull(i) ?: return 0
        // Stored columns may exceed the row, since segnaColonna does not clamp: 7 on a row of 5
        // gives 4.
        return (colonne[r.first] ?: 0).coerceIn(0, (r.second - 1).coerceAtLeast(0))
    }

    /** Entra nel menu su [voce], o sulla voce della scheda, o sulla prima, se quella non c'è. */
    fun entraMenu(voce: Voce?) {
        // Re-entering while already in the menu keeps the earlier zone to return to.
        if (zona != Zona.MENU) zonaPrimaDelMenu = zona
        zona = Zona.MENU
        this.voce = when {
            voce != null && voce in vociMenu -> voce
            voceDi(scheda) in vociMenu -> voceDi(scheda)
            else -> vociMenu.first()
        }
    }

    fun segnaColonna(c: Int) { righe.getOrNull(riga)?.first?.let { colonne[it] = c } }

    /** Tocco di una cella: porta il focus sulla riga [cellaId] e ne ricorda la colonna. */
    fun tocca(cellaId: Int, colonne: Int) {
        // [cellaId] is used as the row index and [colonne] as the column. segnaColonna writes to
        // the map field, not to this parameter.
        riga = cellaId; zona = Zona.RIGHE
        rigaId = righe.getOrNull(cellaId)?.first; segnaColonna(colonne)
        sullaScheda = false; mosse++; ingressoInAttesa = false
    }

    /**
     * Porta il focus sulla riga [id], alla prima colonna; da Cerca passa a Home.
     * Ritorna false se la riga non c'è.
     */
    fun vaiARiga(id: String): Boolean {
        val pos = righe.indexOfFirst { it.first == id }
        if (pos < 0) return false
        // Only scheda changes here, while voce and aspettaRighe keep their values.
        if (scheda == Scheda.CERCA) scheda = Scheda.HOME
        zona = Zona.RIGHE; riga = pos; rigaId = id; colonne[id] = 0; sullaScheda = false; mosse++; ingressoInAttesa = false
        return true
    }

    /** La zona sopra le righe per la scheda aperta. */
    fun zonaSopra() = when {
        scheda == Scheda.CERCA -> Zona.TASTIERA
        nPulsanti > 0 -> Zona.PULSANTI
        scheda == Scheda.HOME && nSezioni > 0 -> Zona.SEZIONI
        else -> Zona.MENU
    }

    companion object {
        @JvmField
        val VOCI_BASE = listOf(Voce.PROFILO, Voce.CERCA, Voce.HOME, Voce.DIRETTE, Voce.FILM, Voce.SERIE)

        /** La voce di menu che corrisponde alla scheda [s]. */
        fun voceDi(s: Scheda): Voce = when (s) {
            Scheda.HOME -> Voce.HOME
            Scheda.CERCA -> Voce.CERCA
            Scheda.FILM -> Voce.FILM
            Scheda.SERIE -> Voce.SERIE
            Scheda.XXX -> Voce.XXX
        }
    }
}
