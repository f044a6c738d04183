/*
 * Builds one of two key-related callbacks, chosen by variante. Each secondary constructor fixes
 * the mode and packs its arguments into the same untyped fields, so a field's meaning depends on
 * the mode and invoke casts it back. In mode 0 the argument is ignored: invoke installs a
 * PaginaVodLambda49 built from the VOD page's states as the activity's suTasto handler and returns
 * a PaginaVodKtOnDispose for it. In mode 1 the argument is a KeyEvent for the profile procedure,
 * and invoke returns whether it consumed the key.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.RigaTasti
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.TastieraStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

// Variante 0: registra il gestore dei tasti della pagina VOD; variante 1: gestisce i tasti della procedura profilo
class PaginaVodKtExternalSyntheticLambda3 private constructor(
    @JvmField val variante: Int,
    @JvmField val attivitaOProcedura: Any,
    @JvmField val telecomandoOInCorso: Any,
    @JvmField val elencoOModifica: Any,
    @JvmField val tastiOScope: Any,
    @JvmField val elencoOStato: Any,
    @JvmField val scopeOStato: Any,
    @JvmField val applicazione: Applicazione,
    @JvmField val statoBlocco: MutableState<*>,
    @JvmField val statoDialogo: MutableState<*>,
    @JvmField val primoContatore: MutableState<*>,
    @JvmField val secondoContatore: MutableState<*>,
    @JvmField val terzoContatoreOProcedura: Any,
    @JvmField val statoConferma: MutableState<*>,
    @JvmField val scorrimentoOStato: Any,
    @JvmField val statoMenu: MutableState<*>,
    @JvmField val statoMessaggio: MutableState<*>,
    @JvmField val titoloOTastiera: Any,
    @JvmField val ripresaOFuoco: Any,
    @JvmField val statoAvviso: MutableState<*>,
    @JvmField val statoAttesa: MutableState<*>,
    @JvmField val statoBozza: MutableState<*>,
) : (Any?) -> Any {

    /**
     * Mode 0 constructor. Arguments are not stored in their own order: tasti goes to tastiOScope,
     * voci to elencoOStato, scope to scopeOStato, terzoContatore to terzoContatoreOProcedura and
     * scorrimento to scorrimentoOStato, matching the casts in the mode-0 branch of invoke.
     */
    constructor(
        scorrimento: ScrollState,
        statoBlocco: MutableState<*>,
        statoDialogo: MutableState<*>,
        statoConferma: MutableState<*>,
        statoMenu: MutableState<*>,
        statoMessaggio: MutableState<*>,
        statoAvviso: MutableState<*>,
        statoAttesa: MutableState<*>,
        statoBozza: MutableState<*>,
        primoContatore: MutableIntState,
        secondoContatore: MutableIntState,
        terzoContatore: MutableIntState,
        elenco: ArrayList<*>,
        voci: List<*>,
        scope: CoroutineScope,
        applicazione: Applicazione,
        activity: MainActivity,
        telecomando: MenuTelecomando,
        tasti: RigaTasti,
        ripresa: Ripresa,
        titolo: Titolo,
    ) : this(
        0, activity, telecomando, elenco, tasti, voci, scope, applicazione, statoBlocco, statoDialogo,
        primoContatore, secondoContatore, terzoContatore, statoConferma, scorrimento, statoMenu, statoMessaggio,
        titolo, ripresa, statoAvviso, statoAttesa, statoBozza,
    )

    /**
     * Mode 1 constructor. Here inCorso goes to telecomandoOInCorso, modifica to elencoOModifica,
     * scope to tastiOScope, statoPin to elencoOStato, statoCifre to scopeOStato, contatorePin and
     * contatoreCifre to the two counter fields, proceduraPin to terzoContatoreOProcedura,
     * statoEsito to scorrimentoOStato, and the keyboard controller and focus manager to
     * titoloOTastiera and ripresaOFuoco.
     */
    constructor(
        procedura: ProceduraProfilo,
        statoBlocco: MutableState<*>,
        statoDialogo: MutableState<*>,
        statoConferma: MutableState<*>,
        statoMenu: MutableState<*>,
        statoMessaggio: MutableState<*>,
        statoAvviso: MutableState<*>,
        statoAttesa: MutableState<*>,
        applicazione: Applicazione,
        statoBozza: MutableState<*>,
        inCorso: MutableState<*>,
        modifica: Applicazione.ModificaProfilo,
        scope: CoroutineScope,
        statoPin: MutableState<*>,
        statoCifre: MutableState<*>,
        contatorePin: MutableState<*>,
        contatoreCifre: MutableState<*>,
        proceduraPin: ProceduraProfilo,
        statoEsito: MutableState<*>,
        tastieraSoftware: SoftwareKeyboardController,
        fuoco: FocusManager,
    ) : this(
        1, procedura, inCorso, modifica, scope, statoPin, statoCifre, applicazione, statoBlocco, statoDialogo,
        contatorePin, contatoreCifre, proceduraPin, statoConferma, statoEsito, statoMenu, statoMessaggio,
        tastieraSoftware, fuoco, statoAvviso, statoAttesa, statoBozza,
    )

    /**
     * The result is the disposal object in mode 0 and a Boolean in mode 1; every variante value
     * other than 0 takes the mode-1 branch.
     */
    override fun invoke(o: Any?): Any {
        return when (variante) {
            0 -> {
                // Mode 0: the fields are cast back to what the first secondary constructor stored;
                // statoMessaggio is passed on without a cast.
                val activity = attivitaOProcedura as MainActivity
                @Suppress("UNCHECKED_CAST")
                activity.suTasto = PaginaVodLambda49(
                    scorrimentoOStato as ScrollState, statoBlocco as MutableState<Boolean>, statoDialogo as MutableState<Boolean>, statoConferma as MutableState<List<*>>, statoMenu as MutableState<Map<String, List<Episodio>>>,
                    statoMessaggio, statoAvviso as MutableState<Boolean>, statoAttesa as MutableState<Map<String, Any?>>, statoBozza as MutableState<Boolean>, primoContatore as MutableIntState,
                    secondoContatore as MutableIntState, terzoContatoreOProcedura as MutableIntState,
                    elencoOModifica as ArrayList<VoceMenu>, elencoOStato as List<Episodio>, scopeOStato as CoroutineScope,
                    applicazione, activity, telecomandoOInCorso as MenuTelecomando, tastiOScope as RigaTasti,
                    ripresaOFuoco as Ripresa, titoloOTastiera as Titolo,
                )
                // As the branch's last expression, this object is what invoke returns.
                PaginaVodKtOnDispose(activity, 14)
            }
            else -> {
                // Mode 1: any argument that is not a KeyEvent makes this cast throw
                // ClassCastException.
                val event = o as KeyEvent
                // The procedure's states, typed as the profile steps read them.
                val statoBlocco = statoBlocco as MutableState<Boolean>
                val statoAttesa = statoAttesa as MutableState<Boolean>
                // In mode 1 these two fields hold contatorePin and contatoreCifre from the profile
                // constructor.
                val primoContatore = primoContatore as MutableState<Boolean>
                val secondoContatore = secondoContatore as MutableState<Boolean>
                val statoDialogo = statoDialogo as MutableState<((String, String) -> Unit)?>
                // Keys are handled only when every blocking state is clear. statoBlocco,
                // statoConferma, statoMenu, statoAvviso and statoAttesa must be false,
                // statoDialogo and statoMessaggio null, and the procedure must not be asking to
                // exit. If any check fails, the branch ends with false and the key is reported as
                // not consumed.
                if (!(statoBlocco.value as Boolean)) {
                    if (statoDialogo.value == null && !(statoConferma.value as Boolean) &&
                        !(statoMenu.value as Boolean)
                    ) {
                        val procedura = attivitaOProcedura as ProceduraProfilo
                        if (!procedura.chiediUscita && statoMessaggio.value == null &&
                            !(statoAvviso.value as Boolean)
                        ) {
                            // From here on, invoke returns true, including for key-up events and
                            // keys no branch acts on. The only exception is the unmapped keys of
                            // the keyboard step, which return false.
                            if (!(statoAttesa.value as Boolean)) {
                                val keyCode = event.keyCode
                                @Suppress("UNCHECKED_CAST")
                                val bozza = statoBozza as MutableState<GestioneProfili.Bozza>
                                // Each return@l1 leaves only this block, so the handler still
                                // reaches return true.
                                run l1@{
                                    // Back acts on ACTION_DOWN only; its ACTION_UP is still
                                    // consumed without action.
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if (event.action == KeyEvent.ACTION_DOWN) {
                                            Ordine.paginaProfiloIndietroProcedura(procedura, applicazione, statoBlocco, bozza)
                                        }
                                    } else if (event.action == KeyEvent.ACTION_DOWN) {
                                        // Enum comparison follows declaration order. Steps at or
                                        // after STILE are driven by arrows and confirm keys, and
                                        // earlier steps by the on-screen keyboard in the else
                                        // branch.
                                        if (procedura.passo >= ProceduraProfilo.Passo.STILE) {
                                            val inCorso = telecomandoOInCorso as MutableState<Boolean>
                                            // Nothing happens while inCorso is true. Auto-repeated
                                            // confirm keys are dropped, but repeats of other keys
                                            // pass, so holding DPAD_RIGHT with repeatCount 3 still
                                            // moves while a held ENTER acts only on repeatCount 0.
                                            if (!(inCorso.value as Boolean) && (event.repeatCount == 0 ||
                                                    !listOf(
                                                        KeyEvent.KEYCODE_DPAD_CENTER,
                                                        KeyEvent.KEYCODE_ENTER,
                                                        KeyEvent.KEYCODE_NUMPAD_ENTER,
                                                    ).contains(event.keyCode))
                                            ) {
                                                val tasto = event.keyCode
                                                val modifica = elencoOModifica as Applicazione.ModificaProfilo
                                                // noDisponibile governs the PIN step: it decides
                                                // whether RIGHT can set pinSuNo and whether
                                                // confirming can go without a PIN.
                                                val noDisponibile = Ordine.paginaProfiloNoDisponibile(applicazione, modifica)
                                                val chiaveImmagine = ImmagineAsset
                                                val conferma = tasto == KeyEvent.KEYCODE_DPAD_CENTER ||
                                                    tasto == KeyEvent.KEYCODE_ENTER ||
                                                    tasto == KeyEvent.KEYCODE_NUMPAD_ENTER
                                                // crea starts as CREA, and every path that should
                                                // neither create nor answer resets it to NIENTE.
                                                var crea = TastoCrea.CREA
                                                // Branches key on the step's ordinal; steps with
                                                // ordinals other than 2 and 3 do nothing here.
                                                when (procedura.passo.ordinal) {
                                                    2 -> {
                                                        // LEFT and RIGHT move the choice by one, so scelta 3
                                                        // becomes scegli(2) or scegli(4); any range limit is
                                                        // up to scegli.
                                                        if (tasto == KeyEvent.KEYCODE_DPAD_LEFT) {
                                                            procedura.scegli(procedura.scelta - 1)
                                                            crea = TastoCrea.NIENTE
                                                        } else if (tasto == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                                            procedura.scegli(procedura.scelta + 1)
                                                            crea = TastoCrea.NIENTE
                                                        } else if (!conferma || !procedura.prosegui()) {
                                                            crea = TastoCrea.NIENTE
                                                        }
                                                    }
                                                    3 -> {
                                                        if (tasto == KeyEvent.KEYCODE_DPAD_LEFT) {
                                                            procedura.pinSuNo = false
                                                            crea = TastoCrea.NIENTE
                                                        } else if (tasto == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                                            // RIGHT sets pinSuNo to noDisponibile, so pinSuNo
                                                            // can only become true when noDisponibile is true;
                                                            // LEFT always clears it.
                                                            procedura.pinSuNo = noDisponibile
                                                            crea = TastoCrea.NIENTE
                                                        } else if (conferma) {
                                                            // conPin is false only when pinSuNo and
                                                            // noDisponibile are both true, which leaves crea as
                                                            // CREA. With pinSuNo false, conPin is true and crea
                                                            // becomes CIFRE.
                                                            procedura.conPin = !procedura.pinSuNo || !noDisponibile
                                                            if (procedura.conPin == true) {
                                                                crea = TastoCrea.CIFRE
                                                            }
                                                        } else {
                                                            crea = TastoCrea.NIENTE
                                                        }
                                                    }
                                                    else -> crea = TastoCrea.NIENTE
                                                }
                                                // esito is the ordinal of the chosen TastoCrea
                                                // constant: 0 ends handling, 1 and 2 select the
                                                // calls below, and any other value throws
                                                // NoWhenBranchMatchedException.
                                                val esito = crea.ordinal
                                                if (esito != 0) {
                                                    val scope = tastiOScope as CoroutineScope
                                                    val statoPin = elencoOStato as MutableState<Boolean?>
                                                    val statoCifre = scopeOStato as MutableState<GestioneProfili.Bozza>
                                                    val proceduraPin = terzoContatoreOProcedura as ProceduraProfilo
                                                    val statoEsito = scorrimentoOStato as MutableState<Boolean>
                                                    when (esito) {
                                                        // The step is read again here, after prosegui() or
                                                        // the PIN choice above. At PIN the answer goes to
                                                        // paginaProfiloRispostaPin with false; at any other
                                                        // step the profile is created through
                                                        // paginaProfiloCreaProfilo.
                                                        1 -> if (procedura.passo == ProceduraProfilo.Passo.PIN) {
                                                            Ordine.paginaProfiloRispostaPin(
                                                                procedura, applicazione, inCorso, statoAttesa, modifica,
                                                                bozza, scope, statoPin, statoCifre, primoContatore,
                                                                secondoContatore, proceduraPin, statoEsito, statoDialogo,
                                                                false,
                                                            )
                                                        } else {
                                                            Ordine.paginaProfiloCreaProfilo(
                                                                procedura, inCorso, bozza, scope, applicazione, modifica,
                                                                statoPin, statoCifre, primoContatore, secondoContatore,
                                                                proceduraPin, statoAttesa, statoEsito, null, "profilo",
                                                            )
                                                        }
                                                        // esito 2 makes the same paginaProfiloRispostaPin
                                                        // call as the PIN case above, differing only in the
                                                        // final argument, true instead of false.
                                                        2 -> Ordine.paginaProfiloRispostaPin(
                                                            procedura, applicazione, inCorso, statoAttesa, modifica,
                                                            bozza, scope, statoPin, statoCifre, primoContatore,
                                                            secondoContatore, proceduraPin, statoEsito, statoDialogo,
                                                            true,
                                                        )
                                                        else -> throw NoWhenBranchMatchedException()
                                                    }
                                                }
                                            }
                                        } else {
                                            // Keyboard steps: ENTER and NUMPAD_ENTER skip the
                                            // arrow handling and go straight to the confirm part
                                            // below.
                                            val tasto = event.keyCode
                                            val tastiera = procedura.tastiera
                                            if (tasto != KeyEvent.KEYCODE_ENTER && tasto != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                                                when (tasto) {
                                                    KeyEvent.KEYCODE_DPAD_UP -> {
                                                        // suAvanti gets set when DOWN cannot move further
                                                        // within the keyboard. UP clears it and re-enters
                                                        // the keyboard through entraDalBasso instead of
                                                        // moving up.
                                                        if (procedura.suAvanti) {
                                                            procedura.suAvanti = false
                                                            tastiera.entraDalBasso()
                                                            return@l1
                                                        }
                                                        tastiera.su()
                                                        return@l1
                                                    }
                                                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                                                        // DOWN sets suAvanti only when tastiera.giu()
                                                        // returns false; while suAvanti is already set,
                                                        // giu() is not called at all.
                                                        if (!procedura.suAvanti && !tastiera.giu()) {
                                                            procedura.suAvanti = true
                                                        }
                                                        return@l1
                                                    }
                                                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                                                        // While suAvanti is set, LEFT and RIGHT are consumed
                                                        // without moving the keyboard.
                                                        if (!procedura.suAvanti) {
                                                            tastiera.sinistra()
                                                        }
                                                        return@l1
                                                    }
                                                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                                        if (!procedura.suAvanti) {
                                                            tastiera.destra()
                                                        }
                                                        return@l1
                                                    }
                                                    // DPAD_CENTER falls through to the confirm part; any
                                                    // other key code ends invoke with false, leaving the
                                                    // key unhandled.
                                                    KeyEvent.KEYCODE_DPAD_CENTER -> {}
                                                    else -> return false
                                                }
                                            }
                                            // Confirm acts only on the first press, so holding a
                                            // confirm key applies one key, not a run of them.
                                            if (event.repeatCount == 0) {
                                                if (procedura.suAvanti) {
                                                    // With suAvanti set, confirm hands the keyboard
                                                    // controller, focus manager, draft and statoBlocco
                                                    // to paginaProfiloAvanti.
                                                    Ordine.paginaProfiloAvanti(
                                                        procedura,
                                                        titoloOTastiera as SoftwareKeyboardController,
                                                        ripresaOFuoco as FocusManager,
                                                        bozza,
                                                        statoBlocco,
                                                    )
                                                } else {
                                                    val attuale = bozza.value
                                                    val righe = TastieraStato.RIGHE
                                                    // The name is replaced on a copy of the draft, so
                                                    // the state receives a new value. The result of
                                                    // Vod.applica with the focused key is cut by
                                                    // take(24), so a 25-character result loses its last
                                                    // character.
                                                    bozza.value = attuale.copy(
                                                        nome = Vod.applica(bozza.value.nome, tastiera.tastoAFuoco).take(24),
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached after any handled key, including the back key and
                                // key-ups.
                                return true
                            }
                        }
                    }
                }
                // Reached when any check above blocks, so the key is reported as not consumed.
                false
            }
        }
    }
}
