package top.comunicazione.player.android

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.ceil
import kotlinx.coroutines.delay
import top.comunicazione.player.core.KeyValueStore
import top.comunicazione.player.core.LivelloPrestazioni
import top.comunicazione.player.core.Prestazioni

/**
 * Misura la velocità del dispositivo con una prova animata di due secondi e salva il
 * giudizio.
 *
 * Il criterio guarda tutti gli intervalli fra i fotogrammi, non solo la media: legge
 * il 95° percentile, così anche pochi fotogrammi lenti bastano per cambiare livello.
 * Un dispositivo con poca RAM (segnalato dal sistema o sotto 1 350 000 000 byte) resta
 * comunque in dissolvenza.
 */
internal suspend fun misuraPrestazioni(
    ctx: Context,
    memoria: KeyValueStore,
    animando: MutableState<Boolean>,
    daMisurare: MutableState<Boolean>
) {
    // Waits three seconds before starting, then switches on the animation that gets timed.
    delay(3000)
    animando.value = true
    val marche = ArrayList<Long>(200)
    // The first frame time is the baseline that the two-second loop is measured from.
    var prima = withFrameNanos { it }
    marche.add(prima)
    while (marche.last() - prima < 2_000_000_000L) {  // due secondi di fotogrammi
        marche.add(withFrameNanos { it })
    }
    animando.value = false
    val gestore = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoriaInfo = ActivityManager.MemoryInfo()
    gestore.getMemoryInfo(memoriaInfo)
    // Gaps are in milliseconds, and zero or negative gaps are dropped. With 120 gaps, the
    // percentile below reads sorted index ceil(114) − 1 = 113.
    val intervalli = marche.zipWithNext { a, b -> (b - a) / 1_000_000.0 }.filter { it > 0 }
    val rallentato = if (intervalli.isEmpty()) {
        Double.POSITIVE_INFINITY  // nessun intervallo valido: livello ridotto
    } else {
        val ordinati = intervalli.sorted()
        // 95° percentile (rango più vicino): un fotogramma su venti già oltre la
        // soglia basta per la dissolvenza.
        ordinati[(ceil(ordinati.size * 0.95).toInt() - 1).coerceIn(0, ordinati.size - 1)]
    }
    // A totalMem of 0 is outside the range, so it does not count as low memory.
    val poveroDiMemoria =
        gestore.isLowRamDevice || (memoriaInfo.totalMem in 1..1_349_999_999L)
    // Full level needs p95 under 20 ms and enough memory. An empty gap list gives infinity, so it
    // falls to fade.
    val livello = if (rallentato < 20.0 && !poveroDiMemoria) LivelloPrestazioni.PIENE
    else LivelloPrestazioni.DISSOLVENZA
    Prestazioni.livello = livello
    // The level is stored as text, and the build number is stored beside it.
    memoria.set("prestazioni_livello", if (livello == LivelloPrestazioni.PIENE) "piene" else "dissolvenza")
    memoria.set("prestazioni_build", 151.toString())
    Applicazione.PAGINE_CONTENUTI
    Log.i("amytv", "prestazioni: p95 %.1f ms su %d fotogrammi, ram scarsa %b, memoria %d MB: %s"
        .format(rallentato, marche.size, gestore.isLowRamDevice, memoriaInfo.totalMem / 1048576, livello))
    // Cleared last, after the level is set and saved.
    daMisurare.value = false
}
