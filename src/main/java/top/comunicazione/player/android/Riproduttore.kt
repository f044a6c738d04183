/*
 * Runs an ExoPlayer for the internal player and keeps in stato what the on-screen controls read.
 * apri resets the per-source fields and increments the aperture counter. Local files go straight
 * to ricostruisci. Remote sources first check the channel or the list's connections, continuing in
 * dopoConnessioni. ricostruisci builds a fresh ExoPlayer with either a DASH or a plain
 * media-source factory. The ascoltatore callbacks feed first-frame timing, tracks, video size and
 * errors into stato, riaggancio and telemetry. Late asynchronous results are dropped once a newer
 * apri or rilascia has changed the counter.
 */
package top.comunicazione.player.android

import android.content.Context
import android.content.Intent
import android.media.MediaCodecList
import android.net.Uri
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.StringReader
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Azioni
import top.comunicazione.player.core.ConnessioniStato
import top.comunicazione.player.core.DashClearKey
import top.comunicazione.player.core.DashRete
import top.comunicazione.player.core.DownloadUtils
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Proxy
import top.comunicazione.player.core.Riaggancio
import top.comunicazione.player.core.Tracce
import top.comunicazione.player.core.UscitaAudio

/**
 * Il player interno: apre una sorgente (diretta, film, episodio, registrazione o file scaricato) su
 * ExoPlayer, controlla prima le connessioni della lista, riaggancia le cadute e tiene lo stato che
 * l'OSD disegna.
 */
class Riproduttore(val app: Applicazione, val ctx: Context) {

    /** Dati per riprendere la riproduzione di una sorgente. */
    class Ripresa(
        val url: String, val live: Boolean, val daMs: Long, val contenuto: ErrorePlayer.Contenuto?, val chiesta: Boolean,
    )

    /** Lo schermo tenuto acceso: [buildCalled] se lo è, [flags] lo accende o spegne. */
    class Schermo(val flags: (Boolean) -> Any) { var buildCalled = false }

    /** Etichetta delle proporzioni: testo e ora in cui scade. */
    class Etichetta { var mNext: Any? = null; var mData = 0L }

    /** Tappe dell'avvio, in ms dall'apertura ([apertoA]); -1 finché non accadono. */
    class Tappe(val apertoA: Long) {
        /**
         * Manifest timing, size and host, then first-segment timing and size. -1 means the event
         * has not happened yet.
         */
        var manifestMs = -1L; var manifestByte = 0L; var manifestHost = ""
        var segmentoMs = -1L; var segmentoByte = 0L; var segmentoScaricoMs = 0L
        var primoFotogrammaMs = -1L; var segmentiPrima = 0; var bytePrima = 0L
    }

    /** La superficie del video: [resizeMode] 0 adatta, 1 riempie, 2 ingrandisce; [scala] allarga in orizzontale. */
    class Superficie(ctx: Context) : FrameLayout(ctx) {
        /**
         * The only child. onLayout sizes it and centres it inside the frame.
         */
        val superficie = SurfaceView(ctx)
        var resizeMode = 0
        var scala = 1f
        /**
         * Width-to-height ratio of the picture, set from onVideoSizeChanged. At 0 the surface just
         * fills the frame.
         */
        var rapporto = 0f
        init { addView(superficie) }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            // Frame size. The surface starts at full size and only one side is changed below.
            val w = r - l; val h = b - t
            var vw = w; var vh = h
            // ar includes the horizontal stretch. A 16:9 video (1.778) with scala 1.3333 gives
            // about 2.37.
            val ar = rapporto * scala
            // Fill mode (1), an unknown ratio or a zero-sized frame leave the surface at full
            // frame size.
            if (ar > 0f && resizeMode != 1 && w > 0 && h > 0) {
                // Adatta: il video sta tutto dentro; zoom: riempie tagliando i bordi.
                val piuLargo = ar > w.toFloat() / h
                // Fit (0) keeps the side that limits the video and shrinks the other. Zoom (2)
                // does the opposite, so one side overflows. Example: with a 1920x1080 frame and ar
                // 2.37, fit gives a height of 1920/2.37 = 810, while zoom gives a width of about
                // 1080*2.37 = 2560.
                if (piuLargo == (resizeMode == 0)) vh = (w / ar).toInt() else vw = (h * ar).toInt()
            }
            // EXACTLY specs force the computed size onto the SurfaceView regardless of its own
            // measuring.
            superficie.measure(MeasureSpec.makeMeasureSpec(vw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(vh, MeasureSpec.EXACTLY))
            // Centred in the frame. When vw exceeds w, the left offset goes negative by the same
            // amount the right edge overflows.
            superficie.layout((w - vw) / 2, (h - vh) / 2, (w + vw) / 2, (h + vh) / 2)
        }
    }

