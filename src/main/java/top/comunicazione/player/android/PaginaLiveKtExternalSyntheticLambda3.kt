/*
 * Handles keys and lifecycle for several pages, with one class serving five variants picked by the
 * constructor used. Variant 0 wires the live page's preview, request, full-screen and abandon
 * callbacks into LiveStato and the player; variant 1 turns key events into moves over the settings
 * page's zones, sections and options; variant 2 does the same for the championships page; variants
 * 3 and 4 install a key handler on the activity for the downloads and view-all pages. Key variants
 * return true when they consume an event and false to pass it on; the others return the last
 * object they build.
 */
package top.comunicazione.player.android

import android.view.KeyEvent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState

import kotlinx.coroutines.CoroutineScope

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PilloleGenere
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Each constructor fixes variante and spreads its arguments over the shared fields, so a field's
 * real type depends on the variant and invoke casts it back; reading the fields as another variant
 * would fail those casts.
 */
@Suppress("UNCHECKED_CAST")
class PaginaLiveKtExternalSyntheticLambda3 : Function1<Any?, Any> {
    // selects which of the merged actions runs; the other fields hold different things per variant
    @JvmField val variante: Int
    /**
     * Variant 1: current settings section; 2: optional key handler that takes over all keys; 0, 3,
     * 4: passed on to what those variants build.
     */
    @JvmField val primoStato: MutableState<*>
    /**
     * Holds the LiveStato (0), ImpostazioniStato (1), the Latch (2) or the MainActivity (3, 4).
     */
    @JvmField val principale: Any
    /**
     * When true, variants 1 and 2 decline keys by returning false; the other variants only pass it
     * along.
     */
    @JvmField val bloccato: Boolean
    /**
     * Holds the Riproduttore (0), the uscendo flag (1), CampionatiStato (2), ScaricatiStato (3) or
     * VisualizzaTuttoStato (4).
     */
    @JvmField val secondario: Any
    /**
     * Holds the CoroutineScope (0), the aggiorno flag (1), the menu entries (2), a further
     * MutableState (3) or the list (4).
     */
    @JvmField val extra: Any
    @JvmField val applicazione: Applicazione
    /**
     * Variant 1: open option-navigation index, whose non-null value blocks keys; 2: Boolean that
     * stops enter from going back; others pass it on.
     */
    @JvmField val secondoStato: MutableState<*>
    /**
     * Variant 0: ridisegna; 1: text being edited, null when no edit is open; 2: callback receiving
     * the chosen Esito; 3, 4 pass it on.
     */
    @JvmField val terzoStato: MutableState<*>

    constructor(
        primoStato: MutableState<*>,
        latch: SquadraSopraStato,
        bloccato: Boolean,
        stato: CampionatiStato,
        menu: ArrayList<HomeStato.Voce>,
        applicazione: Applicazione,
        secondoStato: MutableState<*>,
        terzoStato: MutableState<*>
    ) {
        variante = 2
        this.primoStato = primoStato
        principale = latch
        this.bloccato = bloccato
        secondario = stato
        extra = menu
        this.applicazione = applicazione
        this.secondoStato = secondoStato
        this.terzoStato = terzoStato
    }

    constructor(
        activity: MainActivity,
        stato: VisualizzaTuttoStato,
        bloccato: Boolean,
        lista: ArrayList<*>,
        applicazione: Applicazione,
        primoStato: MutableState<*>,
        secondoStato: MutableState<*>,
        terzoStato: MutableState<*>
    ) {
        variante = 4
        principale = activity
        secondario = stato
        this.bloccato = bloccato
        extra = lista
        this.applicazione = applicazione
        this.primoStato = primoStato
        this.secondoStato = secondoStato
        this.terzoStato = terzoStato
    }

    constructor(
        activity: MainActivity,
        bloccato: Boolean,
        stato: ScaricatiStato,
        primoStato: MutableState<*>,
        secondoStato: MutableState<*>,
        quartoStato: MutableState<*>,
        applicazione: Applicazione,
        terzoStato: MutableState<*>
    ) {
        variante = 3
        principale = activity
        this.bloccato = bloccato
        secondario = stato
        this.primoStato = primoStato
        this.secondoStato = secondoStato
        extra = quartoStato
        this.applicazione = applicazione
        this.terzoStato = terzoStato
    }

    constructor(
        stato: LiveStato,
        riproduttore: Riproduttore,
        applicazione: Applicazione,
        bloccato: Boolean,
        scope: CoroutineScope,
        ridisegna: MutableIntState,
        primoStato: MutableState<*>,
        secondoStato: MutableState<*>
    ) {
        variante = 0
        principale = stato
        secondario = riproduttore
        this.applicazione = applicazione
        this.bloccato = bloccato
        extra = scope
        terzoStato = ridisegna
        this.primoStato = primoStato
        this.secondoStato = secondoStato
    }

