/*
 * Implements one function object with two behaviours, chosen by which constructor built it.
 * Variant 0 attaches an archive recording to a Riproduttore, opens it and takes over the
 * activity's keys. Variant 1 applies the choice made in a profile's PIN box. The shared fields
 * hold different types in each variant, so each branch of invoke casts them back to what its own
 * constructor stored. Running a branch on fields from the other constructor would fail those
 * casts. Both variants work by changing Compose state passed in at construction.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.ArchivioStatoLambda7
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.PianoPlayer
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.RichiestaArchivio

/**
 * Variante 0: effetto che collega il riproduttore a una registrazione d'archivio.
 * Variante 1: scelta fatta nel riquadro del PIN di un profilo.
 */
@Suppress("UNCHECKED_CAST")
class PaginaVodLambda45 : (Any?) -> Any? {
    /**
     * Picks the branch of invoke; the constructors only ever set it to 0 or 1.
     */
    private val variante: Int
    /**
     * The type of each Any field depends on variante. For example, this one is a Riproduttore in
     * variant 0 and a PinDelProfilo in variant 1.
     */
    private val riproduttoreOProfilo: Any
    private val playerOCifre: Any
    private val archivioOErrore: Any
    private val activityOFuoco: Any
    private val applicazione: Applicazione
    /**
     * Both variants increment this counter: it is the epoch in variant 0 and the digit-focus
     * counter in variant 1.
     */
    private val contatore: MutableIntState
    private val osdOConferma: Any
    private val titoliOBozza: MutableState<*>

    internal constructor(
        riproduttore: Riproduttore,
        player: PianoPlayer,
        archivio: RichiestaArchivio,
        activity: MainActivity,
        applicazione: Applicazione,
        epoca: MutableIntState,
        osd: Osd,
        mostraTitoli: MutableState<Boolean>,
    ) {
        // Variant 0 stores the player, archive request, activity and OSD in the shared untyped
        // fields.
        variante = 0
        riproduttoreOProfilo = riproduttore
        playerOCifre = player
        archivioOErrore = archivio
        activityOFuoco = activity
        this.applicazione = applicazione
        contatore = epoca
        osdOConferma = osd
        titoliOBozza = mostraTitoli
    }

    constructor(
        profilo: PinDelProfilo,
        applicazione: Applicazione,
        bozza: MutableState<GestioneProfili.Bozza>,
        cifre: MutableState<String>,
        errore: MutableState<*>,
        fuocoCifre: MutableIntState,
        fuocoDialogo: MutableIntState,
        confermaTogli: MutableState<Boolean>,
    ) {
        // Variant 1 reuses the same fields for the digits, error, dialog focus and
        // remove-confirmation states.
        variante = 1
        riproduttoreOProfilo = profilo
        this.applicazione = applicazione
        titoliOBozza = bozza
        playerOCifre = cifre
        archivioOErrore = errore
        contatore = fuocoCifre
        activityOFuoco = fuocoDialogo
        osdOConferma = confermaTogli
    }

    override fun invoke(argomento: Any?): Any? {
        when (variante) {
            0 -> {
                val riproduttore = riproduttoreOProfilo as Riproduttore
                val archivio = archivioOErrore as RichiestaArchivio
                val player = playerOCifre as PianoPlayer
                // All four callbacks are assigned before apri is called.
                riproduttore.messaggioPerHttp = { null }
                riproduttore.suFine = ArchivioStatoLambda7(applicazione, archivio, riproduttore, 12)
                riproduttore.suSospensione = { Ordine.paginaPlayerRegistrazioneAvvisaUscita(archivio, riproduttore, false) }
                riproduttore.suAbbandono = PagineLambda15(applicazione, 27)
                // Opens player.url from player.daMs, passing false. The content descriptor has
                // kind "registrazione", the channel's streamId, and a label that joins the channel
                // name and the recording title with a separator character.
                riproduttore.apri(player.url, false, player.daMs,
                    ErrorePlayer.Contenuto("registrazione", archivio.canale.streamId,
                        "${archivio.canale.nome} \u00B7 ${archivio.registrazione.titolo}"))
                // Increments the epoch after opening, so anything that reads this state sees a new
                // value.
                contatore.intValue++
                val activity = activityOFuoco as MainActivity
                // Replaces the activity's key handler with one that captures the OSD, the titles
                // flag, the player, the archive and the same epoch counter.
                activity.suTasto = { PaginaVodLambda34(osdOConferma as Osd, applicazione, titoliOBozza,
                    riproduttore, archivio, contatore, 6).invoke(it) as Boolean }
                // The effect's result is the object built from the activity, the constant 3 and
                // the player.
                return object : DisposableEffectResult { override fun dispose() { activity.suTasto = null; riproduttore.rilascia() } }
            }
            else -> {
                // The argument must be an Int; any other type makes this cast throw.
                val scelta = argomento as Int
                val profilo = riproduttoreOProfilo as PinDelProfilo
                // The box is closed whatever the choice, including unknown values.
                profilo.riquadro = false
                // Choice 0 means edit, with modifica set to true. Choice 1 means remove. Any other
                // value, such as 2 or -1, gives NIENTE with modifica false.
                val dopo = when (scelta) {
                    0 -> {
                        profilo.modifica = true
                        PinDelProfilo.Dopo.CIFRE
                    }
                    1 -> {
                        profilo.modifica = false
                        PinDelProfilo.Dopo.CONFERMA_TOGLI
                    }
                    else -> {
                        profilo.modifica = false
                        PinDelProfilo.Dopo.NIENTE
                    }
                }
                when (dopo) {
                    PinDelProfilo.Dopo.CIFRE -> {
                        // Logs the draft's n, then clears the typed digits and the error and bumps
                        // both focus counters, so a new entry starts empty.
                        applicazione.azione("profili",
                            "pin ${(titoliOBozza.value as GestioneProfili.Bozza).n}: modifica")
                        (playerOCifre as MutableState<String>).value = ""
                        (archivioOErrore as MutableState<Any?>).value = null
                        contatore.intValue += 1
                        (activityOFuoco as MutableIntState).intValue += 1
                    }
                    PinDelProfilo.Dopo.CONFERMA_TOGLI -> {
                        // Only raises the remove-confirmation flag; nothing about the PIN changes
                        // here.
                        applicazione.azione("profili",
                            "pin ${(titoliOBozza.value as GestioneProfili.Bozza).n}: togli")
                        (osdOConferma as MutableState<Boolean>).value = true
                    }
                    PinDelProfilo.Dopo.NIENTE -> {}
                }
                return Unit
            }
        }
    }
}