    /** Le proporzioni scelte valgono per la sessione: un player nuovo parte da quelle. */
    val stato = RiproduttoreStato().apply { proporzioni = app.proporzioniSessione }
    /**
     * Built with this instance's callbacks. Its tentativi, sorgenteDa and ultimaPosizioneNota are
     * read back in chiusaDalServer and ricostruisci.
     */
    val riaggancio = Riaggancio(RiproduttoreCallback(this, 0), PlayerLambda1(this, 24), PlayerKtExternalSyntheticLambda2(this, 8))
    /**
     * One view kept for the whole life of the instance; each new ExoPlayer renders into its
     * SurfaceView.
     */
    val view = Superficie(ctx)
    /**
     * buildCalled mirrors whether playback is running. Only onIsPlayingChanged and rilascia call
     * flags, and only on a change.
     */
    val schermo = Schermo(PlayerKtExternalSyntheticLambda2(this, 9))
    val etichetta = Etichetta()
    /**
     * Replaced by ricostruisci with the current time for each new ExoPlayer.
     */
    var tappe = Tappe(0L)
    /**
     * Reset by apri. The plain-source factory and its error policy both read it.
     */
    var avvioFilm = AvvioFilm.Stato()

    /**
     * Null between rilasciaPlayer and the next ricostruisci. The methods here that use it check
     * for null first.
     */
    var player: ExoPlayer? = null
    var url = ""
    var live = false
    var contenuto: ErrorePlayer.Contenuto? = null
    var posizioneIniziale = 0L
    var ultimaChiesta = false
    /**
     * Starts true, so nothing runs before the first apri. rilascia sets it back to true, and
     * ricostruisci, dopoConnessioni and errore return early while it is set.
     */
    var chiuso = true
    /**
     * Incremented by apri and by rilascia. Asynchronous work captures the value and is dropped
     * when it no longer matches, as in dopoConnessioni.
     */
    var aperture = 0
    /**
     * Copied in ricostruisci: the opening the current ExoPlayer was built for.
     */
    var aperturaDelPlayer = 0
    /**
     * When set, ricostruisci uses the DASH factory with its DRM. apri and ripiegaDaDash clear it,
     * and the source then plays from the plain URL.
     */
    var dash: DashClearKey.Voce? = null
    var primoFotogramma = false
    var manifestNegato = false
    /**
     * While set, errore still reports the failure but does not hand it to riaggancio.
     */
    var pezzoFallito = false
    var seekInCorso = false
    var noAlDialogo = false
    var ultimoErrore: Proxy.TipoErrore? = null
    var motivoProva: String? = null
    var decoderAudio: String? = null
    var uscitaAudio: UscitaAudio.Uscita? = null
    var tracciaAudioEntrata: UscitaAudio.Traccia? = null
    var ultimiAudio: List<String> = emptyList()
    var sottotitoliScelti: Pair<String, String>? = null
    /**
     * The running capability probe. While non-null, leggiTracce will not start a second one. It is
     * cancelled at the first frame, by apri and by rilascia.
     */
    var prova: Job? = null
    /**
     * Started once by apri and cancelled only by rilascia, so it survives later openings.
     */
    var campioni: Job? = null
    /**
     * Cleared when the background handler abandons playback after too long in the background.
     */
    var ripresa: Ripresa? = null
    var composizioniVideo = 0

    /**
     * Hooks set by the page. suFine fires at the end of non-live playback. suAbbandono fires after
     * an external player starts or after a long absence.
     */
    var suPosizione: (Long, Long) -> Any? = { _, _ -> }
    var suFine: () -> Any? = {}
    var suSospensione: () -> Any? = {}
    var suAbbandono: () -> Any? = {}
    /**
     * Maps an HTTP code to an account message. A null result lets errore carry on with normal
     * handling.
     */
    var messaggioPerHttp: (Int) -> Any? = { null }

    /** Riceve i cambi di server DNS mentre il riproduttore è aperto. */
    private val suDns = RiproduttoreCallback(this, 1)

