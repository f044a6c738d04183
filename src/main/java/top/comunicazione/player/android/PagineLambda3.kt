/*
 * Runs when the code page's disposable effect enters. With a non-empty code it builds a Veloce
 * activation and, unless veloce is true, a DeviceLinkPoller for the QR, and it registers each on
 * the application. Each object signals its own conflated channel through PagineLambda19 and is
 * driven by its own coroutine launched on scope. Both objects and both jobs go to
 * PaginaCodiceDisposeQr for cleanup.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.DeviceLinkPoller
import top.comunicazione.player.core.ReteCollega

/**
 * Effetto della pagina del codice: prepara l'attivazione veloce e il QR e ne avvia i lavori.
 */
class PagineLambda3(
    val applicazione: Applicazione,
    val scope: CoroutineScope,
    val veloce: Boolean,
    val codice: MutableState<String>,
    val attivo: MutableState<*>,
    val inAttesa: MutableState<*>,
    val qrStato: MutableState<DeviceLinkPoller?>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
	  // Lets the login callback reach the activation, which is only stored after construction;
	  // until then element is null and the ?. skips esitoAccesso.
	  val attivazioneRef = Ref.ObjectRef<Attivazione.Veloce?>()
	  // CONFLATED keeps one pending signal, so repeated sends before lavoro reads collapse into
	  // one.
	  val rifiutato: Channel<Unit> = Channel(Channel.CONFLATED)
	  // An empty code means no activation, so the later steps that need it are skipped and lavoro
	  // receives null.
	  val attivazione: Attivazione.Veloce? = if (codice.value.isNotEmpty()) {
	    val gestore = applicazione.attivazione
	    val nuova = gestore.Veloce(codice.value,
	        PagineLambda15(applicazione, 0) as () -> String?,
	        // The delivered credentials log in; the outcome goes back to the activation.
	        { consegna -> scope.launch { applicazione.consegnaDalCodice(1, consegna) { riuscita, motivo -> attivazioneRef.element?.esitoAccesso(motivo ?: "", riuscita) } } },
	        { stato ->
	          (attivo as MutableState<Boolean>).value = stato == "ricevuta"
	          (inAttesa as MutableState<String>).value = when (stato) {
	            "ricevuta" -> "Lista ricevuta, accesso in corso…"
	            "riprovo" -> "Riprovo fra poco…"
	            else -> "In attesa…"
	          }
	        },
	        { passo, dati -> applicazione.passoAttivazione(passo, dati) })
	    // Registered before the ref is filled, so the application sees the new activation as soon
	    // as it exists.
	    gestore.veloceCorrente = nuova
	    nuova
	  } else {
	    null
	  }
	  attivazioneRef.element = attivazione
	  if (attivazione != null) {
	    attivazione.suProgramma = PagineLambda19(rifiutato, 0)
	  }
	  if (attivazione != null) {
	    val conSegreto = applicazione.identita.segreto() != null
	    applicazione.passoAttivazione("schermata del codice aperta",
	        mapOf(Pair("conSegreto", conSegreto)))
	  }
	  val dentro = scope.launch { lavoro(attivazione, rifiutato) }
	  // The poller needs a code and the non-fast mode, and it uses the code itself as the device
	  // id for ReteCollega.
	  val qrc: DeviceLinkPoller? = if (codice.value.isNotEmpty() && !veloce) {
	    val did = codice.value
	    val qc = DeviceLinkPoller(applicazione.orologio, ReteCollega(applicazione, did))
	    applicazione.qrCorrente = qc
	    qc
	  } else {
	    null
	  }
	  // Written even when null, so the page's QR state is cleared when no poller is built.
	  qrStato.value = qrc
	  val qrRifiutato: Channel<Unit> = Channel(Channel.CONFLATED)
	  if (qrc != null) {
	    qrc.suProgramma = PagineLambda19(qrRifiutato, 1)
	  }
	  if (qrc != null) {
	    // Visibility follows applicazione.inPrimoPiano through id 28.
	    qrc.visibile = PagineLambda15(applicazione, 28) as () -> Boolean
	  }
	  if (qrc != null) {
	    // Linked from the phone: the activation asks for the credentials at once.
	    qrc.suCollegata = { attivazione?.primoPiano() }
	  }
	  if (qrc != null) {
	    // Id 29 reaches the else branch of PagineLambda15, which logs "codice rifiutato".
	    qrc.suRifiutato = PagineLambda15(applicazione, 29) as () -> Unit
	  }
	  // Launched even when qrc is null, so lavoroQr must accept a null poller.
	  val qrDentro = scope.launch { lavoroQr(qrc, qrRifiutato) }
	  return PaginaCodiceDisposeQr(attivazione, applicazione, qrc, dentro, qrDentro)
  }
}
