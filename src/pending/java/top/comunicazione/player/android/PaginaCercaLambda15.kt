package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Vod
import java.util.HashMap
import java.util.LinkedHashSet

/**
 * One callback class covers three behaviours. Each constructor fixes classId and fills only its
 * own fields, so reading a field that another constructor sets throws
 * UninitializedPropertyAccessException.
 */
class PaginaCercaLambda15 : (Any?) -> Unit {

    // which of the callbacks sharing this class to run
    private val classId: Int

    private lateinit var `$applicazione`: Applicazione

    /**
     * Fields from here to $mappaB are set only by the classId 0 constructor.
     */
    private lateinit var `$stato`: CercaStato
    private lateinit var `$suggerimenti`: List<String>
    private lateinit var `$righe`: List<RigheHome.Riga>
    private lateinit var `$alVoce`: () -> Unit
    private lateinit var `$testoDaScrivere`: MutableState<String>
    private lateinit var `$celleA`: List<CercaStato.Cella>
    private lateinit var `$selezionati`: LinkedHashSet<String>
    private lateinit var `$mappaA`: HashMap<String, Int>
    private lateinit var `$celleB`: List<CercaStato.Cella>
    private lateinit var `$mappaB`: HashMap<String, Int>

    /**
     * Fields from here to $sestoStato are set only by the classId 1 and 2 constructors.
     */
    private lateinit var `$profilo`: PinDelProfilo
    private lateinit var `$primoStato`: MutableState<*>
    private lateinit var `$secondoStato`: MutableState<*>
    private lateinit var `$pin`: MutableState<String>
    private lateinit var `$primoIntero`: MutableIntState
    private lateinit var `$secondoIntero`: MutableIntState
    private lateinit var `$terzoStato`: MutableState<*>
    private lateinit var `$quartoStato`: MutableState<*>
    private lateinit var `$quintoStato`: MutableState<*>
    private lateinit var `$sestoStato`: MutableState<*>

    constructor(
        applicazione: Applicazione,
        stato: CercaStato,
        suggerimenti: List<String>,
        righe: List<RigheHome.Riga>,
        alVoce: () -> Unit,
        testoDaScrivere: MutableState<String>,
        celleA: List<CercaStato.Cella>,
        selezionati: LinkedHashSet<String>,
        mappaA: HashMap<String, Int>,
        celleB: List<CercaStato.Cella>,
        mappaB: HashMap<String, Int>
    ) {
        classId = 0
        `$applicazione` = applicazione
        `$stato` = stato
        `$suggerimenti` = suggerimenti
        `$righe` = righe
        `$alVoce` = alVoce
        `$testoDaScrivere` = testoDaScrivere
        `$celleA` = celleA
        `$selezionati` = selezionati
        `$mappaA` = mappaA
        `$celleB` = celleB
        `$mappaB` = mappaB
    }

    /**
     * This constructor and the next take the same values. Only the parameter order tells them
     * apart: pin first gives classId 1, profilo first gives classId 2.
     */
    constructor(
        pin: MutableState<String>,
        profilo: PinDelProfilo,
        applicazione: Applicazione,
        primoStato: MutableState<*>,
        secondoStato: MutableState<*>,
        primoIntero: MutableIntState,
        secondoIntero: MutableIntState,
        terzoStato: MutableState<*>,
        quartoStato: MutableState<*>,
        quintoStato: MutableState<*>,
        sestoStato: MutableState<*>
    ) {
        classId = 1
        `$pin` = pin
        `$profilo` = profilo
        `$applicazione` = applicazione
        `$primoStato` = primoStato
        `$secondoStato` = secondoStato
        `$primoIntero` = primoIntero
        `$secondoIntero` = secondoIntero
        `$terzoStato` = terzoStato
        `$quartoStato` = quartoStato
        `$quintoStato` = quintoStato
        `$sestoStato` = sestoStato
    }