    init {
        // Uscendo dal primo piano il player si ferma e al ritorno riparte; dopo un'assenza lunga si lascia.
        val secondoPiano = InSecondoPiano(this)
        app.secondoPiano.registra(object : RiproduttoreSecondoPiano {
            override fun sospendi() = secondoPiano.sospendi()
            override fun riprendi() = secondoPiano.riprendi()
            // The resume data is dropped before the page is told, so nothing is left to resume.
            override fun abbandonaPerTroppoPrimoPiano() { ripresa = null; suAbbandono() }
        })
    }

    /** Apre [url] da [daMs]; una diretta passa prima dall'MPD del backoffice, poi dalle connessioni. */
    fun apri(url: String, live: Boolean, daMs: Long = 0L, contenuto: ErrorePlayer.Contenuto? = null, anteprimaChiesta: Boolean = false) {
        // Any previous ExoPlayer is released first, which also returns its connection slot before
        // the new source is checked.
        rilasciaPlayer()
        val ora = System.currentTimeMillis()
        this.url = url; this.live = live; this.contenuto = contenuto
        posizioneIniziale = daMs; ultimaChiesta = anteprimaChiesta
        chiuso = false; dash = null; pezzoFallito = false; manifestNegato = false
        avvioFilm = AvvioFilm.Stato(); prova?.cancel(); prova = null; motivoProva = null
        // The number of this opening; every continuation launched below carries it.
        val apertura = ++aperture
        // vivi is a set and the DNS listener is added after a contains check, so repeated apri
        // calls add no duplicates.
        vivi.add(this)
        if (!app.ascoltatoriDns.contains(suDns)) app.ascoltatoriDns.add(suDns)
        stato.messaggio = null; stato.videoNonSupportato = false; stato.primoFotogrammaMs = null
        // The source shown to the user has its credentials masked by senzaCredenziali.
        stato.sorgente = senzaCredenziali(url); stato.tentativi = 0; stato.dash = false
        riaggancio.sorgenteNuova(ora)
        app.azione("player", "apri " + (contenuto?.tipo ?: if (live) "live" else "vod"))
        if (campioni == null) campioni = app.scope.launch { avviaCampioni() }
        // I file scaricati non occupano connessioni della lista.
        if (!url.startsWith("http")) { ricostruisci(); return }
        // Live channels with content go through the channel path and everything else checks
        // connections. Both run on the app scope with the captured opening.
        app.scope.launch { if (live && contenuto != null) apriCanale(apertura, contenuto.id) else leggiConnessioni(apertura) }
    }

    /** Esito del controllo connessioni per l'apertura [apertura]. */
    fun dopoConnessioni(esito: ConnessioniStato.Esito, apertura: Int) {
        // Results from an older opening, or arriving after close, are ignored.
        if (chiuso || apertura != aperture) return
        // Only Piene and Scaduta stop playback; any other outcome builds the player.
        when (esito) {
            is ConnessioniStato.Esito.Piene -> connessioniPiene(esito)
            is ConnessioniStato.Esito.Scaduta -> ferma("La tua lista è scaduta: rivolgiti a chi te l'ha data", "lista_scaduta")
            else -> ricostruisci()
        }
    }

    /** Connessioni al massimo: un download della lista si mette in pausa, altrimenti si rifiuta. */
    fun connessioniPiene(esito: ConnessioniStato.Esito.Piene) {
        // The full-connections event is reported whether or not a download can be paused.
        app.connessioniPiene(esito.l, esito.via, contenuto?.tipo, emptyMap())
        val scarico = app.scarica.daMettereInPausa()
        // Pausing needs both an eligible download and the manager's agreement. The player is then
        // recorded in pausaPer, and the wait is tied to the current opening.
        if (scarico != null && app.scarica.gestore.pausa(scarico.id, scarico.profilo, "guarda")) {
            app.scarica.pausaPer = this
            stato.messaggio = "Download in pausa: il video parte appena la connessione si libera, pu\u00f2 servire un minuto"
            val apertura = aperture
            app.scope.launch { guardaDopoPausa(apertura, "in_corso") }
            return
        }
        // The refusal follows the list limit. With max 1 the singular sentence is used; with max 3
        // both {n} become 3.
        val max = esito.l.max
        ferma(if (max == 1) "La tua lista consente 1 visione alla volta e c'è già 1 dispositivo collegato"
            else "La tua lista consente {n} visioni alla volta e ci sono già {n} dispositivi collegati".replace("{n}", max.toString()), "connessioni_piene")
    }

