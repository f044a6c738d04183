package top.comunicazione.player.android

import android.os.Build
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.Proxy

/**
 * Il giro principale: primi passi, crash, segnali d'avvio, registrazione del
 * dispositivo, e poi il giro del programma, che scatta al suo prossimo momento.
 */
internal suspend fun Applicazione.avviaGiri1() {
        primiPassi()
        // spedisce i crash rimasti dall'esecuzione precedente
        spedisciCrashJob()
        // l'avvio dice da quale vita viene: se la precedente era in primo piano
        // e non ha registrato un'uscita, e' morta
        val corsa = vitaPrecedente
        // Only a foreground run with no recorded exit counts as a death; clean exits and
        // background kills send nothing.
        if (corsa != null && corsa.inPrimoPiano && corsa.uscita == null) {
        val adesso = System.currentTimeMillis()
        // daMs is the gap since the dead run last updated: for example, updated at 50 000 and now
        // 80 000 gives 30 000.
        sonda.invia(
        "avvioDopoMorte",
        linkedMapOf(
        "ultimaAzione" to corsa.ultimaAzione,
        "ultimaMemoria" to corsa.ultimaMemoria,
        "ultimoTrim" to corsa.ultimoTrim,
        // livelli di ComponentCallbacks2.TRIM_MEMORY_*
        "ultimoTrimNome" to corsa.ultimoTrim?.let { livello ->
        when (livello) {
        5 -> "RUNNING_MODERATE"
        10 -> "RUNNING_LOW"
        15 -> "RUNNING_CRITICAL"
        20 -> "UI_HIDDEN"
        40 -> "BACKGROUND"
        60 -> "MODERATE"
        80 -> "COMPLETE"
        else -> "LIVELLO_$livello"
        }
        },
        "vissutoMs" to (corsa.aggiornatoT - corsa.avviatoT),
        "daMs" to (adesso - corsa.aggiornatoT),
        "buildPrecedente" to corsa.build
        ),
        true
        )
        }
        val s = sonda
        val app = s.app as Applicazione
        s.invia("avvio", mapOf("dns" to app.config.allDns().size, "did" to app.identita.did()), false)
        misuraMemoria("avvio", null)
        try {
        aggiornatore.controlla()
        } catch (e: Exception) {
        }
        // chi ha gia' un'identita' e un archivio aspetta un po' a caso (fino a 30 s)
        val vuoto = archivio.lista().isEmpty()
        // Math.random() stays below 1, so the wait is 0 to 29 999 ms; a first run waits nothing.
        val attesa = if (identita.did() != null && !vuoto) (Math.random() * 30_000L).toLong() else 0L
        // A wake-up (svegliaRegistrazione: a call that needs the registration) ends the wait
        // early; a zero timeout returns at once.
        withTimeoutOrNull(attesa) { svegliaRegistrazione.receive() }
        // Registrazione del dispositivo col server; registrazioneFatta si completa comunque.
        val esito = try {
        registraDispositivo()
        } finally {
        // If registration throws, waiters are still released, but the exception ends this loop
        // before the steps below.
        registrazioneFatta.complete(Unit)
        }
        registrataDalServer = esito.dalServer
        // Una volta sola: quanti passi ci ha messo la discovery (gradino) e a quale host e' arrivata.
        if (!discoveryDetta) {
        // The flag is set before tracking, so a failed track is not sent again.
        discoveryDetta = true
        val vivo = domini.vivo
        val campi: Map<String, Any?> =
        if (vivo == null) linkedMapOf("gradino" to -1, "host" to "")
        else linkedMapOf("gradino" to domini.gradino(vivo), "host" to Proxy.hostDi(vivo))
        try {
        telemetria.track("discovery", campi)
        } catch (e: Exception) {
        }
        }
        dopoRegistrazione(esito)
        // Una registrazione fallita (niente server) si ritenta a ogni sveglia, finche' il server risponde.
        if (!esito.dalServer) scope.launch {
        for (sveglia in svegliaRegistrazione) {
        val nuova = turnoRegistrazione.withLock { registraDispositivo() }
        if (!nuova.dalServer) continue
        registrataDalServer = true
        dopoRegistrazione(nuova)
        break
        }
        }
        // L'apertura dell'app: dispositivo, versione e modalita' (scelta dall'utente o automatica).
        val modello = Applicazione.modello
        val android = Build.VERSION.RELEASE
        val segnali = segnaliModalita()
        val stato: Map<String, Any?> = linkedMapOf(
        "mod_origine" to if (modalita.leggi("modalita") == null) "auto" else "utente",
        "mod_auto" to modalita.automaticaDi(segnali).name.lowercase(),
        "mod" to modalitaCorrente().name.lowercase(),
        ) + segnali.meta()
        telemetria.track(
        "app_open",
        mapOf("bundle" to "android", "chromium" to "", "webos" to "", "shell" to "0.1.151", "model" to modello, "android" to android, "brand" to "amytv") + stato
        )
        // Attivazione: la Loggata si crea una volta sola e resta sull'attivazione.
        var scrivenda = attivazione.loggata
        if (scrivenda == null) {
        scrivenda = attivazione.Loggata(
        ApplicazioneFornitori(this, 18) as () -> Pair<String?, String?>,
        ApplicazioneFornitori(this, 3) as () -> Boolean,
        ApplicazioneLambda2(this, 16) as (Map<String, Any?>) -> Unit,
        ApplicazioneFornitori(this, 17) as () -> String?,
        )
        attivazione.loggata = scrivenda
        }
        // This is reassigned on every run, so a reused Loggata wakes this run's loop through
        // svegliaLoggata.
        scrivenda.suProgramma = ApplicazioneLambda6(this, 23) as () -> Unit
        // Si riposa fino al prossimo momento del programma (almeno 250 ms), poi scatta.
        while (true) {
        // An overdue prossimoA still waits 250 ms instead of spinning; for example, 3 000 ms late
        // gives a 250 ms wait.
        withTimeoutOrNull(
        (scrivenda.prossimoA - System.currentTimeMillis()).coerceAtLeast(
        250L
        )
        ) { svegliaLoggata.receive() }
        scrivenda.scatta(System.currentTimeMillis())
        }
        }
