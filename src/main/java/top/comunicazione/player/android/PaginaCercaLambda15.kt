/*
 * Holds three one-argument callbacks, picked by classId, which each constructor fixes: 0 handles
 * search screen outcomes, while 1 and 2 handle PIN text for a profile. The first constructor fills
 * only the search fields, and the other two fill only the profile fields. Each branch of invoke
 * must therefore read only the fields its own constructor set, because reading any other lateinit
 * field throws UninitializedPropertyAccessException. The search branch turns each outcome into
 * navigation, text entry or opening a cell through Ordine. The PIN branches hand the text to
 * Ordine.PaginaProfilopinScritto through pinScritto.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Vod
import java.util.HashMap
import java.util.LinkedHashSet

internal class PaginaCercaLambda15 : (Any?) -> Unit {

    // which of the callbacks sharing this class to run
    private val classId: Int

    /**
     * Every constructor sets this field, so it is the only one that every branch may use.
     */
    private lateinit var `$applicazione`: Applicazione

    /**
     * The fields from here through $mappaB are set only by the search constructor, where classId
     * is 0.
     */
    private lateinit var `$stato`: CercaStato
    private lateinit var `$suggerimenti`: List<String>
    private lateinit var `$righe`: List<RigheHome.Riga>
    private lateinit var `$alVoce`: () -> Unit
    private lateinit var `$testoDaScrivere`: MutableState<String>
    private lateinit var `$celleA`: List<CercaPillole.Pillola>
    private lateinit var `$selezionati`: LinkedHashSet<String>
    private lateinit var `$mappaA`: HashMap<String, String>
    private lateinit var `$celleB`: List<PiuCercati.Scelta>
    private lateinit var `$mappaB`: HashMap<String, String>

    /**
     * The fields from here through $sestoStato are set only by the two PIN constructors, which
     * both assign the same set. The star-projected states keep their concrete types only after the
     * casts in pinScritto, and those casts are unchecked. A state holding another type therefore
     * fails only when its value is later read as the expected type.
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
        celleA: List<CercaPillole.Pillola>,
        selezionati: LinkedHashSet<String>,
        mappaA: HashMap<String, String>,
        celleB: List<PiuCercati.Scelta>,
        mappaB: HashMap<String, String>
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
     * This constructor takes pin first, and that parameter order is the only thing that tells this
     * overload apart from the classId 2 one.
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

    /** Il PIN scritto va al profilo, con gli stati catturati nell'ordine di PaginaProfilopinScritto. */
    @Suppress("UNCHECKED_CAST")
    private fun pinScritto(testo: String) = Ordine.PaginaProfilopinScritto(
        `$profilo`, `$applicazione`, `$primoStato` as MutableState<String?>, `$secondoStato` as MutableState<Boolean>,
        `$pin` as MutableState<String?>, `$primoIntero`, `$secondoIntero`,
        `$terzoStato` as MutableState<GestioneProfili.Bozza>, `$quartoStato` as MutableState<String?>,
        `$quintoStato` as MutableState<Boolean>, `$sestoStato` as MutableState<Boolean>, testo
    )

    override fun invoke(p1: Any?) {
        // Any classId other than 0 and 1 falls to the last branch.
        when (classId) {
            0 -> {
                // A p1 that is not a CercaStato.Esito makes this cast throw. Outcomes with no
                // branch below reach else and do nothing.
                when (p1 as CercaStato.Esito) {
                    CercaStato.Esito.INDIETRO -> `$applicazione`.navigazione.indietro()
                    CercaStato.Esito.TASTO -> {
                        // The key that has focus decides the action: "voce" calls azione and then
                        // $alVoce, and any other key edits the typed text.
                        val tasto = `$stato`.tastiera.tastoAFuoco
                        if (tasto == "voce") {
                            `$applicazione`.azione("ricerca", "voce")
                            `$alVoce`()
                        } else {
                            // The new text comes from Vod.applica, fed with the current value and
                            // the key, and is written back through Ordine.scrivi rather than set
                            // on the state directly.
                            Ordine.scrivi(
                                `$applicazione`,
                                `$testoDaScrivere`,
                                Vod.applica(`$testoDaScrivere`.value, tasto)
                            )
                        }
                    }
                    // The suggestion index is bounds-checked with getOrNull. For example, with 3
                    // suggestions and suggerimento 5 the result is null and nothing is written.
                    CercaStato.Esito.SUGGERIMENTO -> `$suggerimenti`
                        .getOrNull(`$stato`.suggerimento)
                        ?.let { Ordine.scrivi(`$applicazione`, `$testoDaScrivere`, it) }
                    CercaStato.Esito.TITOLO -> {
                        // If the focused row index has no entry in $righe, invoke returns and no
                        // cell is opened.
                        val riga = `$righe`.getOrNull(`$stato`.riga) ?: return
                        // The column comes from the state's per-row value for that same row, not
                        // from any single shared column.
                        val colonna = `$stato`.colonna(`$stato`.riga)
                        Ordine.apriCella(
                            `$applicazione`, `$celleA`, `$selezionati`, `$mappaA`,
                            `$celleB`, `$mappaB`, riga, colonna
                        )
                    }
                    else -> Unit
                }
            }
            1 -> {
                // A p1 that is not a String makes this cast throw.
                val testo = p1 as String
                // Every text is stored in $pin, including partial ones, but only a text of exactly
                // 4 characters is submitted. For example, "123" is only stored, "1234" is stored
                // and then submitted, and "12345" is stored but not submitted.
                `$pin`.value = testo
                if (testo.length == 4) {
                    pinScritto(testo)
                }
            }
            else -> {
                // This branch neither checks the length nor writes $pin; it passes the text
                // straight on as the last argument of PaginaProfilopinScritto.
                val testo = p1 as String
                pinScritto(testo)
            }
        }
    }
}
