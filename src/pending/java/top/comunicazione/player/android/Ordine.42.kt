package top.comunicazione.player.android

import android.content.pm.PackageInfo
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.core.view.MenuHostHelper
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Xui

// Carica i titoli di una categoria; un caricamento superato da uno piu' recente viene scartato.
internal suspend fun carica(
  generazione: AtomicInteger,
  ordinati: TitoliOrdinati,
  idFisso1: String,
  idFisso2: String,
  idFisso3: String,
  primaVolta: Ref.BooleanRef,
  idEscluso1: String,
  idEscluso2: String,
  applicazione: Applicazione,
  tipo: String,
  idEscluso3: String,
  scope: CoroutineScope,
  caricamenti: MutableIntState,
  categoriaScelta: MutableState<String>,
  pagina: MutableIntState,
  categoriaRichiesta: MutableState<String?>,
  indice: MutableIntState,
  opzione: Boolean,
  statoEsito1: MutableState<*>,
  statoEsito2: MutableState<*>,
  statoEsito3: MutableState<*>,
  statoEsito4: MutableState<*>,
  statoEsito5: MutableState<*>,
  vuotaAllInizio: MutableState<Boolean>,
  categorie: MutableState<List<Categoria>>,
  idCategoria: String
) {
  // Balanced in finally, so the counter drops even on exceptions or the stale-result return.
  caricamenti.intValue += 1
  try {
    // This token is compared after the load. Any newer call makes this result stale.
    val mia = generazione.incrementAndGet()
    categoriaScelta.value = idCategoria
    pagina.intValue = 0
    categoriaRichiesta.value = null
    ordinati.fisso = idCategoria == idFisso1 || idCategoria == idFisso2 || idCategoria == idFisso3
    indice.intValue = 0
    // The list is built off the main thread. The state writes above happen before it starts.
    val esito = withContext(Dispatchers.Default) {
      titoliCategoria(
        idCategoria, idEscluso1, applicazione, opzione, idEscluso2, idFisso1, idFisso2, idFisso3,
        idEscluso3, tipo, statoEsito1, statoEsito2, statoEsito3, categoriaRichiesta, statoEsito4, statoEsito5
      )
    }
    // Nel frattempo e' partito un altro caricamento: questo non conta piu'.
    if (mia != generazione.get()) return
    ordinati.grezzi = esito
    // Only the first completed load records whether the list started empty.
    if (primaVolta.element) {
      primaVolta.element = false
      vuotaAllInizio.value = ordinati.titoli.isEmpty()
    }
    if (ordinati.titoli.isEmpty() && idCategoria != idEscluso1 && idCategoria != idEscluso2 &&
      idCategoria != idFisso1 && idCategoria != idFisso2 && idCategoria != idFisso3
    ) {
      val categoria = categorie.value.firstOrNull { it.id == idCategoria }
      applicazione.categoriaVuota(tipo, idCategoria, categoria?.nome, categoriaRichiesta.value == idCategoria)
    }
    if (idCategoria != idEscluso1 && idCategoria != idEscluso2 && idCategoria != idEscluso3 &&
      idCategoria != idFisso1 && idCategoria != idFisso2 && idCategoria != idFisso3
    ) {
      // This is not awaited, so carica returns before the category refresh finishes.
      scope.launch {
        aggiornaCategoria(idCategoria, ordinati, applicazione, tipo, opzione, categoriaScelta, pagina)
      }
    }
  } finally {
    caricamenti.intValue -= 1
  }
}

@Composable
internal fun pv(px: Int): Int = round(px / LocalScala.current).toInt()

internal suspend fun sulMainCerca(azione: () -> Unit) {
  withContext(Dispatchers.Main) { azione() }
}

fun apri(app: Applicazione, tipo: String?, id: String, nome: String?) {
  app.scope.launch { paginaGenereApri(tipo, nome, id, app) }
}

// Posizione da cui riprendere, in millisecondi: 0 se appena iniziato o quasi finito.
fun daMs(helper: MenuHostHelper, id: String): Long {
  val voce = tutte(helper).firstOrNull { elemento ->
    val valore = (elemento as Map<*, *>)["id"]
    val chiave = when (valore) {
      is String -> valore
      is Int, is Long -> valore.toString()
      is Number -> {
        val d = valore.toDouble()
        // Integral numbers compare without ".0", so 42.0 matches id "42". The 1E15 bound keeps the
        // conversion to Long exact.
        if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
      }
      is Boolean -> valore.toString()
      else -> null
    }
    chiave == id
  } as Map<*, *>?
  val ripresa = voce?.let {
    Ripresa(
      id,
      null,
      Xui.stringa(it["t"])?.toDoubleOrNull()?.toLong() ?: 0L,
      Xui.stringa(it["d"])?.toDoubleOrNull()?.toLong() ?: 0L,
      false
    )
  }
  // Resume only past 5 s, and when the duration is known, at least 180 s before the end and before
  // 95%. With 1000 s that allows up to 819 s; with 3600 s up to 3419 s.
  val secondi = ripresa?.let { r ->
    r.resumeTime.takeIf {
      it > 5L && (r.duration <= 0L || it < r.duration - 180L && it < r.duration * 0.95)
    }
  }
  // The stored position is in seconds. An unknown id or a rejected position gives 0.
  return (secondi ?: 0L) * 1000
}

