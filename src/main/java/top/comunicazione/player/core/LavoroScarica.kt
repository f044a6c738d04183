package top.comunicazione.player.core

import android.app.NotificationManager
import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.app

/**
 * Scaricatore: un Worker che fa girare gli scaricamenti del gestore in primo piano
 * (setForeground), tenendo wake-lock e Wi-Fi lock per tutta la passata. */
class LavoroScarica(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    override suspend fun getForegroundInfo(): ForegroundInfo =
        QrMatrice.infoPrimoPiano(applicationContext, null)

    override suspend fun doWork(): Result {
        val dao = Applicazione.PAGINE_CONTENUTI
        val gestore = app.scarica.gestore
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
        // Declared outside the try so the finally block can release whatever was acquired.
        var wakeLock: PowerManager.WakeLock? = null
        var wifiLock: WifiManager.WifiLock? = null
        try {
            // Wake-lock: la CPU dura mentre il download gira a schermo spento.
            wakeLock = runCatching {
                (applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "player:scarica")
                    .apply { setReferenceCounted(false) }
            }.getOrNull()
            // Wi-Fi lock ad alte prestazioni: tiene il Wi-Fi attivo durante il download.
            wifiLock = runCatching {
                (applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
                    ?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "player:scarica")
                    ?.apply { setReferenceCounted(false) }
            }.getOrNull()
            // Timeout of 6 * 60 * 60_000 = 21,600,000 ms (6 hours) caps the hold even if the
            // finally block never runs.
            runCatching { wakeLock?.acquire(6 * 60 * 60_000L) }
            runCatching { wifiLock?.acquire() }
            // Toglie l'eventuale notifica di stato rimasta dal giro precedente.
            runCatching { nm.cancel(7151) }
            // Foreground con la prima voce attiva, se c'è.
            try {
                val primo = gestore.voci.firstOrNull { stato -> DownloadUtils.attivo(stato) }
                setForeground(QrMatrice.infoPrimoPiano(applicationContext, primo))
            } catch (e: CancellationException) {
                // Rethrown so a cancelled worker stops; the generic catch below would otherwise
                // swallow the cancellation and carry on.
                throw e
            } catch (e: Exception) {
                // si va avanti anche senza foreground
            }
            // A download stopped with the worker pauses for "sistema", so it resumes on its own.
            val passata = gestore.lavora(
                { "sistema" },
                { voce ->
                    runCatching { setForeground(QrMatrice.infoPrimoPiano(applicationContext, voce)) }
                    runCatching { nm.notify(7150, QrMatrice.notifica(applicationContext, voce)) }
                },
            )
            // A true result from lavora asks WorkManager to reschedule; false ends the work as
            // done.
            return if (passata) Result.retry() else Result.success()
        } finally {
            // Locks are not reference-counted, so one release frees them; isHeld avoids releasing
            // an unheld lock.
            runCatching { if (wakeLock?.isHeld == true) wakeLock?.release() }
            runCatching { if (wifiLock?.isHeld == true) wifiLock?.release() }
            // The progress notification goes away on every exit, including cancellation and
            // exceptions.
            runCatching { nm.cancel(7150) }
            // Notifica di stato solo se l'ultima voce del giro si è fermata (in_pausa/interrotto).
            val finito = gestore.ultimaDelGiro()?.takeIf { voce -> voce.stato == "in_pausa" || voce.stato == "interrotto" }
            if (finito != null) runCatching { nm.notify(7151, QrMatrice.notificaStato(applicationContext, finito)) }
        }
    }
}
