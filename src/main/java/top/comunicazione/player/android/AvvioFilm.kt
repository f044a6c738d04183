package top.comunicazione.player.android

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import java.io.IOException
import java.net.SocketTimeoutException
import top.comunicazione.player.core.ErrorePlayer

/** Sorgente che sorveglia l'avvio di un video remoto: se la prima apertura va
 *  in timeout o risponde con qualcosa che non è video, riapre una sola volta. */
class AvvioFilm(private val su: DataSource, private val stato: Stato) : DataSource {

  /** Stato di avvio: partito = il decoder ha ricevuto i primi byte,
   *  ritentato = la riapertura è già stata fatta. Condiviso fra la sorgente
   *  e la politica d'errore. */
  class Stato {
    @Volatile var partito = false
    @Volatile var ritentato = false
    @Volatile var aperture = 0
    @Volatile var motivo: String? = null
  }

  private var spec: DataSpec? = null
  // La risposta non è video (per esempio una pagina HTML): niente altre
  // riaperture dalla read, il motivo resta marcato.
  private var nonVideo = false

  /** Prima dell'avvio conta un timeout in qualunque punto della catena delle
   *  cause; dopo l'avvio no. */
  private fun lento(e: IOException): Boolean {
    val t = !stato.partito && generateSequence<Throwable>(e) { it.cause }.any { it is SocketTimeoutException }
    if (t) stato.motivo = "balancer_lento"
    return t
  }

  /** Content-Type della risposta, con la chiave confrontata senza badare a
   *  maiuscole e minuscole. */
  private fun contentType(): String? = su.responseHeaders.entries.firstOrNull { (k, _) -> k != null && k.equals("Content-Type", ignoreCase = true) }?.value?.firstOrNull()

  override fun open(dataSpec: DataSpec): Long {
    // The flag describes the current response only.
    nonVideo = false
    spec = dataSpec
    // Once started, later opens pass straight through, neither counted nor probed.
    if (stato.partito) return su.open(dataSpec)   // già partito: niente sonda
    // Conta le aperture: solo la prima può ritentare.
    stato.aperture++
    val seconda = stato.aperture == 1
    val lunghezza = try {
      su.open(dataSpec)
    } catch (e: IOException) {
      // Rethrow anything but a timeout before start on the first counted open.
      if (!lento(e) || !seconda) throw e
      return ritenta(dataSpec)
    }
    // Risposta che non è video: la prima apertura ritenta una volta, poi si
    // marca il motivo.
    if (ErrorePlayer.rispostaNonVideo(lunghezza, contentType())) {
      if (seconda && !stato.ritentato) return ritenta(dataSpec)
      nonVideo = true
      stato.motivo = "balancer_html"
    }
    return lunghezza
  }

  override fun read(buffer: ByteArray, offset: Int, length: Int): Int = try {
    su.read(buffer, offset, length)
  } catch (e: IOException) {
    val s = spec
    // Reopen from read only for a timeout before start on a video response, on the first counted
    // open, with no earlier retry.
    if (!lento(e) || stato.partito || nonVideo || stato.ritentato || stato.aperture != 1 || s == null) throw e
    ritenta(s)                                    // timeout prima dell'avvio: riapri e rileggi
    // ritentato is now true, so a second timeout here rethrows: the recursion goes one level at
    // most.
    read(buffer, offset, length)
  }.also {
    // Only a positive read of a video response counts as started; zero or end of input does not.
    if (it > 0 && !nonVideo && !stato.partito) {
      stato.partito = true
      stato.motivo = null    // partito davvero: nessun motivo da riportare
    }
  }

  /** Una sola riapertura: chiude, riapre e ricontrolla la risposta. */
  private fun ritenta(spec: DataSpec): Long {
    // Set before the reopen so that a failed reopen still stops Politica from retrying.
    stato.ritentato = true
    try {
      // Close errors are ignored because the old response is discarded anyway.
      su.close()
    } catch (e: IOException) {
    }
    val lunghezza = try {
      su.open(spec)
    } catch (e: IOException) {
      lento(e)   // marchia il motivo, poi rilancia comunque
      throw e
    }
    if (ErrorePlayer.rispostaNonVideo(lunghezza, contentType())) {
      nonVideo = true
      stato.motivo = "balancer_html"
    }
    return lunghezza
  }

  override fun close() = su.close()

  /** Politica d'errore di caricamento: dopo una riapertura senza avvio, nessun
   *  altro ritentativo. */
  class Politica(private val stato: () -> Stato) : DefaultLoadErrorHandlingPolicy(1) {
    override fun getRetryDelayMsFor(info: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
      val avvioFilm = stato()
      // C.TIME_UNSET makes the player give up on this load instead of retrying.
      return if (avvioFilm.ritentato && !avvioFilm.partito) C.TIME_UNSET else super.getRetryDelayMsFor(info)
    }
  }

  override fun addTransferListener(listener: TransferListener) = su.addTransferListener(listener)
  override fun getUri(): Uri? = su.uri
  override fun getResponseHeaders(): Map<String, List<String>> = su.responseHeaders
}
