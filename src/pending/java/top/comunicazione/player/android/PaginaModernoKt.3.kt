package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/**
 * Per ogni [stato] avvia un effetto che lavora su [motori] con le ultime [telecamere] e [hoContenuto].
 */
@Composable
fun PrecaricaVicine(
    stato: HomeStato,
    telecamere: ArrayList<Telecamera>,
    motori: MutableMap<String, PosterCamera>,
    hoContenuto: (Telecamera) -> Boolean,
) {
    val densita = LocalDensity.current
    // The preload window edges are converted to pixels once per composition, using the current
    // density.
    val avvioPx = with(densita) { 230.tv.roundToPx() }
    val finePx = with(densita) { 345.tv.roundToPx() }
    // L'effetto resta vivo finché non cambia stato: legge sempre gli ultimi valori.
    val telecamere = rememberUpdatedState(telecamere)
    val hoContenuto = rememberUpdatedState(hoContenuto)
    // The lambda is remembered, so every loop pass hands the same key function to the engines.
    val chiave = remember { { camera: Telecamera -> camera.id } }
    // The loop lasts until stato changes or the composable leaves, because delay is where
    // cancellation lands. The telecamere and hoContenuto it sees are always the latest, through
    // rememberUpdatedState.
    LaunchedEffect(stato) {
        while (true) {
            val vicinanza = motoreVivoIndispensabile(
                stato, telecamere.value, motori, chiave, avvioPx, finePx
            ) { camera -> hoContenuto.value(camera) }
            if (StatoPreload.motoreInPreloadSelettivo(stato, vicinanza)) {
                // A null from eseguiPrior skips the full pass for this round. The loop tries again
                // after the pause.
                PriorContratto.slot(PriorContratto.Classe.PosterPreload).eseguiPrior()?.let { pass ->
                    try {
                        // The pass is closed in finally, so it is released even if the work throws
                        // or the coroutine is cancelled.
                        motoreIndispensabile(stato, telecamere.value, motori, chiave, avvioPx, finePx)
                    } finally {
                        pass.close()
                    }
                }
            }
            // Each camera lacking content adds 20 ms, capped at 999. For example, 3 missing
            // cameras give 60.
            val mancanza =
                minOf(999L, indispensabileSenzaContenuto(stato, telecamere.value, avvioPx, finePx, hoContenuto.value) * 20L)
            // If content is missing, the loop polls faster: 3 missing cameras give 40 + 60 = 100
            // ms. With none missing, the wait is 280 ms. The 1000 ms cap only applies above 48
            // missing cameras, since 40 + 999 = 1039.
            val pausa = (if (mancanza > 0) 40L + mancanza else 280L).coerceAtMost(1000L)
            delay(pausa)
        }
    }
    DisposableEffect(stato) {
        onDispose { }
    }
}

/** Pulsante «Sfoglia» con icona su fondo bianco. */
@Composable
internal fun PulsanteFondale() {
    val modificatore =
        Modifier
            .anello(40, false)
            .clip(forma(40))
            .background(Color.White, RectangleShape)
            .padding(horizontal = 26.tv, vertical = 12.tv)
    Row(modificatore, verticalAlignment = Alignment.CenterVertically) {
        Icona("\uf03a", 20, Color.Black)
        T("Sfoglia", 22, Color.Black, 700, Modifier.padding(start = 12.tv))
    }
}

/**
 * Una riga di dirette, mostrata in una LazyRow.
 */
