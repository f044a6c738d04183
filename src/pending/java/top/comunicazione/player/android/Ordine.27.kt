package top.comunicazione.player.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlin.math.abs
import kotlin.math.floor
import top.comunicazione.player.core.SerieScheda.Azione
import top.comunicazione.player.core.SerieScheda.Etichetta
import top.comunicazione.player.core.SerieScheda.Stato
import top.comunicazione.player.core.SerieScheda.Zona
import top.comunicazione.player.core.Titolo

/** Esegue un'azione della pagina serie; restituisce false solo per [Azione.PROPRIETA]. */
fun `PaginaSerie$esegui`(
    etichetta: MutableState<Etichetta?>,
    app: Applicazione, activity: MainActivity, titolo: Titolo,
    stato: MutableState<Stato?>,
    mappaVod: MutableState<Map<Int, String>>,
    dettagli: MutableState<Map<String, Any?>>,
    preferito: MutableState<Boolean>,
    tendinaVersione: MutableState<Boolean>,
    versione: MutableIntState,
    azione: Azione,
): Boolean {
    // Without a state nothing runs and the version is not bumped.
    val s = stato.value ?: return true
    when (azione) {
        Azione.VERSIONE -> {
            app.azione("serie", "versione: tendina")
            tendinaVersione.value = true
        }
        Azione.PREFERITO -> preferito.value = app.commutaPreferitoVod(titolo)
        Azione.TRAILER -> {
            val id = when (val o = dettagli.value["youtube_trailer"]) {
                null -> null
                is String -> o
                is Int, is Long -> o.toString()
                is Number -> {
                    val d = o.toDouble()
                    // Whole values below 1E15 lose the ".0" suffix, so 12345.0 gives "12345";
                    // fractional or larger values keep the Double text.
                    if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                }
                is Boolean -> o.toString()
                else -> null
            }
            app.apriTrailer(activity, id)
        }
        Azione.RIPRENDI -> {
            // Nella zona episodi riprende l'episodio selezionato dal punto salvato
            // (se non è troppo vicino all'inizio o alla fine); altrimenti apre
            // l'episodio dell'etichetta.
            if (s.zona == Zona.EPISODI) {
                val ep = s.episodi.getOrNull(s.indiceEpisodio)
                if (ep != null) {
                    val da = app.ripresaDi(titolo, ep.id)
                        .let { r -> if (r != null && r.resumeTime > 5L && (r.duration <= 0L || r.resumeTime < r.duration - 180L && r.resumeTime < r.duration * 0.95)) r.resumeTime else 0L }
                    // The resume point is in seconds, so it is multiplied by 1000 into
                    // milliseconds; `daMs` below is already in milliseconds.
                    app.apriPlayer(RichiestaVod(titolo, ep, mappaVod.value, da * 1000, titolo.nome))
                }
            } else {
                val e = etichetta.value
                e?.episodio?.let { ep ->
                    app.apriPlayer(RichiestaVod(titolo, ep, mappaVod.value, e.daMs, titolo.nome))
                }
            }
        }
        // Returns before the version bump below.
        Azione.PROPRIETA -> return false
        else -> {}
    }
    // Every action except PROPRIETA, including unhandled ones, bumps the version.
    `PaginaSerie$lambda$25`(versione, versione.intValue + 1)   // rinfresca azioni/stati dopo l'azione
    return true
}

fun `PaginaSerie$lambda$25`(versione: MutableIntState, valore: Int) {
    versione.intValue = valore
}

/** Pagina con cornice [TelaModerno]; [tag] marca il contenuto, [chiudi] chiude la pagina. */
@Composable
fun PaginaSopra(
    tocco: Boolean,
    tag: String,
    chiudi: () -> Unit,
    contenuto: @Composable () -> Unit,
) {
    TelaModerno(tocco) {
        Column(Modifier.fillMaxSize().testTag(tag)) {
            if (tocco) BasicText("×", Modifier.clickable(onClick = chiudi))
            contenuto()
        }
    }
}

/** Editor dello stile: parte da [iniziale], notifica ogni scelta a [suScelta] e chiude una volta sola. */
@Composable
fun PaginaStileEditor(
    activity: MainActivity,
    iniziale: Int,
    chiudi: () -> Unit,
    suScelta: (Int) -> Unit,
) {
    val tocco = LocalTouch.current
    // Seeded from `iniziale` only on first composition; later changes to it do not reset the
    // choice.
    val scelta = remember { mutableIntStateOf(iniziale) }
    val chiuso = remember { mutableStateOf(false) }
    // The remembered lambdas read these holders, so they always call the latest callbacks.
    val sceltaAttuale = rememberUpdatedState(suScelta)
    val chiudiAttuale = rememberUpdatedState(chiudi)

    // Back, the key handler and the close button all come here, so `chiudi` runs at most once.
    fun chiudiUnaVolta() {
        if (!chiuso.value) {
            chiuso.value = true
            chiudiAttuale.value()
        }
    }

    val suTasto: (Int) -> Unit = remember(sceltaAttuale) {
        { n: Int ->
            scelta.intValue = n
            // After closing, choices still update the local value but are no longer reported.
            if (!chiuso.value) sceltaAttuale.value(n)
        }
    }
    val chiudiTasti: () -> Unit = remember(chiudiAttuale) { { chiudiUnaVolta() } }

    TastiSopra(activity, tocco, suTasto, chiudiTasti)
    if (tocco) {
        val indietro: () -> Unit = remember(chiudiAttuale) { { chiudiUnaVolta() } }
        BackHandler(onBack = indietro)
    }
    val chiudiPagina: () -> Unit = remember(chiudiAttuale) { { chiudiUnaVolta() } }
    PaginaSopra(tocco, "editor-stile-pagina", chiudiPagina) {
        FinestraStileEditor(
            tocco = tocco,
            iniziale = iniziale,
            scelta = scelta.intValue,
            suScelta = { n ->
                scelta.intValue = n
                if (!chiuso.value) sceltaAttuale.value(n)
            },
        )
    }
}