    /** Le connessioni piene si misurano soltanto. */
    fun soloMisura(esito: ConnessioniStato.Esito.Piene, via: String, http: Int) {
        app.connessioniPiene(esito.l, esito.via, via, mapOf("http" to http))
    }

    /**
     * Sets the message, marks the error permanent in riaggancio, releases the player and reports a
     * refusal under codice.
     */
    private fun ferma(messaggio: String, codice: String) {
        stato.messaggio = messaggio
        riaggancio.errorePermanente()
        rilasciaPlayer()
        segnala("rifiuto", codice, messaggio, null, null, false)
    }

    /** Dopo la pausa di un download si riprova l'apertura corrente. */
    fun guardaDopoPausa() {
        // The current opening is captured, so a later apri turns this retry stale.
        val apertura = aperture
        app.scope.launch { guardaDopoPausa(apertura, "in_pausa") }
    }

    /** Crea un ExoPlayer nuovo sull'URL corrente (o sull'MPD della diretta). */
    fun ricostruisci() {
        // After rilascia nothing is rebuilt.
        if (chiuso) return
        // Releasing first also closes the old connection slot before app.connessioni.aperto
        // registers the new one.
        rilasciaPlayer()
        // Read once, so the factory, the DRM and the media item all use the same entry.
        val voce = dash
        // Plain sources send a browser user agent and may follow redirects between http and https.
        val http = DefaultHttpDataSource.Factory().setUserAgent(UA_BROWSER).setAllowCrossProtocolRedirects(true)
        val fabbrica = if (voce != null) {
            val sessione = DashRete.Sessione(UA_BROWSER)
            // Manifest and chunk loads share one DashRete session. The second factory (true) is
            // the manifest loader and the first (false) is the chunk loader.
            DashMediaSource.Factory(DefaultDashChunkSource.Factory { SorgenteMpd(sessione, false) }) { SorgenteMpd(sessione, true) }
                .setDrmSessionManagerProvider { voce.drm() }
        } else {
            // The error policy reads avvioFilm through a lambda, so it sees the current value
            // after apri replaces it.
            DefaultMediaSourceFactory(PezziMpd(ctx, PezziMpd(http, avvioFilm))).setLoadErrorHandlingPolicy(AvvioFilm.Politica { avvioFilm })
        }
        val p = ExoPlayer.Builder(ctx).setMediaSourceFactory(fabbrica).build()
        player = p
        // I file scaricati non occupano connessioni della lista.
        if (url.startsWith("http")) app.connessioni.aperto(this, url)
        // Records which opening this ExoPlayer belongs to.
        aperturaDelPlayer = aperture
        primoFotogramma = false
        tappe = Tappe(System.currentTimeMillis())
        p.addAnalyticsListener(RiproduttoreRicostruisci2(p, this, voce))
        p.addListener(ascoltatore)
        p.setVideoSurfaceView(view.superficie)
        // Live starts at the default position. Otherwise a positive last position from riaggancio
        // wins over the requested start. Example: requested 60000 and last known 95000 resumes at
        // 95000.
        val da = if (live) C.TIME_UNSET else riaggancio.ultimaPosizioneNota.takeIf { it > 0 } ?: posizioneIniziale
        // Un flusso .m3u8 si apre come HLS, anche quando passa dal nodo della privacy.
        val hls = voce == null && DownloadUtils.formato(url) == "m3u8"
        // A plain URL goes through app.privacy.wrap; a DASH entry uses its own MPD address.
        p.setMediaItem(MediaItem.Builder().setUri(voce?.mpd ?: app.privacy.wrap(url))
            .setMimeType(if (hls) MimeTypes.APPLICATION_M3U8 else null).build(), da)
        p.prepare()
        // A user pause carries over into the rebuilt player.
        p.playWhenReady = !stato.inPausa
        stato.dash = voce != null
        applicaProporzioni()
        // Extra DASH work runs on the app scope with this specific player.
        if (voce != null) app.scope.launch { ricostruisci4(this@Riproduttore, p, voce) }
    }

    /** Il DASH non parte: si torna al flusso normale. */
    fun ripiegaDaDash(motivo: String) {
        // Does nothing when closed or not in DASH mode.
        if (chiuso || dash == null) return
        Applicazione.dashLog("ripiego dal DASH: $motivo")
        dash = null
        ricostruisci()
    }

