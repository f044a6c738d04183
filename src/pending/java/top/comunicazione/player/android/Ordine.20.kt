package top.comunicazione.player.android

import android.view.WindowManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PianoPlayer
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.TentativiPin

fun paginaPinProfiloCambia(applicazione: Applicazione) {
    applicazione.azione("profili", "pin avvio: cambia profilo")
    applicazione.navigazione.vai(Pagina.PROFILI, false)
}

fun paginaPinProfiloProva(
    inCorso: MutableState<Boolean>,
    pin: MutableState<String>,
    errore: MutableState<String>,
    valore: String,
    potere: CoroutineScope,
    applicazione: Applicazione,
    stato: PinAvvioStato,
    utente: Playlist?,
    profilo: Profilo,
    tentativi: TentativiPin,
) {
    // Blocks a second submission while the check from an earlier correct PIN is still running.
    if (inCorso.value) return
    // Without a playlist nothing happens, and the attempt is not counted because this returns
    // before tentativi.prova.
    val p = utente ?: return
    // A profile with no PIN yields an empty list of accepted values.
    when (tentativi.prova(valore, listOfNotNull(profilo.pin))) {
        PinEsito.CORRETTO -> {
            // Set before launching, so an OK pressed before the coroutine starts is already
            // ignored.
            inCorso.value = true
            potere.launch {
                paginaPinProfiloProvaCoroutine(
                    inCorso = inCorso,
                    pin = pin,
                    applicazione = applicazione,
                    utente = p,
                    profilo = profilo,
                )
            }
        }
        PinEsito.ERRATO -> {
            pin.value = ""
            errore.value = "PIN errato: riprova"
        }
        PinEsito.BLOCCATO -> {
            // troppi tentativi: la pagina si spegne e il fuoco passa al pulsante 12
            pin.value = ""
            stato.spento = true
            stato.fuoco = 12
        }
    }
}

/** Digitazione del PIN: ⌫ cancella, OK invia, ogni altro tasto aggiunge fino a 4 caratteri. */
fun paginaPinProfiloScrivi(
    pin: MutableState<String>,
    inCorso: MutableState<Boolean>,
    errore: MutableState<String>,
    valore: String,
    potere: CoroutineScope,
    applicazione: Applicazione,
    stato: PinAvvioStato,
    utente: Playlist?,
    profilo: Profilo,
    tentativi: TentativiPin,
) {
    // Once blocked, every key is ignored, including ⌫ and OK.
    if (stato.spento) return
    // OK with an empty PIN does nothing and costs no attempt.
    when (valore) {
        "⌫" -> pin.value = pin.value.dropLast(1)
        "OK" -> if (pin.value.length > 0) paginaPinProfiloProva(
            inCorso,
            pin,
            errore,
            pin.value,
            potere,
            applicazione,
            stato,
            utente,
            profilo,
            tentativi,
        )
        else -> if (pin.value.length < 4) pin.value += valore
    }
}

@Composable
fun PaginaPlayerRegistrazione(app: Applicazione, activity: MainActivity, archivio: RichiestaArchivio) {
    // Built once per page, so later changes to archivio are not picked up.
    val piano = remember {
        val fuoco = app.archivio.formatoOra()
        // startTs is in seconds and Date takes milliseconds, so 1000 becomes 1000000.
        val quando = SimpleDateFormat("dd/MM", Locale.ITALY).format(Date(archivio.registrazione.startTs * 1000))
        PianoPlayer(
            archivio.url,
            archivio.daMs,
            archivio.registrazione.titolo,
            "${archivio.canale.aVideo} · $quando ${Rw.oraBreve(archivio.registrazione.startTs, fuoco)} - ${Rw.oraBreve(archivio.registrazione.stopTs, fuoco)} · ${"{n} min".replace("{n}", archivio.registrazione.minuti.toString())}",
            archivio.registrazione.descrizione,
        )
    }
    val riproduttore = remember { Riproduttore(app, activity) }
    val menuTracce = remember { mutableStateOf(false) }
    val fuocoOsd = remember { mutableIntStateOf(0) }
    val osd = remember {
        Osd(
            azioni = riproduttore.azioniOsd({ app.lista().play(Pagina.GUIDA) }),
            sottotitoli = { riproduttore.cambiaSottotitoli() },
            prossimaTraccia = { riproduttore.prossimaTraccia() },
            precedenteTraccia = { riproduttore.tracciaPrecedente() },
        )
    }
    DisposableEffect(Unit) {
        fun avvisaUscita(completata: Boolean) =
            paginaPlayerRegistrazioneAvvisaUscita(archivio, riproduttore, completata)
        piano.prepara()
        riproduttore.prepara(
            piano,
            onFine = {
                avvisaUscita(true)
                app.vodArchivio = null
            },
        )
        onDispose {
            // Runs on every exit, so after onFine has reported, suUscita is called again with the
            // current position.
            avvisaUscita(false)
            // Lets the screen turn off again once playback is left.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            app.vodArchivio = null
        }
    }
    LaunchedEffect(menuTracce.value) {
        if (menuTracce.value) {
            try {
                osd.mostra()
                awaitCancellation()
            } finally {
                // Runs when the menu closes or the page goes away, and bumping the counter forces
                // a recomposition.
                fuocoOsd.intValue++
            }
        }
    }
    // letto qui perché la pagina si ricomponga a ogni cambio
    fuocoOsd.intValue

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        VistaPlayer(
            riproduttore = riproduttore,
            osd = osd,
            osdVisibile = menuTracce.value,
            fuoco = osd.fuoco,
            titolo = piano.nome,
            sottotitolo = piano.sottotitolo,
            descrizione = piano.descrizione,
            tracce = emptyList(),
            mostraCerca = true,
            onIndietro = {},
            onMenuTracce = {},
            mostraArRiavvolgi = false,
        )
    }
}

fun paginaPlayerRegistrazioneAvvisaUscita(
    archivio: RichiestaArchivio,
    riproduttore: Riproduttore,
    paginaSegnaMs: Boolean,
) {
    val avvisa = archivio.suUscita ?: return
    val posizione = riproduttore.posizione()
    // Nothing is reported while the second value is zero. With a pair of (120000, 3600000), a
    // completed exit sends (3600000, 3600000) and any other exit sends (120000, 3600000).
    if (posizione.second > 0L) {
        avvisa(if (paginaSegnaMs) posizione.second.toLong() else posizione.first.toLong(), posizione.second.toLong())
    }
}
