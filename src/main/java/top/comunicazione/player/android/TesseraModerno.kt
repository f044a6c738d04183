/*
 * Draws title tiles for a TV grid, either portrait 2:3 or wide 16:9, with a backdrop, a pixelated
 * poster or a plain poster underneath and name, progress, rank number, labels and focus pills on
 * top. TesseraModerno reads two composition locals for pill texts and cached details, and hands
 * wide tiles without a backdrop to LocandinaSfocata. Both composables hold off loading images or
 * details until the quandoAVideo callback sets their aVideo flag, but only when LocalSoloAVideo is
 * true. Pills appear after focus has been held for 500 ms and then hide the name, progress bar and
 * labels.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.EtichetteRegola
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vod

/**
 * The default provider returns a lambda that yields null for every title, so without a provider no
 * tile ever shows pills.
 */
val LocalPilloleTessera =
    compositionLocalOf<(Titolo) -> PilloleTessera?> { { null } }

/**
 * With the default null, wide tiles neither read cached details nor fetch them, so they never show
 * a backdrop.
 */
val LocalSchedeModerno = compositionLocalOf<SchedeModerno?> { null }

/**
 * Locandina ridotta a pochi pixel e scalata a tutta la tessera, con un velo nero di opacità [scurimento].
 * Con [ferma] si usa il fotogramma della riga invece di caricare l'immagine; [disegna] riceve
 * l'immagine e il rettangolo della tessera nelle coordinate della radice.
 */
@Composable
internal fun LocandinaSfocata(
    locandina: String?,
    alt: String,
    scurimento: Float = 0.35f,
    rigo: FotogrammaRigo? = null,
    ferma: Boolean = false,
    disegna: ((Bitmap?, Rect, Float, Boolean) -> Unit)? = null
) {
    val url = remember(locandina) { UrlImmagine.perUso(locandina, UsoImmagine.TESSERA, false) }
    // Starts from the row frame when one is given, otherwise from the memory cache; the state is
    // rebuilt whenever url changes.
    val bmp = remember(url) { mutableStateOf(rigo?.bitmap ?: Locandine.inMemoria(url)) }
    val soloAVideo = LocalSoloAVideo.current
    // When LocalSoloAVideo is false this starts true and loading begins at once; otherwise it
    // waits for the quandoAVideo callback below.
    val aVideo = remember { mutableStateOf(!soloAVideo) }
    // Reruns when the tile comes on screen or ferma clears; it loads only when not frozen, on
    // screen, with a non-empty url and no bitmap yet, so a cache or row-frame hit skips the load.
    LaunchedEffect(url, aVideo.value, ferma) {
        if (!ferma && aVideo.value && !url.isNullOrEmpty() && bmp.value == null) {
            bmp.value = Locandine.carica(url, 24, 36)
        }
    }
    // Holds the latest layout coordinates so the draw pass can map the tile into root space.
    val posizione = remember { mutableStateOf<LayoutCoordinates?>(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (disegna != null) Modifier
                    .onGloballyPositioned { coord ->
                        posizione.value = coord
                    }
                    .drawWithContent {
                        // Content is drawn first, and disegna is called only once coordinates
                        // exist and are still attached.
                        drawContent()
                        posizione.value?.takeIf { it.isAttached }?.let { coord ->
                            val fotogramma = if (ferma) rigo?.bitmap else bmp.value
                            // The rectangle comes from the two mapped corners, e.g. a 300x169 tile
                            // at root offset (100, 50) gives Rect(100, 50, 400, 219); alpha is
                            // always 1f and the flag always false.
                            disegna(
                                fotogramma,
                                Rect(
                                    coord.localToRoot(Offset.Zero),
                                    coord.localToRoot(
                                        Offset(coord.size.width.toFloat(), coord.size.height.toFloat())
                                    )
                                ),
                                1f,
                                false
                            )
                        }
                    }
                else Modifier
            )
            .background(Color(0xFF1F2430))
            .testTag("tessera-sfocata")
            .quandoAVideo(!aVideo.value) { aVideo.value = true }
    ) {
        val src = if (ferma) rigo?.bitmap else bmp.value
        if (src != null) {
            // Reuses a cached small copy if one exists, otherwise shrinks to 24x36; Crop then
            // stretches those few pixels over the whole tile, which gives the blurred look.
            val piccolo =
                remember(src) {
                    Locandine.piccole[src] ?: Locandine.rimpicciolisci(src, 24, 36).asImageBitmap()
                }
            Image(
                piccolo,
                alt,
                modifier = Modifier
                    .fillMaxSize()
                    .semantics {
                        // Exposes the real pixel size, e.g. "24x36", so tests can check the
                        // shrunken image.
                        stateDescription = "${piccolo.width}x${piccolo.height}"
                    },
                contentScale = ContentScale.Crop
            )
        }
        // The veil is drawn after the image and covers it even when there is no bitmap; the
        // default 0.35f darkens to 35 percent black.
        Box(Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = scurimento)))
    }
}

