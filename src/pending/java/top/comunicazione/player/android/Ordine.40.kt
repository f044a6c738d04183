package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

// Tessera di sezione della dashboard: sfondo a gradiente, poi locandina,
// immagine o icona con i testi.
@Composable
fun TesseraSezione(
    dashboard: TesseraDashboard,
    indice: Int,
    fuoco: Boolean,
    scuro: Boolean,
    larghezza: Dp,
    altezza: Dp,
    onClick: () -> Unit,
) {
    val accentoComune = Color(0xFF55595E)
    val (coloreAlto, coloreBasso) = dashboard.colori
    val (start, end) = if (scuro) {
        // In dark mode both gradient ends move 65% of the way towards the shared grey, so tiles
        // look alike and less bright.
        lerp(coloreAlto, accentoComune, 0.65f) to lerp(coloreBasso, accentoComune, 0.65f)
    } else {
        coloreAlto to coloreBasso
    }
    val testo = if (scuro) Color(0xB3FFFFFF) else Color.White
    // Width relative to 390, clamped: 195 gives 0.5, 100 gives 0.4, 500 gives 1.0.
    val scala = (larghezza / 390.tv).coerceIn(0.4f, 1.0f)

    // Locandina: prima la cache in memoria, poi il caricamento nell'effetto.
    val visto = dashboard.visto
    // Null when visto is null; the cast throws if the value is present but not a String.
    val chiave = visto?.mEmojiCharArray as String?
    val baseLocandina = LocalDensity.current
    val easeurl = with(baseLocandina) { larghezza.roundToPx() }
    val divprefix = with(baseLocandina) { altezza.roundToPx() }
    val dimensioni = easeurl to divprefix
    // Keyed on chiave so a different locandina resets the state instead of keeping the previous
    // image.
    val durata = remember(chiave) {
        mutableStateOf(Locandine.inMemoria(chiave))
    }
    LaunchedEffect(chiave) {
        // Loads only when nothing was found in memory; dimensioni are in pixels, not Dp.
        if (chiave != null && durata.value == null) {
            durata.value = Locandine.locandina(chiave, dimensioni)
        }
    }
    // Falls back to reading the cache on every recomposition, so an entry cached after the state
    // was created still shows before the effect runs.
    val prefetchDivisione = durata.value ?: Locandine.inMemoria(chiave)

    Box(
        modifier = zoomFuoco(1.07f, Modifier.width(larghezza).height(altezza), fuoco)
            .zIndexDelFuoco(if (fuoco) 1f else 0f)
            .testTag(if (fuoco) "dash-fuoco-tessera-$indice" else "dash-tessera-$indice")
            .then(
                if (fuoco) {
                    // White outer ring, 3 of gap, gold inner ring; 19 = 22 − 3 keeps the inner
                    // corners concentric with the outer ones.
                    Modifier
                        .border(3.tv, Color.White, forma(22))
                        .padding(3.tv)
                        .border(5.tv, Colori.oro, forma(19))
                } else {
                    Modifier
                },
            )
            .clip(forma(22))
            .background(Brush.verticalGradient(listOf(start, end)))
            // clickable senza indicazione visiva
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() },
            ),
    ) {
        // Priority order: locandina, then photo, then icon with text.
        if (visto != null && prefetchDivisione != null) {
            TesseraConLocandina(
                dashboard,
                visto,
                prefetchDivisione,
                indice,
                start,
                end,
                testo,
                scuro,
                scala,
                larghezza,
                altezza,
            )
        } else if (dashboard.immagine != null) {
            // Sezione con immagine: sfondo fotografico a tutta tessera, con il
            // nome in basso su sfondo scuro digradante.
            val filter = if (scuro) {
                ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0.25f) })
            } else {
                null
            }
            Image(
                painter = painterResource(dashboard.immagine),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("dash-immagine"),
                alignment = BiasAlignment(horizontalBias = 50 / 50f - 1f, verticalBias = 0f),
                contentScale = ContentScale.Crop,
                colorFilter = filter,
            )
            // Transparent top half, darkening to 80% black at the bottom so the title stays
            // readable over the photo.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.5f to Color.Transparent,
                            1.0f to Color(0xCC000000),
                        ),
                    ),
            )
            // minRighe = 2 keeps the title block the same height for one-line titles.
            T(
                text = dashboard.titolo,
                dimensione = (40 * scala).toInt(),
                colore = testo,
                peso = 800,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 18.tv, vertical = (34 * scala).toInt().tv),
                minRighe = 2,
                allineamento = TextAlign.Center,
            )
        } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.tv),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icona(
                nome = dashboard.glifo,
                dimensione = (130 * scala).toInt(),
                colore = testo,
            )
            // Gap shrinks with the tile: 28 at full size, 11 at scala 0.4.
            Spacer(Modifier.height((28 * scala).toInt().tv))
            T(
                text = dashboard.titolo,
                dimensione = (40 * scala).toInt(),
                colore = testo,
                peso = 800,
                minRighe = 1,
                maxRighe = 2,
                allineamento = TextAlign.Center,
            )
            dashboard.riga?.let { riga ->
                T(
                    text = riga,
                    dimensione = (22 * scala).toInt().coerceAtLeast(12),
                    colore = Color(if (scuro) 0x99FFFFFF else 0xE6FFFFFF),
                    modifier = Modifier.padding(top = 8.tv),
                    minRighe = 1,
                    maxRighe = 2,
                    allineamento = TextAlign.Center,
                )
            }
        }
        }
    }
}