    /** Il server ha chiuso il flusso: si registra e, se il codice dice che la lista non vale, ci si ferma. */
    fun chiusaDalServer(esito: String, http: Int, richiesta: String): Boolean {
        // Milliseconds since riaggancio last marked the source as new.
        val dal = System.currentTimeMillis() - riaggancio.sorgenteDa
        val via = if (app.privacy.passaDalNodo(url)) "nodo" else "diretta"
        app.scope.launch { chiusaDalServer(esito, http, dal, DownloadUtils.formato(url), contenuto?.tipo ?: "", via, riaggancio.tentativi, richiesta) }
        // Returns false, leaving the reaction to the caller, unless the code maps to an account
        // message.
        val messaggio = Proxy.messaggioAccount(http) ?: return false
        ferma(messaggio, "http_$http")
        return true
    }

    /** Un codice di errore dal criterio di caricamento dei pezzi. */
    fun ricostruisciPolitica(codice: Int) = segnalaPezzoNegato(codice)

    private val ascoltatore = object : Player.Listener {
        override fun onRenderedFirstFrame() {
            // The first frame is handled once per ExoPlayer; ricostruisci resets the flag.
            if (primoFotogramma) return
            primoFotogramma = true
            // Measured from the Tappe created in ricostruisci, so time spent on connection checks
            // before that is not counted.
            val ms = System.currentTimeMillis() - tappe.apertoA
            tappe.primoFotogrammaMs = ms
            stato.primoFotogrammaMs = ms
            riaggancio.rotella(false)
            // Once a frame is shown, the capability probe is no longer needed.
            prova?.cancel()
            app.errorePlayer("riproduzione_ok", null, contenuto, "player_ok", MetaRiproduzioneOk(this@Riproduttore, player?.videoFormat, ms))
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // A finished seek settles in READY, which clears the flag.
            if (playbackState == Player.STATE_READY) seekInCorso = false
            // ENDED is forwarded only for non-live content.
            if (playbackState == Player.STATE_ENDED && !live) suFine()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Only real changes get through, so flags sees alternating true and false.
            if (isPlaying == schermo.buildCalled) return
            schermo.buildCalled = isPlaying
            schermo.flags(isPlaying)
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Includes the pixel aspect: 720x576 with 64:45 pixels gives 1.78 instead of 1.25. A
            // zero height keeps the old ratio but still relays out.
            if (videoSize.height > 0) view.rapporto = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
            view.requestLayout()
        }

        override fun onCues(cueGroup: CueGroup) {
            // Cues without text are skipped and several cues are joined one per line. An empty
            // group clears the text.
            stato.testoSottotitoli = cueGroup.cues.mapNotNull { it.text?.toString() }.joinToString("\n")
        }

        override fun onTracksChanged(tracks: Tracks) = leggiTracce(tracks)

        override fun onPlayerError(error: PlaybackException) = errore(error)
    }

    private fun errore(error: PlaybackException) {
        if (chiuso) return
        // Any DASH error drops DASH and rebuilds from the plain URL. Nothing further is
        // classified.
        if (dash != null) { ripiegaDaDash("errore ${error.errorCodeName}"); return }
        // The HTTP status is looked up along the whole cause chain, because ExoPlayer wraps the
        // data-source exception.
        val http = generateSequence<Throwable>(error) { it.cause }
            .filterIsInstance<HttpDataSource.InvalidResponseCodeException>().firstOrNull()?.responseCode
        // A network error code takes precedence over an HTTP status.
        ultimoErrore = when {
            error.errorCodeName in Proxy.ERRORI_DI_RETE -> Proxy.TipoErrore.RETE
            http != null -> Proxy.TipoErrore.SERVER
            else -> Proxy.TipoErrore.ALTRO
        }
        // An account message for the status, from Proxy first or else from the page hook, stops
        // playback.
        val account = http?.let { Proxy.messaggioAccount(it) ?: messaggioPerHttp(it) as String? }
        if (account != null) { ferma(account, "http_$http"); return }
        // A decoder failure is handled like unsupported video: stop rather than reconnect.
        if (error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
            error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED) {
            player?.let { fermaPerRifiuto(it, error.errorCodeName, ArrayList()) }
            return
        }
        segnala("errore", error.errorCodeName, error.message, http, null, false)
        // Reported already; with a failed segment, riaggancio is not told here.
        if (pezzoFallito) return
        riaggancio.cade(System.currentTimeMillis(), "errore ${error.errorCodeName}")
    }

