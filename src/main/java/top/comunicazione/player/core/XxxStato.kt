package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Lo stato intero dell'Xxx, insieme agli spostamenti del DPAD: le schede, le
 * pillole, la tastiera, i risultati e l'elenco, con l'indice di ciascuno.
 *
 * Il nome `XxxStato`, e non `Xxx`, per non confondersi con la composable.
 */
class XxxStato {

    /** L'esito di un comando. */
    enum class Esito { NIENTE, MENU, SCHEDA, PILLOLA, RICERCA, TASTO, RISULTATO, VOCE }

    /** La scheda aperta. */
    enum class Scheda { LIVE, FILM }

    /** La riga della scheda LIVE/FILM che ha il fuoco. */
    enum class Riga { LIVE, FILM, CAMPO }

    /** Dove sta il fuoco. */
    enum class Zona { MENU, SCHEDE, PILLOLE, TASTIERA, RISULTATI, ELENCO }

    // Lo stato della pagina.
    var scheda by mutableStateOf(Scheda.LIVE)
    var zona by mutableStateOf(Zona.SCHEDE)
    val passi = PassiAVideo()
    var riga by mutableStateOf(Riga.LIVE)

    /** L'indice nella scheda LIVE. */
    var vLive by mutableIntStateOf(0)

    /** L'indice in cui si è stati sulla scheda FILM. */
    var vFilm by mutableIntStateOf(0)

    /** L'indice nell'elenco dei risultati. */
    var vRisultati by mutableIntStateOf(0)

    var nVociLive: Int = 0
    var nVociFilm: Int = 0
    var nVoci: Int = 0
    var nPillole: Int = 0
    var nRisultati: Int = 0

    /** Quale pillola ha il fuoco (da 0). */
    var pillola by mutableIntStateOf(0)

    /** La tastiera è aperta: la barra dei tasti sostituisce l'elenco. */
    var inRicerca by mutableStateOf(false)

    /** La tastiera a griglia — e i suoi spostamenti. */
    val tastiera = TastieraStato()

    /**
     * Letta dai getter degli indici: cambiarla fa ricalcolare chi li osserva.
     */
    var versione by mutableIntStateOf(0)

    /** Si aspettano i risultati della ricerca. */
    var aiRisultatiInAttesa: Boolean = false

    /** Apre il menu, ricordando la zona da cui si arriva. */
    fun entraMenu() {
        // A zone other than MENU is remembered, so calling this again while the menu is open keeps
        // the original way back.
        if (zona != Zona.MENU) zonaPrimaDelMenu = zona
        zona = Zona.MENU
    }

    /** Da dove si era, prima di aprire il menu. */
    var zonaPrimaDelMenu: Zona = zona

    /**
     * Il menu si chiude: si torna a dove si era, o alle schede.
     * Torna `false` se il menu non era aperto.
     */
    fun chiudiMenu(): Boolean {
        if (zona != Zona.MENU) return false
        // Before any entraMenu call this holds the zone from construction (SCHEDES); if it is ever
        // MENU, the fallback is SCHEDE.
        zona = zonaPrimaDelMenu.takeUnless { it == Zona.MENU } ?: Zona.SCHEDE
        return true
    }

    val menuAperto: Boolean get() = zona == Zona.MENU

    /** Chiude la ricerca e azzera l'indice dei risultati. */
    fun chiudiRicerca() {
        inRicerca = false
        vRisultati = 0
        aiRisultatiInAttesa = false
        if (zona == Zona.TASTIERA || zona == Zona.RISULTATI) zona = Zona.SCHEDE
    }

    /** Cambia scheda: prende il numero delle sue voci e porta il fuoco sulla sua riga. */
    fun apriScheda(s: Scheda) {
        scheda = s
        // nVoci is copied once here and does not follow later changes to nVociLive or nVociFilm
        // until the next apriScheda.
        nVoci = if (scheda == Scheda.LIVE) nVociLive else nVociFilm
        chiudiRicerca()
        // chiudiRicerca moves the focus only from TASTIERA or RISULTATI; this forces SCHEDE from
        // any zone, MENU included.
        zona = Zona.SCHEDE
        riga = if (scheda == Scheda.LIVE) Riga.LIVE else Riga.FILM
    }

    val voce: Int
        get() {
            // The counts are plain fields, not state, so reading versione is what makes observers
            // recompute when they change.
            versione
            // The upper bound is at least 0 because coerceIn(0, -1) throws; vLive 7 with 5 items
            // gives 4, and 0 items gives 0.
            return if (scheda == Scheda.LIVE) vLive.coerceIn(0, (nVociLive - 1).coerceAtLeast(0))
            else voceFilm
        }

    val voceFilm: Int
        get() { versione; return vFilm.coerceIn(0, (nVociFilm - 1).coerceAtLeast(0)) }

    val voceRisultati: Int
        get() { versione; return vRisultati.coerceIn(0, (nRisultati - 1).coerceAtLeast(0)) }

    /** Sinistra: torna indietro di un passo; dal bordo sinistro apre il menu. */
    fun sinistra() {
        // Any left press stops waiting for search results, whatever the zone.
        aiRisultatiInAttesa = false
        when (zona) {
            Zona.MENU -> {}
            Zona.SCHEDE -> when (riga) {
                // Dalla prima riga SINISTRA sale al menu.
                Riga.LIVE -> entraMenu()
                Riga.FILM -> riga = Riga.LIVE
                Riga.CAMPO -> { riga = Riga.FILM; }
            }
            Zona.PILLOLE -> if (pillola > 0) pillola-- else entraMenu()
            // If the keyboard cannot move further left, the menu opens.
            Zona.TASTIERA -> if (!tastiera.sinistra()) entraMenu()
            Zona.RISULTATI -> { zona = Zona.TASTIERA; tastiera.entraDaDestra() }
            Zona.ELENCO -> entraMenu()
        }
    }

}