fun descrizione(prog: Diretta.Prog?): String? {
  return prog?.descrizione?.takeIf { it.isNotBlank() } ?: prog?.sottotitolo?.takeIf { it.isNotBlank() }
}

fun etichettaGiorno(g: GruppoGiorno): String = when (g.tipo) {
  "oggi" -> "Oggi"
  "ieri" -> "Ieri"
  else -> Orologio.dataItaliana(g.ts.toString())
}

/**
 * Scales the width so the shorter side is 720. For example, 1280x720 gives 1280 and 720x1280 gives
 * 720. max(1, ...) avoids dividing by zero.
 */
fun larghezza(maxWidthDp: Int, maxHeightDp: Int): Float =
  maxWidthDp * 720f / max(1, min(maxWidthDp, maxHeightDp))

fun misuraTrailer(applicazione: Applicazione, view: WebView, quando: String, extra: Map<String, Any?>) {
  val misure = LinkedHashMap<String, Any?>()
  misure["quando"] = quando
  misure["hw"] = view.isHardwareAccelerated
  misure["layer"] = view.layerType
  misure["px"] = "${view.width}x${view.height}"
  misure["attaccata"] = view.isAttachedToWindow
  // Stays "" below API 26 or if the lookup throws. It becomes null when no package is reported.
  var webview: String? = ""
  try {
    if (Build.VERSION.SDK_INT >= 26) {
      val pacchetto: PackageInfo? = WebView.getCurrentWebViewPackage()
      webview = if (pacchetto != null) pacchetto.packageName + " " + pacchetto.versionName else null
    }
  } catch (e: Exception) {
  }
  misure["webview"] = webview
  // Entries in extra replace the measured ones with the same key.
  misure.putAll(extra)
  Log.i("amytv", "trailer: " + misure.entries.joinToString(" ") { "${it.key}=${it.value}" })
  applicazione.sonda.invia("trailerMisure", misure, false)
}

// Il primo indietro evidenzia il cambio profilo invece di uscire.
@Composable
fun ricordaEvidenzaCambiaProfilo(attivo: Boolean, app: Applicazione): Boolean {
  var evidenziata by remember { mutableStateOf(false) }
  // Disabled while highlighted, so a second back within the window reaches the next handler.
  BackHandler(enabled = attivo && !evidenziata) {
    evidenziata = true
  }
  // Keyed on the flag, so each new highlight starts its own 3 s timer.
  LaunchedEffect(evidenziata) {
    if (evidenziata) {
      delay(3_000L)
      evidenziata = false
    }
  }
  return attivo && evidenziata
}

@Composable
fun ricordaPrivacyVisibile(
  visibile: Boolean,
  forzata: Boolean,
  onMostra: () -> Unit = {},
  inPrimoPiano: Boolean,
  chiave: Int
): Boolean {
  var mostrataDa by remember { mutableStateOf<Long?>(null) }
  var inFinestra by remember { mutableStateOf(false) }
  LaunchedEffect(visibile, inPrimoPiano, chiave) {
    // mostrataDa is never cleared, so onMostra runs at most once while this stays composed.
    if (visibile && !inPrimoPiano && mostrataDa == null) {
      mostrataDa = System.currentTimeMillis()
      inFinestra = true
      onMostra()
    }
  }
  val trascorsi: Long? = if (inFinestra) 0L else null
  return forzata || inPrimoPiano || (trascorsi != null && trascorsi in 0L..4999L)
}

@Composable
fun Modifier.sopraLaTastiera(): Modifier {
  val density = LocalDensity.current
  val bottomPx = WindowInsets.ime.getBottom(density)

  val tastieraVecchia = tastieraVecchia()
  val tastieraVecchiaPx = with(density) { tastieraVecchia.roundToPx() }

  // Se il sistema non riporta l'altezza della tastiera, si usa quella stimata.
  return this.imePadding()
    .padding(
      bottom = with(density) { (if (bottomPx > 0) 0 else tastieraVecchiaPx).toDp() },
    )
}

fun testo(ordine: Int): String = when(ordine) {
    1 -> {
        "A - Z"
    }
    2 -> {
        "Z - A"
    }
         3 -> {
        "Ultimi inseriti"
    }
    else -> {
        "Predefinito"
  }
}