    /** Il video non si decodifica: si ferma, si dice e si propone un player esterno. */
    fun fermaPerRifiuto(p: ExoPlayer, motivo: String, video: ArrayList<Tracce.Video?>) {
        // Happens once per source, because only apri resets videoNonSupportato.
        if (chiuso || stato.videoNonSupportato) return
        stato.videoNonSupportato = true
        stato.messaggio = "Questo video non si pu\u00f2 riprodurre su questo dispositivo"
        riaggancio.errorePermanente()
        // stop, not release: the ExoPlayer stays allocated until rilasciaPlayer.
        p.stop()
        val formato = video.firstOrNull()
        // The first video track's codec, or else its MIME type, names the format. With the empty
        // list passed by errore, both are null.
        segnala("video_non_supportato", formato?.codec ?: formato?.mime, null, null, motivo, false)
    }

    private fun leggiTracce(tracks: Tracks) {
        val audio = ArrayList<Tracce.Audio>(); val etichette = ArrayList<String>()
        val sottotitoli = ArrayList<Tracce.Sottotitolo>(); val video = ArrayList<Tracce.Video?>()
        // g is the group index and i the track index within it. Both are stored so scegliAudio and
        // applicaSottotitoli can find the group again in currentTracks.
        tracks.groups.forEachIndexed { g, gruppo ->
            for (i in 0 until gruppo.length) {
                val f = gruppo.getTrackFormat(i)
                when (gruppo.type) {
                    C.TRACK_TYPE_AUDIO -> {
                        audio += Tracce.Audio(g, i, f.language, f.sampleMimeType, gruppo.isTrackSupported(i), gruppo.isTrackSelected(i))
                        // Labels stay parallel to the audio list, with an empty string for
                        // unlabelled tracks.
                        etichette += f.label ?: ""
                    }
                    C.TRACK_TYPE_TEXT -> sottotitoli += Tracce.Sottotitolo(g, i, f.language, f.label,
                        f.selectionFlags and C.SELECTION_FLAG_FORCED != 0, f.sampleMimeType ?: f.containerMimeType,
                        gruppo.isTrackSelected(i), f.selectionFlags and C.SELECTION_FLAG_DEFAULT != 0)
                    C.TRACK_TYPE_VIDEO -> video += Tracce.Video(f.sampleMimeType, f.codecs, f.width, f.height,
                        gruppo.isTrackSupported(i, true), gruppo.isTrackSupported(i))
                }
            }
        }
        stato.tracceAudio = audio; stato.etichetteAudio = etichette; stato.tracceSottotitoli = sottotitoli
        // -1 when the player has selected no track.
        stato.tracciaAudio = audio.indexOfFirst { it.sceltaDalPlayer }
        stato.tracciaSottotitoli = sottotitoli.indexOfFirst { it.selezionata }
        ultimiAudio = audio.mapNotNull { it.mime }
        // La prima volta per questa sorgente si riprende la lingua dei sottotitoli scelta dal profilo.
        if (sottotitoli.isNotEmpty() && sottotitoliScelti?.first != stato.sorgente) {
            sottotitoliScelti = stato.sorgente to "auto"
            // The profile's saved choices are JSON under chiaveProfilo. A missing key, a parse
            // error or a non-map value all give null.
            val salvata = try {
                (chiaveProfilo()?.let { app.memoria.get(it) }?.let { Json.Lettore(StringReader(it)).valore() } as? Map<*, *>)?.get("s")
            } catch (_: Exception) { null }
            // Forced tracks are skipped, and languages are compared after Tracce.codiceLingua.
            val i = sottotitoli.indexOfFirst { !it.forzata && Tracce.codiceLingua(it.lingua) == salvata }
            // "off" turns subtitles off. No match leaves the player's own choice in place.
            if (salvata == "off") applicaSottotitoli(-1) else if (i >= 0) applicaSottotitoli(i)
        }
        val p = player ?: return
        // No decodable video track at all stops playback. The !! holds because only non-null
        // entries are added above.
        if (video.isNotEmpty() && video.none { it!!.decodificabile }) fermaPerRifiuto(p, "nessun decoder video", video)
        else if (video.isNotEmpty() && video.none { it!!.entroCapacita } && prova == null) {
            motivoProva = "video oltre le capacit\u00e0 del dispositivo"
            prova = app.scope.launch { provaVideo(motivoProva!!, video) }
        }
    }

