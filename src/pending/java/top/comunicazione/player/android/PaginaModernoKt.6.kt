package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

@Composable
fun TestaHome(
    app: Applicazione,
    sidebarVisibile: Boolean,
    stato: HomeStato,
    righe: ArrayList<RigheHome.Riga>,
    brani: (RigheHome.Riga) -> List<Titolo>?,
    onQuery: (RigheHome.Riga) -> Unit,
) {
    if (sidebarVisibile) {
        Spacer(Modifier.fillMaxWidth().height(LocalSpazioBarra.current))
    } else {
        Row(
            Modifier.fillMaxWidth().padding(start = 60.tv, end = 60.tv, top = 36.tv),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painterResource(R.drawable.logo), "Logo",
                Modifier.height(80.tv),
            )
            // Il titolo a fuoco si mostra solo quando il fuoco è sulle righe
            val titolo = if (stato.zona == HomeStato.Zona.RIGHE) {
                // getOrNull covers a row or column index out of range, and brani may return null,
                // so the title falls back to empty text.
                righe.getOrNull(stato.riga)?.let { r -> brani(r) }?.getOrNull(stato.colonna(stato.riga))
            } else {
                null
            }
            val titoloAtt = titolo?.nome.orEmpty()
            T(
                titoloAtt,
                40, peso = 700,
                modifier = Modifier.padding(start = 40.tv).weight(1f).testTag("home-titolo-fuoco"),
                maxRighe = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Chiede una sola volta la pagina di un genere e la salva nella mappa sul thread principale. */
private suspend fun chiediBd(
    mappa: SnapshotStateMap<String, GeneriTmdb.Pagina?>,
    elenco: List<Titolo>,
    inCorso: HashSet<String>,
    app: Applicazione,
    sez: String,
    id: String,
) {
    // For example, sez "film" and id "28" give "genere:film:28".
    val chiave = "genere:$sez:$id"
    // Order matters: inCorso.add runs last, so a key is marked in flight only when a request will
    // actually start. containsKey is used because a failed request stores null, which also counts
    // as done and is not retried.
    if (id == "tutti" || mappa.containsKey(chiave) || elenco.isEmpty() || !inCorso.add(chiave)) return
    val pagina = try {
        app.generi.pagina(sez, id, elenco)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    // The map is snapshot state and inCorso is a plain HashSet, so both are updated together on
    // the main thread.
    sulMain {
        mappa[chiave] = pagina
        inCorso.remove(chiave)
    }
}

/** Il genere del fondale, solo se appartiene a home, film o serie. */
private fun genereDelFondale(fondale: MutableState<out Fondale?>): Fondale.Genere? {
    val genere = fondale.value as? Fondale.Genere ?: return null
    // Any other section returns null.
    return if (genere.sezione == "home" || genere.sezione == "film" || genere.sezione == "serie") genere else null
}

private fun titoloDelFondale(fondale: MutableState<out Fondale?>): Titolo? =
    (fondale.value as? Fondale.Vod)?.titolo

/** Bitmap di un genere, disponibile subito se già in memoria; `null` mentre si carica. */
@Composable
fun fotoGenere(gruppo: String?): ImageBitmap? {
    val chiave = gruppo?.let { "generi/$it.webp" }
    val contesto = LocalContext.current.applicationContext
    // Keyed on chiave, so a new genre starts from the in-memory copy and shows it without waiting
    // for a frame.
    val bitmap = remember(chiave) {
        mutableStateOf(chiave?.let { ImmaginiAsset.inMemoria(it) })
    }
    LaunchedEffect(chiave) {
        // Loads only when the memory lookup missed.
        if (chiave != null && bitmap.value == null) {
            bitmap.value = ImmaginiAsset.carica(contesto, chiave)
        }
    }
    return bitmap.value
}

suspend fun sulMain(blocco: () -> Unit) {
    withContext(Dispatchers.Main) { blocco() }
}


@Composable
fun Modifier.anello(attivo: Boolean, raggio: Int): Modifier =
    bordoFuoco(attivo, 4.tv, Color.White, forma(raggio))

fun voceScelta(s: HomeStato.Scheda): HomeStato.Voce = when (s) {
    HomeStato.Scheda.HOME -> HomeStato.Voce.HOME
    HomeStato.Scheda.CERCA -> HomeStato.Voce.CERCA
    HomeStato.Scheda.FILM -> HomeStato.Voce.FILM
    HomeStato.Scheda.SERIE -> HomeStato.Voce.SERIE
    HomeStato.Scheda.XXX -> HomeStato.Voce.XXX
}
