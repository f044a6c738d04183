/*
 * Provides a Media3 data source that fetches each DataSpec through a DashRete.Sessione and streams
 * the body to the player. open sends the request and turns non-2xx replies into
 * InvalidResponseCodeException. When the server returned the whole body with a 200, open skips
 * bytes up to the position itself, and it then fixes how many bytes remain. read hands out at most
 * that many, and close releases the body. aperta, spec, restano and avviato hold the state of one
 * open, and avviato makes sure each transferStarted from open is paired with one transferEnded.
 */
package top.comunicazione.player.android

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import top.comunicazione.player.core.DashRete
import java.io.IOException

/**
 * [BaseDataSource] che apre gli URL attraverso una [DashRete.Sessione];
 * [manifest] dice se la richiesta riguarda un manifest.
 */
@OptIn(UnstableApi::class)
class SorgenteMpd(val sessione: DashRete.Sessione, val manifest: Boolean) : BaseDataSource(/* isNetwork = */ true) {

    /**
     * The current response; null before open, after close, or after an error reply.
     */
    var aperta: DashRete.Aperta? = null
    var spec: DataSpec? = null
    /**
     * Bytes still to deliver, or LENGTH_UNSET when neither the request nor the response gives a
     * length.
     */
    var restano: Long = C.LENGTH_UNSET.toLong()
    /**
     * True between transferStarted and transferEnded, so the end is reported only once.
     */
    var avviato = false

    @Throws(HttpDataSource.HttpDataSourceException::class)
    override fun open(dataSpec: DataSpec): Long {
        spec = dataSpec
        transferInitializing(dataSpec)
        val url = dataSpec.uri.toString()
        val saltaByte: Long = if (dataSpec.position > 0) dataSpec.position else 0L
        // Request IO failures become open-type HttpDataSourceExceptions, so the player treats them
        // as network errors.
        val aperta: DashRete.Aperta = try {
            val risultato = sessione
                .richiedi(
                    sessione.tipo(manifest, url, dataSpec.position),
                    url,
                    dataSpec.position,
                    dataSpec.length,
                    (dataSpec.flags and 1) == 1
                )
            risultato
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
        }
        this.aperta = aperta
        val di = aperta.corpo as DashRete.Sessione.Corpo
        // A non-2xx reply releases the body and calls suChiusa before throwing. For 416, the cause
        // is a read-position-out-of-range error, which separates a position past the end from
        // other failures.
        if (aperta.codice !in 200..299) {
            val assente = if (aperta.codice == 416) {
                DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
            } else {
                null
            }
            this.aperta = null
            try {
                di.close()
            } catch (e: Exception) {
            }
            aperta.suChiusa()
            throw HttpDataSource.InvalidResponseCodeException(aperta.codice, aperta.motivo, assente, aperta.intestazioni, dataSpec, ByteArray(0))
        }
        // si salta fino a position solo se il server ha risposto 200 (corpo intero)
        var ancora = if (aperta.codice == 200 && saltaByte > 0) saltaByte else 0L
        // byte restanti: lunghezza chiesta, altrimenti quella dichiarata meno i byte da saltare
        val dichiarato = dataSpec.length
        // Example: with no requested length, a response length of 1000 and position 200 on a 200
        // reply, resto is 800. On a 206 reply ancora is 0, so resto stays 1000.
        var resto = if (dichiarato != C.LENGTH_UNSET.toLong()) {
            dichiarato
        } else if (aperta.lunghezza >= 0) {
            maxOf(aperta.lunghezza - ancora, 0L)
        } else {
            C.LENGTH_UNSET.toLong()
        }
        restano = resto
        avviato = true
        // The transfer starts only after the status check, so rejected replies never start one.
        transferStarted(dataSpec)
        // salta `ancora` byte nel corpo
        try {
            val tmp = ByteArray(4 * 1024)
            // Skips in 4 KiB chunks. A body that ends before the position is reached is reported
            // as out of range. Any failure closes everything, which also ends the transfer already
            // started.
            while (ancora != 0L) {
                val quanti = di.read(tmp, 0, minOf(ancora, tmp.size.toLong()).toInt())
                if (quanti < 0) throw DataSourceException(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE)
                ancora -= quanti
            }
        } catch (e: IOException) {
            chiudiTutto()
            throw if (e is HttpDataSource.HttpDataSourceException) e else HttpDataSource.HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
        }
        return restano
    }

    @Throws(HttpDataSource.HttpDataSourceException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        // A zero-length read returns 0 without touching the body.
        if (readLength == 0) return 0
        if (restano == 0L) return C.RESULT_END_OF_INPUT
        val aperta = aperta ?: return C.RESULT_END_OF_INPUT
        val tetto = if (restano == C.LENGTH_UNSET.toLong()) {
            readLength
        } else {
            // Caps the read at restano so no more than the expected length is delivered. Example:
            // restano 100 with readLength 4096 reads at most 100.
            minOf(readLength.toLong(), restano).toInt()
        }
        val quanti = try {
            (aperta.corpo as DashRete.Sessione.Corpo).read(buffer, offset, tetto)
        } catch (e: IOException) {
            throw HttpDataSource.HttpDataSourceException.createForIOException(e, spec!!, HttpDataSource.HttpDataSourceException.TYPE_READ)
        }
        // The end of the body counts as end of input even when restano is still positive.
        if (quanti < 0) return C.RESULT_END_OF_INPUT
        if (restano != C.LENGTH_UNSET.toLong()) restano -= quanti
        bytesTransferred(quanti)
        return quanti
    }

    override fun getUri(): Uri? = aperta?.finale?.let { android.net.Uri.parse(it) }
    override fun getResponseHeaders(): Map<String, List<String>> = aperta?.intestazioni ?: emptyMap()

    override fun close() { chiudiTutto() }

    /**
     * Clears aperta first, so a second call leaves the body alone. Errors from closing the body
     * are ignored, but suChiusa still runs, and the finally block fires transferEnded once even if
     * suChiusa throws.
     */
    fun chiudiTutto() {
        val aperta = this.aperta
        this.aperta = null
        try {
            if (aperta != null) {
                try {
                    (aperta.corpo as DashRete.Sessione.Corpo).close()
                } catch (e: Exception) {
                }
                aperta.suChiusa()
            }
        } finally {
            if (avviato) {
                avviato = false
                transferEnded()
            }
        }
    }
}