@Composable
internal fun RigaDiretta(
    applicazione: Applicazione,
    riga: RigheHome.Riga,
    indiceRiga: Int,
    stato: HomeStato,
    compatto: Boolean,
    apri: (Telecamera) -> Unit,
) {
    val larghezza = if (compatto) 300 else 330
    // The card keeps a 0.56 ratio, truncated. This gives 300 → 168 and 330 → 184 (from 184.8).
    val altezza = (larghezza * 0.56f).toInt()
    // Only a non-compact row in the RIGHE zone whose index matches stato.riga follows focus.
    val attiva = !compatto && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indiceRiga
    val apriAggiornato = rememberUpdatedState(apri)
    contaMisure("riga:${riga.id}")
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 18.tv)
                .testTag("home-riga-${riga.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val grandezza = if (compatto) 30 else 32
        val colore = coloreTitoloRiga(rigaAccesa(stato, indiceRiga, compatto))
        contaMisure("titolo-riga:${riga.id}")
        TDisegno(
            riga.titolo,
            grandezza,
            colore,
            700,
            Modifier
                .padding(start = (if (compatto) 24 else 60).tv + rientroMenu(), bottom = 10.tv),
            1,
        )
        // Compact rows always start from 0 and skip reading the focus column.
        val statoLista = ricordaLista(
            riga.id,
            if (compatto) 0 else colonnaSenzaLeggere(stato, indiceRiga),
            if (compatto) 0 else 3,
        )
        if (!compatto) {
            // These lambdas are rebuilt when stato changes, so they read and write the current
            // stato.
            val telecameraFocus = remember(stato) { { stato.zona == HomeStato.Zona.RIGHE } }
            val scatta = remember(indiceRiga, stato) { { stato.riga = indiceRiga } }
            SeguiIlFuoco(statoLista, attiva, telecameraFocus = telecameraFocus, scatta = scatta)
        }
        contaMisure("lista:${riga.id}")
        val dirette = riga.dirette
        LazyRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height((altezza + 16).tv),
            state = statoLista,
            contentPadding = PaddingValues(
                start = (if (compatto) 24 else 60).tv + rientroMenu(),
                end = (if (compatto) 24 else 60).tv,
            ),
            horizontalArrangement = Arrangement.spacedBy(14.tv),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            itemsIndexed(dirette) { indice, telecamera ->
                MotoreCartellone(
                    applicazione = applicazione,
                    telecamera = telecamera,
                    stato = stato,
                    indiceRiga = indiceRiga,
                    indice = indice,
                    compatto = compatto,
                    scatta = { apriAggiornato.value(telecamera) },
                    modificatore =
                        Modifier
                            .width(larghezza.tv)
                            .height(altezza.tv),
                )
            }
        }
    }
}

/** Una riga di generi, mostrata in una LazyRow. */
@Composable
internal fun RigaGeneri(
    riga: RigheHome.Riga,
    indiceRiga: Int,
    stato: HomeStato,
    compatto: Boolean,
    memoriaLace: GraficaCategorieStato,
    apri: (Telecamera) -> Unit,
) {
    val lato = SfogliaGeneri.lato(compatto)
    val attiva = !compatto && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indiceRiga
    val apriAggiornato = rememberUpdatedState(apri)
    contaMisure("riga:${riga.id}")
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 18.tv)
                .testTag("home-riga-${riga.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val grandezza = if (compatto) 30 else 32
        val colore = coloreTitoloRiga(rigaAccesa(stato, indiceRiga, compatto))
        contaMisure("titolo-riga:${riga.id}")
        TDisegno(
            riga.titolo,
            grandezza,
            colore,
            700,
            Modifier
                .padding(start = (if (compatto) 24 else 60).tv + rientroMenu(), bottom = 10.tv),
            1,
        )
        val statoLista = ricordaLista(
            riga.id,
            if (compatto) 0 else colonnaSenzaLeggere(stato, indiceRiga),
            if (compatto) 0 else 3,
        )
        if (!compatto) {
            val focus = remember(stato) { { stato.zona == HomeStato.Zona.RIGHE } }
            val scatta = remember(stato, indiceRiga) { { stato.riga = indiceRiga } }
            SeguiIlFuoco(statoLista, attiva, telecameraFocus = focus, scatta = scatta)
        }
        contaMisure("lista:${riga.id}")
        val generi = riga.generi
        LazyRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height((lato + 86).tv),
            state = statoLista,
            contentPadding = PaddingValues(
                start = (if (compatto) 24 else 60).tv + rientroMenu(),
                end = (if (compatto) 24 else 60).tv,
            ),
            horizontalArrangement = Arrangement.spacedBy(34.tv),
        ) {
            itemsIndexed(generi) { indice, genere ->
                SezioneGenere(
                    tag = genere,
                    dimensione = lato,
                    stato = stato,
                    indiceRiga = indiceRiga,
                    indice = indice,
                    compatto = compatto,
                    caricabile = memoriaLace.cella(genere),
                    scatta = { apriAggiornato.value(genere.telecamera) },
                )
            }
        }
    }
}