/** Pillola a tutta larghezza con icona e testo; chiara quando ha il fuoco. */
@Composable
fun PillolaTessera(testo: String, icona: String, fuoco: Boolean, chiave: String) {
    // The test tag changes with focus, so tests can find the focused pill by tag alone.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.tv)
            .testTag((if (fuoco) "tessera-fuoco-pillola-" else "tessera-pillola-") + chiave)
            .clip(forma(18))
            .background(if (fuoco) Color.White else Color(0xF22B2B2B))
            .padding(horizontal = 10.tv),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icon and text invert with focus so they stay readable on the white or dark background.
        Icona(icona, 14, if (fuoco) Color.Black else Color.White)
        T(
            testo, 16, if (fuoco) Color.Black else Color.White, 700,
            Modifier.padding(start = 8.tv), 1, TextOverflow.Ellipsis
        )
    }
}

/** Tessera verticale (2:3) o larga (16:9); col fuoco mostra dopo 500 ms le pillole scheda/guarda. */
@Composable
fun TesseraModerno(
    t: Titolo,
    forma: TessereModerno.Forma?,
    fuoco: Boolean,
    fuocoScheda: Boolean,
    compatta: Boolean,
    modifier: Modifier = Modifier,
    scala: (() -> Float)? = null,
    numeroTop: Int? = null,
    mostraNome: Boolean = false,
    avanzamento: Float? = null,
    etichetta: Etichette.Etichetta? = null,
    larghezza: Int? = null,
    sopra: (@Composable BoxScope.() -> Unit)?,
    suTap: () -> Unit
) {
    // A null forma is treated as a vertical tile.
    val larga = forma == TessereModerno.Forma.LARGA_16_9
    // An explicit larghezza wins; otherwise wide tiles are 330 (300 compact) and vertical ones 230
    // (200 compact).
    val larghezzaTessera = larghezza ?: (if (larga) {
        if (compatta) 300 else 330
    } else if (compatta) {
        200
    } else {
        230
    })
    // Integer division truncates, e.g. 330 wide gives 2970 / 16 = 185, and 230 vertical gives 345.
    val altezzaTessera = if (larga) (larghezzaTessera * 9) / 16 else (larghezzaTessera * 3) / 2
    // Compact tiles never get pills, so the effect below never shows them.
    val pillole = if (compatta) null else LocalPilloleTessera.current(t)
    val visibili = remember { mutableStateOf(false) }
    // Each change of focus or pill presence hides the pills first; losing focus before 500 ms
    // cancels the delay, so they never appear.
    LaunchedEffect(fuoco, pillole != null) {
        visibili.value = false
        if (fuoco && pillole != null) {
            delay(500L)
            visibili.value = true
        }
    }
    val schede = LocalSchedeModerno.current
    // Keyed on the title id; only wide tiles with a details source start from the memory cache.
    val scheda = remember(t.id) {
        mutableStateOf(if (larga && schede != null) schede.inMemoria(t) else null)
    }
    // A cache hit counts as already asked, so the effect below makes no request.
    val chiesta = remember(t.id) {
        mutableStateOf(scheda.value != null)
    }
    val soloAVideo = LocalSoloAVideo.current
    val aVideo = remember(t.id) { mutableStateOf(!soloAVideo) }
    // The effect exists only for wide tiles with a source once on screen; keyed on t.id, it asks
    // at most once per title, and a null reply keeps the current value.
    if (larga && schede != null && aVideo.value) {
        LaunchedEffect(t.id) {
            if (chiesta.value) return@LaunchedEffect
            chiesta.value = true
            val risposta = schede.di(t)
            if (risposta != null) {
                scheda.value = risposta
            }
        }
    }
    // Vertical tiles ignore backdrops even when details are cached.
    val bd = if (larga) scheda.value?.bd else null
    val backdrop = if (bd != null) Vod.aMisura(bd, "w780") else null
    contaMisure("tessera:${t.id}")
    // Con [scala] la tessera prende la scala data e si ingrandisce dal bordo sinistro;
    // altrimenti si ingrandisce dal centro quando ha il fuoco.
    val modificatoreTessera = modifier.width(larghezzaTessera.tv).height(altezzaTessera.tv).graphicsLayer {
        // The scale is read inside the layer block, so a changing scala only redraws the layer
        // instead of recomposing the tile.
        val valore = scala?.invoke()
        val scalaAttuale = valore ?: if (fuoco) 1.08f else 1.0f
        scaleX = scalaAttuale
        scaleY = scalaAttuale
        transformOrigin =
            if (scala != null) TransformOrigin(0.0f, 0.5f) else TransformOrigin.Center
    }.testTag(if (fuoco) "home-fuoco-titolo" else "home-titolo").semantics {
        // Puts the title id in the semantics so tests can tell tiles apart.
        stateDescription = t.id
    }.anello(fuoco, 10).clip(forma(10)).background(Color.Black).clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) { suTap() }.quandoAVideo(larga && !aVideo.value) { aVideo.value = true }
    Box(
        modifier = modificatoreTessera,
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        // The layer order is a backdrop when a wide tile has details with bd, else the pixelated
        // poster for wide tiles, else the plain poster.
        if (backdrop != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("tessera-backdrop"),
                contentAlignment = androidx.compose.ui.Alignment.TopStart
            ) {
                Immagine(
                    backdrop,
                    t.nome,
                    R.drawable.noimagefound,
                    uso = UsoImmagine.TESSERA_16_9
                )
            }
        } else if (larga) {
            LocandinaSfocata(t.locandina, t.nome)
        } else {
            Immagine(
                t.locandina,
                t.nome,
                R.drawable.noimagefound,
                tessera = false,
                uso = UsoImmagine.TESSERA
            )
        }
        // Checking fuoco here hides the pills in the same frame focus is lost, before the
        // relaunched effect clears visibili.
        val pilloleVisibili = visibili.value && fuoco && pillole != null
     Box(modifier = Modifier.matchParentSize(), contentAlignment = androidx.compose.ui.Alignment.TopStart) {
            // Wide tiles always show the name and vertical ones only with mostraNome, never while
            // pills are up.
            if ((mostraNome || larga) && !pilloleVisibili) {
                // Spazio in fondo riservato alle etichette e alla barra di avanzamento.
                val base = 0.tv
                // Each label type reserves the larger of 11 percent of the height and 1.5 times
                // the label text size, e.g. height 185 gives 20, a text size of 14 gives 21, and
                // two types reserve 42.
                val riservato = if (etichetta != null) {
                    max(
                        (altezzaTessera * 0.11f).roundToInt(),
                        (EtichetteRegola.testo(larghezzaTessera, altezzaTessera) * 1.5f).roundToInt()
                    ) * etichetta.tipi.size
                } else {
                    0
                }
                val spazio = riservato.tv + base
                val modificatoreNome = Modifier
                    .testTag("tessera-nome")
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(if (larga) listOf(Color.Transparent, Color(0xCC000000)) else listOf(Color(0xB3000000), Color(0xB3000000))))
                    .padding(horizontal = 10.tv, vertical = 6.tv)
                    .padding(bottom = (if (avanzamento != null) 6 else 0).tv + spazio)
                T(
                    t.nome,
                    if (larga) 22 else 20,
                    fontWeight = if (larga) 700 else 600,
                    modifier = modificatoreNome,
                    maxLines = if (larga) 2 else 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            if (avanzamento != null && !pilloleVisibili) {
                Box(Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(5.tv)
                    .background(Color(0x55FFFFFF))
                    .testTag("tessera-avanzamento"), contentAlignment = androidx.compose.ui.Alignment.TopStart) {
                    // The inner bar's width is the avanzamento fraction of the track, e.g. 0.4
                    // fills 40 percent.
                    Box(
                        Modifier
                            .fillMaxWidth(avanzamento)
                            .fillMaxHeight()
                            .background(Color(0xFFE50914))
                    )
                }
            }
            if (numeroTop != null) {
                // The number's height is 20 percent of the tile's height, e.g. 69 for a 345-high
                // tile.
                NumeroTop(
                    numeroTop,
                    altezzaTessera * 0.20f,
                    Modifier.align(Alignment.TopStart).padding(start = 6.tv, top = 2.tv)
                )
            }
            if (!pilloleVisibili && etichetta != null) {
                // The 5 offset lifts the labels just above the progress bar, which is 5 high.
                EtichettaTesseraContent(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = (if (avanzamento != null) 5 else 0).tv),
                    etichetta,
                    larghezzaTessera,
                    altezzaTessera,
                )
            }
            // Caller content is drawn after the labels but before the pills, so the pills cover
            // it.
            sopra?.invoke(this)
            if (pilloleVisibili) {
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xF2000000)))).padding(horizontal = 8.tv, vertical = 8.tv).testTag("tessera-pillole"),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = androidx.compose.ui.Alignment.Start
                ) {
                    // pilloleVisibili already requires non-null pills; fuocoScheda highlights the
                    // details pill, otherwise the watch pill is highlighted.
                    PillolaTessera(pillole!!.scheda, "\uf03a", fuocoScheda, "scheda")
                    Spacer(
                        Modifier
                            .height(6.tv)
                    )
                    PillolaTessera(pillole.principale, "\uf04b", !fuocoScheda, "guarda")
                }
            }
        }
    }
}