    constructor(
        bloccato: Boolean,
        stato: ImpostazioniStato,
        applicazione: Applicazione,
        sezioneCorrente: MutableState<*>,
        opzioneNav: MutableState<*>,
        uscendo: MutableState<*>,
        aggiorno: MutableState<*>,
        editando: MutableState<*>
    ) {
        variante = 1
        this.bloccato = bloccato
        principale = stato
        this.applicazione = applicazione
        primoStato = sezioneCorrente
        secondoStato = opzioneNav
        secondario = uscendo
        extra = aggiorno
        terzoStato = editando
    }

    /**
     * The argument is a KeyEvent in variants 1 and 2 and is never read in the others; key variants
     * return a Boolean.
     */
    override fun invoke(p1: Any?): Any {
        return when (variante) {
            0 -> {
                val stato = principale as LiveStato
                val riproduttore = secondario as Riproduttore
                val scope = extra as CoroutineScope
                val ridisegna = terzoStato as MutableIntState
                val suAnteprima = XxxLiveLambda6(
                    applicazione, stato, riproduttore, bloccato, scope, ridisegna, primoStato
                )
                // Each assignment replaces the callback held before, so running this again rewires
                // the state and player to the newest captured values.
                stato.suAnteprima = { canale, url -> suAnteprima(canale, url) }
                stato.anteprimaDaSola = { PagineLambda15(applicazione, 8)() as Boolean }
                stato.suRichiesta = { PlayerLambda1(riproduttore, 4)() }
                stato.suSchermoIntero = PaginaXxxCallback(secondoStato as MutableState<Boolean>, ridisegna, 1)
                riproduttore.suAbbandono = ChiudiAnteprima(
                    stato, riproduttore, applicazione, ridisegna, 1
                )
                Unit
            }
            1 -> {
                val event = p1 as KeyEvent
                val sezione = primoStato.value as SezioneImp?
                val opzioneNav = secondoStato.value as Int?
                val uscendo = secondario as MutableState<Boolean>
                val aggiorno = extra as MutableState<Boolean>
                // Keys are declined while an option-navigation index is open, while leaving or
                // updating, or when blocked; nothing below runs then.
                if (opzioneNav != null || uscendo.value || aggiorno.value || bloccato) {
                    return false
                }
                val stato = principale as ImpostazioniStato
                val editando = terzoStato as MutableState<String?>
                val zonaOpzioni = ImpostazioniStato.Zona.OPZIONI
                val zonaSezioni = ImpostazioniStato.Zona.SEZIONI
                // KEYCODE_BACK is handled only in the options zone; from any other zone it returns
                // false, so the back press goes to other handlers.
                if (event.keyCode == 4) {
                    if (stato.zona != zonaOpzioni) {
                        return false
                    }
                    // Only ACTION_DOWN acts, yet the matching ACTION_UP still reaches the final
                    // true, so both halves of a back press in the options zone are consumed.
                    if (event.action == 0) {
                        // Back first cancels an edit in progress by clearing editando and calling
                        // toccaOpzione(0); only a back with no edit open moves the focus out to
                        // the sections.
                        if (editando.value != null) {
                            editando.value = null
                            stato.toccaOpzione(0)
                        } else if (stato.zona == zonaOpzioni) {
                            stato.zona = zonaSezioni
                        }
                    }
                } else if (event.action == 0) {
                    // only a yes/no option reacts to left/right as a toggle
                    val opzioneAttiva: OpzioneImp? = if (stato.zona == zonaOpzioni) {
                        // Needs a non-null section in primoStato whenever the zone is OPZIONI; an
                        // index past the list or an option without siNo gives null, and the key
                        // falls through to plain navigation.
                        sezione!!.opzioni.getOrNull(stato.opzione)?.takeIf { it.siNo != null }
                    } else {
                        null
                    }
                    // Only DPAD_LEFT and DPAD_RIGHT reach the inner when: left means yes (true),
                    // right means no (false). With siNo false, pressing left gives true, which
                    // differs, so suSiNo(true) runs.
                    val valoreBottoniera: Boolean? =
                        if (opzioneAttiva != null && (event.keyCode == 21 || event.keyCode == 22)) {
                            val siNo = opzioneAttiva.siNo!!
                            when (event.keyCode) {
                                66, 160 -> !siNo
                                21 -> true
                                22 -> false
                                23 -> !siNo
                                else -> null
                            }
                        } else {
                            null
                        }
                    if (opzioneAttiva != null && valoreBottoniera != null) {
                        // Pressing toward the value already set changes nothing, but the key is
                        // still consumed and never reaches the left-arrow branch that would leave
                        // the options zone.
                        if (valoreBottoniera != opzioneAttiva.siNo) {
                            opzioneAttiva.suSiNo?.invoke(valoreBottoniera)
                        }
                    } else {
                        when (event.keyCode) {
                            // Up, by zone ordinal: 0 ignores it, 1 moves to the previous section
                            // or, from section 0, to INDIETRO, and 2 moves to the option prossima
                            // returns, staying put when it returns null.
                            19 -> when (stato.zona.ordinal) {
                                0 -> {}
                                1 -> {
                                    if (stato.sezione == 0) {
                                        stato.zona = ImpostazioniStato.Zona.INDIETRO
                                    } else {
                                        stato.sezione = stato.sezione - 1
                                    }
                                }
                                2 -> {
                                    val prossima = stato.prossima(stato.opzione, -1)
                                    if (prossima != null) {
                                        stato.opzione = prossima
                                    }
                                }
                                else -> throw NoWhenBranchMatchedException()
                            }
                            20 -> when (stato.zona.ordinal) {
                                0 -> stato.zona = zonaSezioni
                                1 -> {
                                    val successiva = stato.sezione + 1
                                    // Clamps to the last section: with nSezioni 3 and sezione 2,
                                    // successiva 3 exceeds ultima 2, so sezione stays 2; with
                                    // nSezioni 0, maxOf keeps ultima at 0 rather than -1.
                                    val ultima = maxOf(stato.nSezioni.invoke() - 1, 0)
                                    stato.sezione = if (successiva > ultima) ultima else successiva
                                }
                                2 -> {
                                    val prossima = stato.prossima(stato.opzione, 1)
                                    if (prossima != null) {
                                        stato.opzione = prossima
                                    }
                                }
                                else -> throw NoWhenBranchMatchedException()
                            }
                            // Unlike back, left cancels an edit only inside the options zone, and
                            // in other zones it is consumed without any effect.
                            21 -> {
                                if (editando.value != null && stato.zona == zonaOpzioni) {
                                    editando.value = null
                                    stato.toccaOpzione(0)
                                } else if (stato.zona == zonaOpzioni) {
                                    stato.zona = zonaSezioni
                                }
                            }
                            // Right calls entra whatever the zone.
                            22 -> stato.entra()
                            23, 66, 160 -> {
                                // DPAD_CENTER, ENTER and NUMPAD_ENTER act only on the first
                                // ACTION_DOWN, so a held key doesn't repeat the action, though
                                // repeats are still consumed.
                                if (event.repeatCount == 0) {
                                    when (stato.zona.ordinal) {
                                        0 -> {
                                            applicazione.azione("impostazioni", "torna indietro")
                                            applicazione.navigazione.indietro()
                                        }
                                        1 -> stato.entra()
                                        2 -> {
                                            val opzione = sezione!!.opzioni.getOrNull(stato.opzione)
                                            // An index past the list end or an option marked
                                            // soloLettura is skipped silently.
                                            if (opzione != null && !opzione.soloLettura) {
                                                opzione.azione.invoke()
                                            }
                                        }
                                        else -> throw NoWhenBranchMatchedException()
                                    }
                                }
                            }
                            else -> return false
                        }
                    }
                }
                // Every key that gets here, including ACTION_UP events and ignored repeats, counts
                // as handled.
                true
            }
            2 -> {
                val event = p1 as KeyEvent
                val premuto = event.action == 0
                // An installed handler in primoStato receives every event, down or up, and its
                // result is returned as is; none of the checks below run.
                val gestore = primoStato.value as ((KeyEvent) -> Boolean)?
                if (gestore != null) {
                    gestore.invoke(event)
                } else {
                    val latch = principale as SquadraSopraStato
                    // While the latch reports CAMPIONATI open, only a back press acts, closing it,
                    // and every key, including back's ACTION_UP, is consumed.
                    if (latch.aperta(Pagina.CAMPIONATI)) {
                        if (premuto && event.keyCode == 4) {
                            latch.chiudi()
                        }
                    } else {
                        // bloccato is checked only after the handler and the latch, so both still
                        // see keys while blocked.
                        if (bloccato) {
                            return false
                        }
                        val stato = secondario as CampionatiStato
                        val zonaGriglia = CampionatiStato.Zona.GRIGLIA
                        // Back is handled only in the MENU zone: a down press adds one to mosse
                        // and leaves the menu for TASTO when squadre is empty, otherwise for
                        // GRIGLIA.
                        if (event.keyCode == 4) {
                            val zonaMenu = CampionatiStato.Zona.MENU
                            if (stato.zona != zonaMenu) {
                                return false
                            }
                            if (premuto) {
                                stato.mosse = stato.mosse + 1
                                if (stato.zona == zonaMenu) {
                                    stato.zona = if (stato.squadre.isEmpty()) CampionatiStato.Zona.TASTO else zonaGriglia
                                }
                            }
                        } else if (premuto) {
                            when (event.keyCode) {
                                // Each arrow goes through freccia with stato.passi, the event and
                                // its own pair of actions built over stato.
                                19 -> freccia(
                                    stato.passi, event,
                                    { PaginaCampionatiAzione(stato, 1)() },
                                    { PaginaCampionatiAzione(stato, 1)() }
                                )
                                20 -> freccia(
                                    stato.passi, event,
                                    { PaginaCampionatiAzione(stato, 3)() },
                                    { PaginaCampionatiAzione(stato, 3)() }
                                )
                                21 -> freccia(
                                    stato.passi, event,
                                    { PaginaCampionatiAzione(stato, 5)() },
                                    { PaginaCampionatiAzione(stato, 5)() }
                                )
                                22 -> freccia(
                                    stato.passi, event,
                                    { PaginaCampionatiAzione(stato, 7)() },
                                    { PaginaCampionatiAzione(stato, 7)() }
                                )
                                23, 66, 160 -> {
                                    // As in the settings variant, the enter keys act only on the
                                    // first press.
                                    if (event.repeatCount == 0) {
                                        when (stato.zona.ordinal) {
                                            0 -> {
                                                val menu = extra as ArrayList<HomeStato.Voce>
                                                // getOrNull skips the selection when voceMenu lies
                                                // outside the menu list.
                                                val voce = menu.getOrNull(stato.voceMenu)
                                                if (voce != null) {
                                                    Ordine.paginaCampionatiVaiVoce(applicazione, voce)
                                                }
                                            }
                                            1 -> {
                                                // An Esito of sezione and indice reaches the
                                                // callback in terzoStato only in GRIGLIA with at
                                                // least one squadra; otherwise the press does
                                                // nothing.
                                                val esito = if (stato.zona == zonaGriglia && !stato.squadre.isEmpty()) {
                                                    CampionatiStato.Esito(stato.sezione, stato.indice)
                                                } else {
                                                    null
                                                }
                                                if (esito != null) {
                                                    (terzoStato.value as (CampionatiStato.Esito) -> Unit).invoke(esito)
                                                }
                                            }
                                            2 -> {
                                                // Goes back only while secondoStato holds false.
                                                if (!(secondoStato.value as Boolean)) {
                                                    Ordine.paginaCampionatiIndietro(applicazione)
                                                }
                                            }
                                            else -> throw NoWhenBranchMatchedException()
                                        }
                                    }
                                }
                                else -> return false
                            }
                        }
                    }
                    // Every key that gets this far is consumed, including ACTION_UP events and
                    // repeats.
                    true
                }
            }
            3 -> {
                // Builds the downloads key handler from the captured values and sets it as
                // activity.suTasto, replacing any handler set before; the result is the object
                // PaginaVodOnDispose builds from the activity.
                val stato = secondario as ScaricatiStato
                val suTasto: (KeyEvent) -> Boolean = { e -> !bloccato && stato.tasto(e, MenuLaterale.vociPer(applicazione),
                    primoStato.value as List<Scaricato>, secondoStato.value as HomeStato.Voce, { (secondoStato as MutableState<HomeStato.Voce>).value = it },
                    { Ordine.paginaScaricatiVaiVoce(applicazione, stato, it) }, { esito, v -> Ordine.paginaScaricatiEsegui(applicazione, extra as MutableState<Scaricato?>, esito, v) }) }
                val activity = principale as MainActivity
                activity.suTasto = suTasto
                PaginaVodOnDispose(activity, 12)
            }
            else -> {
                // The else branch serves variante 4, the only other value a constructor sets, with
                // the same steps for VisualizzaTuttoStato and the list.
                val suTasto: (KeyEvent) -> Boolean = { e -> !bloccato && tastoPaginaTutto(e, applicazione,
                    secondario as VisualizzaTuttoStato, extra as List<Titolo>, primoStato.value as List<PilloleGenere.Pillola>, secondoStato as MutableState<HomeStato.Voce?>) }
                val activity = principale as MainActivity
                activity.suTasto = suTasto
                PaginaVodOnDispose(activity, 16)
            }
        }
    }
}
