package top.comunicazione.player.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * La matrice del codice QR di un testo (i moduli scuri a true, senza margine), e il lavoro degli
 * scaricamenti: la coda su WorkManager e le sue notifiche.
 */
object QrMatrice {

    /** I moduli del codice QR di [testo], righe per colonne; correzione d'errore M. */
    fun moduli(testo: String): Array<BooleanArray> {
        val m = QRCodeWriter().encode(testo, BarcodeFormat.QR_CODE, 0, 0,
            mapOf(EncodeHintType.MARGIN to 0, EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M, EncodeHintType.CHARACTER_SET to "UTF-8"))
        return Array(m.height) { y -> BooleanArray(m.width) { x -> m.get(x, y) } }
    }

    private const val CANALE = "scaricati"

    /**
     * Mette in coda il lavoro degli scaricamenti (con la rete). All'avvio non tocca un lavoro già
     * in coda; altrimenti si accoda dopo quello in corso.
     */
    fun accoda(contesto: Context, allAvvio: Boolean = false) {
        val richiesta = OneTimeWorkRequestBuilder<LavoroScarica>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(contesto).enqueueUniqueWork(
            CANALE, if (allAvvio) ExistingWorkPolicy.KEEP else ExistingWorkPolicy.APPEND_OR_REPLACE, richiesta)
    }

    private fun base(ctx: Context): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= 26) {
            (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CANALE, "Scaricamenti", NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(ctx, CANALE).setSmallIcon(android.R.drawable.stat_sys_download).setOnlyAlertOnce(true)
    }

    private fun nome(v: Scaricato): String =
        if (v.serie && v.numero != null) "${v.nome} · S${v.stagione ?: "?"}E${v.numero}" else v.nome

    /** La notifica di avanzamento di [voce]. */
    fun notifica(ctx: Context, voce: Scaricato?): Notification {
        val b = base(ctx).setOngoing(true).setContentTitle(voce?.let { nome(it) } ?: "Scaricamenti")
        if (voce != null && voce.dimensione > 0) {
            val percento = (voce.scaricati * 100 / voce.dimensione).toInt().coerceIn(0, 100)
            b.setProgress(100, percento, false).setContentText("$percento%")
        } else b.setProgress(0, 0, true)
        return b.build()
    }

    /** Il primo piano del lavoro, con la notifica di [voce] (o generica). */
    fun infoPrimoPiano(ctx: Context, voce: Scaricato?): ForegroundInfo =
        if (Build.VERSION.SDK_INT >= 29) ForegroundInfo(7150, notifica(ctx, voce), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else ForegroundInfo(7150, notifica(ctx, voce))

    /** La notifica che resta quando lo scaricamento si ferma (in pausa o interrotto). */
    fun notificaStato(ctx: Context, voce: Scaricato): Notification =
        base(ctx).setSmallIcon(android.R.drawable.stat_sys_download_done).setAutoCancel(true).setContentTitle(nome(voce))
            .setContentText(if (voce.stato == "in_pausa") "In pausa" else voce.motivo ?: "Interrotto").build()
}
