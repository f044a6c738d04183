package top.comunicazione.player.android

import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Trailer

/**
 * Ogni 250 ms rilegge lo stato che il JavaScript ha riportato: ripiega se il video non parte, lo riprende
 * se resta fermo, torna indietro a trailer finito, in errore o in ripiego.
 */
suspend fun seguiStatoTrailer(
    stato: Trailer.Stato, app: Applicazione, id: String, versione: MutableIntState,
    riprendiChiesto: MutableState<Boolean>, web: MutableState<WebView?>
) {
    // apertaA si imposta una sola volta: è il punto da cui si misura l'attesa
    if (stato.apertaA < 0L) stato.apertaA = System.currentTimeMillis()
    // apertaA is set only if it is still negative, so a restart keeps the original start time.
    delay(250)
    // The loop exits only on FINITO, ERRORE or RIPIEGO; otherwise it ends only when the coroutine
    // is cancelled at a delay.
    while (true) {
        val adesso = System.currentTimeMillis()
        // video non partito in tempo (più tempo se il player ha dato segni di vita): ripiego
        if (!stato.partito && stato.apertaA >= 0L
            && stato.fase in listOf(Trailer.Fase.CARICAMENTO, Trailer.Fase.PRONTO, Trailer.Fase.ATTESA_OK)
            && adesso - stato.apertaA >= if (stato.vivo) 20_000L else 8_000L
        ) {
            // With apertaA at 0 and no sign of life, fallback happens at 8000 ms; once vivo is
            // true it waits until 20000 ms.
            stato.fase = Trailer.Fase.RIPIEGO
            versione.intValue += 1
        } else if (stato.fase == Trailer.Fase.PRONTO && !stato.partito
            && !stato.inBuffering && adesso - stato.prontoA >= 3_000L
        ) {
            // pronto da almeno 3 s ma fermo: si prova a farlo ripartire
            stato.fase = Trailer.Fase.ATTESA_OK
            versione.intValue += 1
        }
        // The flag is set before the call, so riprendi() is sent at most once while
        // riprendiChiesto stays true.
        if (stato.fase == Trailer.Fase.ATTESA_OK && !riprendiChiesto.value) {
            riprendiChiesto.value = true
            app.azione("trailer", "riprendi automatico")
            web.value?.evaluateJavascript("riprendi()", null)
        }
        when (stato.fase) {
            Trailer.Fase.FINITO -> { app.navigazione.indietro(); break }
            // Error and fallback end the same way: try the YouTube app, report to the probe, show
            // the notice only if the app did not open, then go back.
            Trailer.Fase.ERRORE, Trailer.Fase.RIPIEGO -> {
                val conApp = app.apriTrailerConApp(id)
                app.sonda.invia("trailerRipiego", mapOf(
                    "fase" to stato.fase.name,
                    "codice" to stato.codiceErrore,
                    "appYoutube" to conApp
                ), false)
                app.azione("trailer", "ripiego ${stato.fase.name}" + if (conApp) " app" else " non disponibile")
                if (!conApp) suAvviso("Trailer non disponibile")
                app.navigazione.indietro()
                break
            }
            else -> Unit
        }
        delay(250)
    }
}