    /**
     * An audio choice exists only with more than one track; subtitles need at least one.
     */
    fun conAudio() = stato.tracceAudio.size > 1
    fun conSottotitoli() = stato.tracceSottotitoli.isNotEmpty()

    /** Accende la traccia audio [i] dell'elenco. */
    fun scegliAudio(i: Int, esplicita: Boolean) {
        // An out-of-range index, a missing player or a stale group index all do nothing.
        val t = stato.tracceAudio.getOrNull(i) ?: return
        val p = player ?: return
        val gruppo = p.currentTracks.groups.getOrNull(t.gruppo) ?: return
        // This override replaces any earlier override for the audio type.
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(gruppo.mediaTrackGroup, t.indice)).build()
        stato.tracciaAudio = i
        // Only explicit choices are logged as actions.
        if (esplicita) app.azione("player", "audio ${t.lingua ?: "?"}")
    }

    fun impostaTracciaAudio(i: Int) { PlayerKtExternalSyntheticLambda2(this, 3).invoke(i) }
    fun impostaTracciaSottotitoli(i: Int) { PlayerKtExternalSyntheticLambda2(this, 4).invoke(i) }

    /** Accende i sottotitoli [i] (-1: spenti); false senza player. */
    fun applicaSottotitoli(i: Int): Boolean {
        val p = player ?: return false
        val t = stato.tracceSottotitoli.getOrNull(i)
        val gruppo = t?.let { p.currentTracks.groups.getOrNull(it.gruppo) }
        val parametri = p.trackSelectionParameters.buildUpon()
        // An index that does not resolve, such as -1, disables text tracks.
        if (t == null || gruppo == null) parametri.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        else parametri.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setOverrideForType(TrackSelectionOverride(gruppo.mediaTrackGroup, t.indice))
        p.trackSelectionParameters = parametri.build()
        // Records -1 and clears the shown text whenever no group was found, even if a different
        // index was passed.
        stato.tracciaSottotitoli = if (gruppo == null) -1 else i
        if (gruppo == null) stato.testoSottotitoli = ""
        return true
    }

    fun chiudiTendina() { stato.tendinaAudio = false; stato.tendinaSottotitoli = false }

    /** Chiave delle scelte del player per la lista e il profilo in uso. */
    fun chiaveProfilo(): String? {
        // Null without a selected list. With no chosen profile the key ends in an underscore, e.g.
        // player_Lista_.
        val lista = app.archivio.selezionata() ?: return null
        return "player_" + lista.playlistName + "_" + (lista.extra["profiloScelto"] ?: "")
    }

    /** Proporzioni: 0 adatta, 1 riempi, 2 zoom, 3 4:3, 4 21:9. */
    fun applicaProporzioni() {
        val p = stato.proporzioni
        // Modes 3 and 4 use fit (resizeMode 0) plus a horizontal stretch: 4/3 for 4:3 and 1.3125
        // for 21:9.
        view.resizeMode = when (p) { 1 -> 1; 2 -> 2; else -> 0 }
        view.scala = when (p) { 3 -> 1.3333334f; 4 -> 1.3125f; else -> 1f }
        view.requestLayout()
    }

    fun commutaPausa() {
        // The pause flag is shared with riaggancio. Without a player it is kept and applied by the
        // next ricostruisci.
        stato.inPausa = !stato.inPausa
        riaggancio.pausaUtente = stato.inPausa
        player?.playWhenReady = !stato.inPausa
        app.azione("player", if (stato.inPausa) "pausa" else "play")
    }

    /** Posizione e durata in ms (0 se non note). */
    fun posizione(): Pair<Long, Long> {
        val p = player ?: return 0L to 0L
        // An unknown duration, as on live, becomes 0.
        return p.currentPosition to (if (p.duration == C.TIME_UNSET) 0L else p.duration)
    }

    fun vaiA(ms: Long) {
        val p = player ?: return
        // Cleared again when the player reaches READY.
        seekInCorso = true
        // Negative targets are clamped to 0.
        p.seekTo(ms.coerceAtLeast(0L))
    }

    fun richiestaEsplicita() { ultimaChiesta = true }

    /** La privacy è cambiata: la sorgente riparte dal nodo giusto. */
    fun ricollegaPerPrivacy() {
        // Nothing happens when closed or before any source has been opened.
        if (chiuso || url.isEmpty()) return
        riaggancio.sorgenteNuova(System.currentTimeMillis())
        ricostruisci()
    }

    /**
     * Reopens the same source from the current position if it is positive, otherwise from the
     * original start.
     */
    fun riprova() = apri(url, live, posizione().first.takeIf { it > 0 } ?: posizioneIniziale, contenuto, ultimaChiesta)

    /** Passa il video a un player esterno e lascia il nostro. */
    fun apriConEsterno() {
        app.azione("player", "apre con player esterno")
        try {
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
            // NEW_TASK is needed because ctx is a plain Context and may not be an Activity.
            ctx.startActivity(Intent.createChooser(intent, "Apri con").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
            // Returns before suAbbandono, so our player stays open when no chooser could start.
            suAvviso("Nessun player esterno installato")
            return
        }
        // Leaves only after the chooser has started.
        suAbbandono()
    }

    fun azioniOsd(indietro: () -> Unit, cambiaEpisodio: (Int) -> Unit = {}) = Azioni(
        { PlayerLambda1(this, 19).invoke() }, { PlayerKtExternalSyntheticLambda2(this, 5).invoke(it) },
        { PlayerLambda1(this, 20).invoke() }, { PlayerLambda1(this, 21).invoke() },
        { PlayerLambda1(this, 18).invoke() }, indietro, {}, cambiaEpisodio, {},
    )

    fun datiAudio() = UscitaAudio.Dati(uscitaAudio, decoderAudio, tracciaAudioEntrata, null, null, Tracce.contenitore(url), "exoplayer")

    /** Segnala un evento del player alla telemetria (una volta per esito, codice e contenuto). */
    fun segnala(esito: String, codice: String?, messaggio: String?, http: Int?, motivo: String?, info: Boolean) {
        // Uses the current video format, if any; decoderDi lists the device decoders for its MIME
        // type.
        val formato = player?.videoFormat
        app.errorePlayer(esito, codice, contenuto, if (info) "player_info" else "player_errore",
            MetaEvento(esito, codice, messaggio, http, motivo ?: motivoProva, this, formato, decoderDi(formato?.sampleMimeType)))
    }

    /** Toglie l'ExoPlayer; la sorgente resta. */
    fun rilasciaPlayer() {
        // Safe to call again: a second call finds player already null.
        val p = player ?: return
        player = null
        p.removeListener(ascoltatore)
        p.release()
        // Frees the connection slot for this instance at the app level.
        app.connessioni.chiuso(this)
    }

    /** Chiude il riproduttore: la pagina se ne va. */
    fun rilascia() {
        // Incrementing aperture makes every pending continuation of the last opening stale.
        chiuso = true
        aperture++
        dash = null
        prova?.cancel(); prova = null
        campioni?.cancel(); campioni = null
        // Closing riaggancio and clearing its waiting state keeps it from starting a new attempt
        // after the page leaves.
        riaggancio.chiuso = true
        riaggancio.inAttesa = false
        riaggancio.rotella(false)
        rilasciaPlayer()
        // The screen flag is turned off only if it was on.
        if (schermo.buildCalled) { schermo.buildCalled = false; schermo.flags(false) }
        vivi.remove(this)
        app.ascoltatoriDns.remove(suDns)
        app.scarica.fineVisione(this)
    }

    companion object {
        const val UA_BROWSER = "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"

        /** I riproduttori aperti. */
        val vivi: MutableSet<Riproduttore> = Collections.newSetFromMap(ConcurrentHashMap())

        /** L'URL senza nome utente e password del pannello. */
        fun senzaCredenziali(url: String): String =
            url.replace(Regex("/(live|movie|series|timeshift)/[^/]+/[^/]+/"), "/$1/***/***/")
                .replace(Regex("([?&](username|password)=)[^&]*"), "$1***")

        /** I decoder del dispositivo per [mime]. */
        fun decoderDi(mime: String?): List<ErrorePlayer.Decoder> = try {
            // Any exception while querying the device codecs gives an empty list.
            MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
                .filter { c -> !c.isEncoder && mime != null && c.supportedTypes.any { it.equals(mime, true) } }
                .map { c ->
                    val v = c.getCapabilitiesForType(mime).videoCapabilities
                    // The upper supported width and height are null when the codec has no video
                    // capabilities.
                    ErrorePlayer.Decoder(c.name, v?.supportedWidths?.upper, v?.supportedHeights?.upper, LinkedHashMap())
                }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
