/*
 * Listens to one ExoPlayer on behalf of a Riproduttore and writes what it observes back into that
 * object: startup timings, audio decoder and output details, and HTTP refusals. Completed loads
 * fill the tappe record with the first manifest and first segment times, plus the segments and
 * bytes fetched before the first frame. A load error that carries an HTTP response code is
 * classified through Rw. When it counts, the manifest is marked as refused and the riaggancio
 * sequence restarts. Audio callbacks keep decoderAudio, uscitaAudio and tracciaAudioEntrata
 * current, and the remaining overrides do nothing.
 */
package top.comunicazione.player.android

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException
import top.comunicazione.player.core.DashClearKey
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.UscitaAudio

class RiproduttoreRicostruisci2(
    val exoPlayer: ExoPlayer,
    val riproduttore: Riproduttore,
    val voce: DashClearKey.Voce?
) : AnalyticsListener, Player.Listener {
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onPlayerError(error: PlaybackException) {}
    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Tappe dell'avvio: il primo manifest e il primo segmento fissano i
        // tempi; segmenti e byte caricati prima del primo fotogramma si sommano.
        val ora = System.currentTimeMillis()
        // In tappe a value below zero means that milestone has not been reached yet, so each
        // milestone is written only once and later loads leave it alone.
        val tappe = riproduttore.tappe
        val url = loadEventInfo.uri.toString()
        // inizio is when the load began, so ora - inizio below equals loadDurationMs: a segment
        // loaded in 350 ms records segmentoScaricoMs = 350.
        val inizio = ora - loadEventInfo.loadDurationMs
        when (mediaLoadData.dataType) {
            C.DATA_TYPE_MANIFEST -> {
                // With apertoA = 1000 and the first manifest finishing at ora = 1450, manifestMs
                // becomes 450.
                if (tappe.manifestMs < 0) {
                    tappe.manifestMs = ora - tappe.apertoA
                    tappe.manifestByte = loadEventInfo.bytesLoaded
                    // Takes the part between a lowercase scheme's "://" and the next slash, port
                    // included; a uri with an uppercase scheme or no match gives an empty string.
                    tappe.manifestHost =
                        Regex("^[a-z]+://([^/]+)").find(url)?.groupValues?.get(1) ?: ""
                }
            }
            C.DATA_TYPE_MEDIA -> {
                if (tappe.segmentoMs < 0) {
                    tappe.segmentoMs = ora - tappe.apertoA
                    tappe.segmentoByte = loadEventInfo.bytesLoaded
                    tappe.segmentoScaricoMs = ora - inizio
                }
                // Counting stops once primoFotogrammaMs is set, so segmentiPrima and bytePrima
                // cover only the media loads finished before the first frame.
                if (tappe.primoFotogrammaMs < 0) {
                    tappe.segmentiPrima++
                    tappe.bytePrima += loadEventInfo.bytesLoaded
                }
            }
        }
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // manifestNegato is set further down, so only the first counted refusal is acted on and
        // later errors return here.
        if (riproduttore.chiuso || riproduttore.manifestNegato) return
        // Errors from a player that is no longer the current one are dropped, and so is every
        // error while a voce is attached.
        if (riproduttore.player != exoPlayer || voce != null) return
        // il primo codice HTTP non valido tra le cause dell'errore
        val negato = generateSequence<Throwable>(error) { it.cause }
            .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
            .firstOrNull() ?: return
        // The headers that Rw.richiesta builds for the refused uri go both to Rw.contata and to
        // chiusaDalServer.
        val formato = Rw.formato(riproduttore.url)
        val intestazioni = Rw.richiesta(formato, negato.dataSpec.uri.toString())
        // If Rw.tipo returns null, handling ends here without changing any state.
        val esito = Rw.tipo(
            negato.responseCode, listOf(error), riproduttore.primoFotogramma, riproduttore.app.reteDisponibile()
        ) ?: return
        val daQuiSenza = !riproduttore.app.privacy.passaDalNodo(riproduttore.url)
        if (!Rw.contata(
                esito, formato, riproduttore.live, negato.responseCode, intestazioni, daQuiSenza
            )
        ) return
        // This is set before chiusaDalServer runs, so the handler will not act again even when
        // that call takes over.
        riproduttore.manifestNegato = true
        if (riproduttore.chiusaDalServer(esito, negato.responseCode, intestazioni)) return
        // il riaggancio riparte da capo, se non è chiuso, arreso o in pausa
        val riaggancio = riproduttore.riaggancio
        val ora = System.currentTimeMillis()
        // Setting ultimaPosizione to -1 and giving avanzatoA and sorgenteDa fresh timestamps
        // resets progress tracking. suTentativo gets the current count, not an incremented one.
        if (!riaggancio.chiuso && !riaggancio.arreso && !riaggancio.pausaUtente) {
            riaggancio.inAttesa = false
            riaggancio.ultimoMotivo = "chiusura dal server: " + "manifest negato dal server"
            riaggancio.avanzatoA = ora
            riaggancio.ultimaPosizione = -1L
            riaggancio.sorgenteDa = ora
            riaggancio.suTentativo(riaggancio.tentativi, riaggancio.ultimoMotivo)
        }
    }

    override fun onDownstreamFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        mediaLoadData: MediaLoadData
    ) {}
    override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        bytesLoaded: Long,
        bitrateEstimate: Long
    ) {}
    override fun onVideoDisabled(
        eventTime: AnalyticsListener.EventTime,
        decoderCounters: DecoderCounters
    ) {}
    override fun onAudioTrackInitialized(
        eventTime: AnalyticsListener.EventTime,
        audioTrackConfig: AudioSink.AudioTrackConfig
    ) {
        // Any throw in this block is swallowed, so a failure while reporting the output never
        // reaches the player's callback chain.
        try {
            if (riproduttore.chiuso) return
            val uscita = UscitaAudio.Uscita(
                audioTrackConfig.encoding,
                audioTrackConfig.sampleRate,
                audioTrackConfig.channelConfig,
                audioTrackConfig.tunneling,
                audioTrackConfig.offload,
                audioTrackConfig.bufferSize
            )
            riproduttore.uscitaAudio = uscita
            // The key combines uscita with decoderAudio, the name stored by
            // onAudioDecoderInitialized. datiAudio is passed as a lambda and is not computed here.
            riproduttore.app.uscitaAudio(
                UscitaAudio.tipo(riproduttore.contenuto?.tipo),
                UscitaAudio.chiave(uscita, riproduttore.decoderAudio)
            ) { riproduttore.datiAudio() }
        } catch (ignorato: Throwable) {
            // osservazione dell'uscita: ogni eccezione è ignorata
        }
    }
    /**
     * If an older decoder's release arrives after a newer one has initialized, the newer name
     * stays in place.
     */
    override fun onAudioDecoderReleased(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String
    ) {
        // si azzera solo se è ancora il decoder registrato
        if (riproduttore.decoderAudio == decoderName) riproduttore.decoderAudio = null
    }
    override fun onAudioDecoderInitialized(
        time: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        // The name is stored even after close; only the report is skipped then. The report is sent
        // for names starting with "ffmpeg".
        riproduttore.decoderAudio = decoderName
        if (!riproduttore.chiuso && decoderName.startsWith("ffmpeg")) {
            riproduttore.segnala(
                "audio_ffmpeg", null, null, null,
                "audio dal decoder FFmpeg: $decoderName", true
            )
        }
    }
    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        try {
            // Records the incoming sample rate, channel count, MIME type and codecs; any throw
            // while building it is dropped.
            riproduttore.tracciaAudioEntrata = UscitaAudio.Traccia(
                format.sampleRate, format.channelCount, format.sampleMimeType, format.codecs
            )
        } catch (ignorato: Throwable) {
            // osservazione, muta
        }
    }
}
