/*
 * Collects fifteen small actions in one Function0 that returns Any?, selected by classId, with
 * owner and argument cast to the types each branch expects. Most branches perform a side effect
 * and return Unit. Others compute a value: an animation fraction, a stop reason string, the result
 * of Xui.urlAzione, or the storage Spazio for a SAF path. Branches cover menu and selection state,
 * archive navigation, HTTP connection cleanup and download work.
 */
package top.comunicazione.player.android

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.work.ListenableWorker
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLDecoder
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.DashRete
import top.comunicazione.player.core.GestoreScaricati
import top.comunicazione.player.core.LavoroScarica
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.QrMatrice
import top.comunicazione.player.core.ScaricaApp
import top.comunicazione.player.core.Scaricati
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.VisualizzaTuttoStato
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxRicerca

@Suppress("UNCHECKED_CAST")
class UiKtLambda42(
  val owner: Any?,
  val classId: Int,
  val argument: Any?,
) : Function0<Any?> {
  override fun invoke(): Any? {
    when (classId) {
      0 -> {
        (owner as MenuTelecomando).aperto = false
        val state = argument as MutableState<Int>
        state.value = state.value + 1
        return Unit
      }
      1 -> {
        (argument as MutableState<SchedaServer?>).value = owner as SchedaServer?
        return Unit
      }
      2 -> {
        (argument as MutableState<Applicazione.InfoTitolo?>).value = owner as Applicazione.InfoTitolo?
        return Unit
      }
      3 -> {
        (argument as MutableState<Correlati.Risposta?>).value = owner as Correlati.Risposta?
        return Unit
      }
      // Gives the animated value only when a SchedaSopra is present, otherwise a full 1.0f.
      4 -> return if ((owner as SchedaSopra?) != null) (argument as Animatable<Float, *>).value else 1.0f
      5 -> {
        val size = (argument as MutableState<List<*>>).value.size
        val stato = owner as VisualizzaTuttoStato
        stato.n = size
        // Pulls the index back to the last item when the list shrinks, so n 3 with indice 5 gives
        // 2; with n 0 the index is left as it is.
        if (stato.n > 0 && stato.indice > stato.n - 1) {
          stato.indice = stato.n - 1
        }
        return Unit
      }
      6 -> {
        val voce = (argument as XxxRisultati.Riga.Voce).voce
        (owner as (XxxRicerca.Voce) -> Any?).invoke(voce)
        return Unit
      }
      7 -> {
        val categoria = argument as Categoria
        val stato = owner as ArchivioStato
        val id = categoria.id
        stato.apriCategoria(id)
        val indice = stato.categorie.indexOfFirst { it.id == id }
        // Falls back to the first category when the opened id is not in the list.
        stato.indiceCategoria = if (indice >= 0) indice else 0
        return Unit
      }
      8 -> {
        (owner as ArchivioStato).apriCanale(argument as Canale)
        return Unit
      }
      9 -> {
        val url: String = (owner as Catalogo).apiUrl.invoke()
        // An empty URL throws an IOException before any request is built.
        if (url.length == 0) {
          throw IOException("no playlist")
        }
        return Xui.urlAzione(url, (argument as Catalogo.Companion.Sezione).titoli, null)
      }
      10 -> {
        val aperte = (owner as DashRete.Sessione).aperte
        val connection = argument as HttpURLConnection
        // The connection leaves aperte before disconnect, so it is no longer tracked even if
        // disconnect throws; that exception is swallowed.
        aperte.remove(connection)
        try {
          connection.disconnect()
        } catch (e: Exception) {
        }
        return Unit
      }
      11 -> {
        // motivo dello stop del lavoro: mancanza di rete o decisione del sistema
        val context = argument as Context
        val worker: ListenableWorker = owner as LavoroScarica
        // On API 31 and later, stop reason 7 yields "rete" without checking connectivity.
        if (Build.VERSION.SDK_INT >= 31 && worker.stopReason == 7) {
          return "rete"
        }
        // Without a manager, without an active network, or when it is not connected, the result is
        // "rete"; if the query throws, senzaRete stays false and the result is "sistema".
        var senzaRete = false
        try {
          val manager = context.getSystemService("connectivity") as? ConnectivityManager
          val info = manager?.activeNetworkInfo
          senzaRete = !(info != null && info.isConnected)
        } catch (e: Exception) {
        }
        return if (senzaRete) "rete" else "sistema"
      }
      12 -> {
        (owner as LiveStato).apri(argument as String, true)
        return Unit
      }
      13 -> {
        val avviaLavoro = (owner as GestoreScaricati).avviaLavoro
        val app = argument as ScaricaApp
        // When the start action is the app's service-work action, the app is queued through
        // QrMatrice instead of invoking it directly.
        if (avviaLavoro == app.lavoroDiServizio) {
          QrMatrice.accoda(app.app)
        } else {
          avviaLavoro.invoke()
        }
        return Unit
      }
      14 -> {
        // spazio del volume indicato da un percorso SAF
        val app = owner as ScaricaApp
        var volumeId: String? = (argument as String).removePrefix("saf:")
          .substringAfter("/tree/", "")
          .substringBefore("/document/")
        if (volumeId!!.length == 0) {
          volumeId = null
        } else {
          try {
            // Plus signs are escaped first so the decoder keeps them instead of turning them into
            // spaces; if decoding fails, the raw id is kept.
            volumeId = URLDecoder.decode(volumeId.replace("+", "%2B"), "UTF-8")
          } catch (e: Exception) {
          }
        }
        val spazio: Scaricati.Spazio
        if (volumeId != null) {
          val nome = volumeId.substringBefore(':', "")
          if (!nome.equals("primary", ignoreCase = true)) {
            // A non-primary id such as "1234-ABCD:Film" matches the first volume whose folder
            // contains "/1234-ABCD/", and gives zero space when none matches.
            val volume = app.volumi().firstOrNull { it.cartella.contains("/$nome/") }
            return volume?.spazio ?: Scaricati.Spazio(0L, 0L)
          }
          // For the primary volume, the first listed volume is measured; with no volumes, StatFs
          // reads the external storage directory, and zeros are returned if that fails.
          val volume = app.volumi().firstOrNull()
          spazio = if (volume != null) {
            app.spazio.invoke(File(volume.cartella))
          } else {
            try {
              val fs = StatFs(Environment.getExternalStorageDirectory().path)
              Scaricati.Spazio(fs.totalBytes, fs.availableBytes)
            } catch (e: Exception) {
              Scaricati.Spazio(0L, 0L)
            }
          }
        } else {
          spazio = Scaricati.Spazio(0L, 0L)
        }
        return spazio
      }
      else -> {
        (owner as ScaricaApp).parti(argument as Scaricato)
        return Unit
      }
    }
  }
}