    constructor(
        profilo: PinDelProfilo,
        applicazione: Applicazione,
        primoStato: MutableState<*>,
        secondoStato: MutableState<*>,
        pin: MutableState<String>,
        primoIntero: MutableIntState,
        secondoIntero: MutableIntState,
        terzoStato: MutableState<*>,
        quartoStato: MutableState<*>,
        quintoStato: MutableState<*>,
        sestoStato: MutableState<*>
    ) {
        classId = 2
        `$profilo` = profilo
        `$applicazione` = applicazione
        `$primoStato` = primoStato
        `$secondoStato` = secondoStato
        `$pin` = pin
        `$primoIntero` = primoIntero
        `$secondoIntero` = secondoIntero
        `$terzoStato` = terzoStato
        `$quartoStato` = quartoStato
        `$quintoStato` = quintoStato
        `$sestoStato` = sestoStato
    }

    override fun invoke(p1: Any?) {
        when (classId) {
            0 -> {
                // p1 must be a non-null CercaStato.Esito, or the cast throws. Outcomes not listed
                // here are ignored.
                when (p1 as CercaStato.Esito) {
                    CercaStato.Esito.INDIETRO -> `$applicazione`.navigazione.indietro()
                    CercaStato.Esito.SCRIVI -> {
                        val tasto = `$stato`.tastiera.tastoAFuoco
                        // On the "voce" key, the action is logged before $alVoce runs, and no text
                        // is typed.
                        if (tasto == "voce") {
                            `$applicazione`.azione("ricerca", "voce")
                            `$alVoce`()
                        } else {
                            // The new text comes from Vod.applica on the current text and the
                            // focused key.
                            paginaCercaScrivi(
                                `$applicazione`,
                                `$testoDaScrivere`,
                                Vod.applica(`$testoDaScrivere`.value, tasto)
                            )
                        }
                    }
                    // If the suggestion index is out of range, nothing happens.
                    CercaStato.Esito.APRI_SUGGERIMENTO -> `$suggerimenti`
                        .getOrNull(`$stato`.suggerimento)
                        ?.let { paginaCercaScrivi(`$applicazione`, `$testoDaScrivere`, it) }
                    CercaStato.Esito.APRI_CELLA -> {
                        // If the row index is out of range, invoke returns without opening
                        // anything.
                        val riga = `$righe`.getOrNull(`$stato`.riga) ?: return
                        // The column is looked up for the current row, so each row keeps its own
                        // column.
                        val colonna = `$stato`.colonna(`$stato`.riga)
                        paginaCercaApriCella(
                            `$applicazione`, `$celleA`, `$selezionati`, `$mappaA`,
                            `$celleB`, `$mappaB`, riga, colonna
                        )
                    }
                    else -> Unit
                }
            }
            1 -> {
                // p1 must be a String for classId 1 and 2.
                val testo = p1 as String
                // The field is updated on every change, before the length check, so partial input
                // stays visible.
                `$pin`.value = testo
                // The PIN is submitted only when exactly 4 characters are present. Shorter or
                // longer text is stored but not submitted.
                if (testo.length == 4) {
                    paginaProfiloPinScritto(
                        `$profilo`, `$applicazione`, `$primoStato`, `$secondoStato`, `$pin`,
                        `$primoIntero`, `$secondoIntero`, `$terzoStato`, `$quartoStato`,
                        `$quintoStato`, `$sestoStato`, testo
                    )
                }
            }
            else -> {
                // classId 2 submits any text, with no length check and without writing $pin first.
                val testo = p1 as String
                paginaProfiloPinScritto(
                    `$profilo`, `$applicazione`, `$primoStato`, `$secondoStato`, `$pin`,
                    `$primoIntero`, `$secondoIntero`, `$terzoStato`, `$quartoStato`,
                    `$quintoStato`, `$sestoStato`, testo
                )
            }
        }
    }
}
