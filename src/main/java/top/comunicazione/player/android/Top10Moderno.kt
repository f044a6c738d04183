/*
 * Draws the Top 10 rank numbers and the television row that pairs each rank with a title tile.
 * Both number composables measure the digits once at a fixed 100.sp and then fit them to their box
 * with canvas transforms. They colour the digits with a vertical gradient whose colours come from
 * CaroselloTop10.coloriNumero. The phone version stretches the text on each axis separately, while
 * the television version scales it evenly and aligns the digits using the font's glyph path.
 * RigaTop10Tv reads focus from HomeStato, animates the focused cell and writes values under
 * ScalaTop so tests can read them.
 */
package top.comunicazione.player.android

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import androidx.core.content.res.ResourcesCompat
import com.lelegiptv.leleg_iptv.R
import kotlin.math.roundToInt
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/** Scala del numero esposta nella semantica del nodo. */
val ScalaTop = SemanticsPropertyKey<Float>("ScalaTop")

/**
 * Numero gigante del Top 10 su smartphone, disegnato su canvas con un
 * gradiente verticale e scalato sulla casella [larghezza]×[altezza].
 * [luce] regola i colori del gradiente.
 */
@Composable
fun NumeroTop10Dp(
    numero: Int,
    larghezza: Dp,
    altezza: Dp,
    luce: () -> Float,
    modifier: Modifier,
    esclusoDaAnimazioni: Boolean,
) {
    val misuratore = rememberTextMeasurer()
    // The font size is fixed, so one measurement fits any box; the fitting itself is done later by
    // the canvas scale.
    val stile = TextStyle(fontSize = 100.sp, fontWeight = FontWeight(800), fontFamily = Poppins)
    val testo = numero.toString()
    // Only testo is a key, so the text is measured again only when the number changes and not when
    // the box size changes.
    val risultato = remember(testo) { misuratore.measure(testo, stile) }
    val dimPx = with(LocalDensity.current) { 100.sp.toPx() }
    val oro = Colori.oro
    Canvas(
        modifier
            .width(larghezza)
            .height(altezza)
            .testTag((if (esclusoDaAnimazioni) "top-numero-fuoco-" else "top-numero-") + numero)
            .semantics { this[ScalaTop] = luce() },
    ) {
        // luce is called here and in the semantics block, so it is read while drawing and not
        // during composition.
        val (chiaro, scuro) = CaroselloTop10.coloriNumero(luce(), oro)
        // scaleX adatta la larghezza misurata del testo alla casella; scaleY
        // porta l'altezza della cifra (0.698 della dimensione del font) alla casella.
        val scalaX = size.width / maxOf(risultato.size.width.toFloat(), 1f)
        // Example: with dimPx at 275 and a 100 px tall box, scalaY is 100 / (0.698 × 275), about
        // 0.52.
        val scalaY = size.height / (0.698f * dimPx)
        // The gradient starts at the same value used for the upward shift below, so it begins
        // where the shifted text begins.
        val gradiente = Brush.verticalGradient(
            0f to chiaro,
            1f to scuro,
            startY = 0.35199994f * dimPx,
            endY = 1.05f * dimPx,
        )
        // Scaling is anchored at the origin so that the shifted text grows from the top-left
        // corner of the box.
        withTransform({
            scale(scalaX, scalaY, Offset.Zero)
            translate(0f, -0.35199994f * dimPx)
        }) {
            drawText(risultato, brush = gradiente, drawStyle = Fill)
            // A second pass draws the outline with the same gradient, and its width is 2% of
            // dimPx. At 275 px that is 5.5 px before scaling, which the scaling then stretches.
            drawText(risultato, brush = gradiente, drawStyle = Stroke(width = 2f * dimPx / 100f))
        }
    }
}

/**
 * Banda del Top 10 su televisore: sfondo che sfuma da trasparente a nero e
 * numero a gradiente allineato a destra sull'inchiostro reale della cifra.
 */
@Composable
fun NumeroTop10Tv(numero: Int, esclusoDaAnimazioni: Boolean, modifier: Modifier = Modifier) {
    val misuratore = rememberTextMeasurer()
    val stile = TextStyle(fontSize = 100.sp, fontWeight = FontWeight(800), fontFamily = Poppins)
    val testo = numero.toString()
    val risultato = remember(testo) { misuratore.measure(testo, stile) }
    val densita = LocalDensity.current
    val dimPx = with(densita) { 100.sp.toPx() }
    val oro = Colori.oro
    // The light value has no animation here: it is 1 when the number has focus and 0 otherwise.
    val luce = if (esclusoDaAnimazioni) 1f else 0f
    // Example: "10" gives a band of 240.tv, "7" gives 120.tv, and 4 uses the special width of
    // 136.tv.
    val bandaW = (if (numero == 4) 136 else testo.length * 120).tv
    val bandaH = 292.tv
    val numeroHPx = with(densita) { 134.32f.tv.toPx() }
    // Unlike the phone version, one factor is used for both axes, so the digit height becomes
    // numeroHPx without distorting the shape.
    val scalaNumero = numeroHPx / (0.698f * dimPx)
    // Estensione reale dell'inchiostro, misurata dal path della cifra nel font.
    val context = LocalContext.current
    // The right edge of the glyph path drawn at the origin gives the true ink width, which can
    // differ from the measured text advance.
    val inchiostroW = remember(testo, dimPx) {
        val penna = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = dimPx
            typeface = ResourcesCompat.getFont(context, R.font.poppins_extrabold)
        }
        val percorso = Path()
        penna.getTextPath(testo, 0, testo.length, 0f, 0f, percorso)
        val riquadro = RectF()
        percorso.computeBounds(riquadro, true)
        riquadro.right
    }
    val bandaWPx = with(densita) { bandaW.toPx() }
    val bandaHPx = with(densita) { bandaH.toPx() }
    val margine = with(densita) { 16.tv.toPx() }
    // After the translate and scale, the ink's right edge lands at bandaWPx + margine. The digits
    // therefore reach one margin past the band's right edge.
    val spostamentoX = bandaWPx - inchiostroW * scalaNumero + margine
    // Centres the number vertically. Example: (292 − 134.32) / 2 = 78.84 in tv units, converted to
    // px.
    val spostamentoY = (bandaHPx - numeroHPx) / 2f
    Box(
        modifier
            .width(bandaW)
            .height(bandaH)
            .testTag("top-banda-$numero"),
    ) {
        Canvas(Modifier.width(bandaW).height(bandaH)) {
            // The backdrop runs from transparent on the left to 70% black on the right, under the
            // digits.
            drawRect(
                brush = Brush.horizontalGradient(
                    0f to Color.Transparent,
                    1f to Color.Black.copy(alpha = 0.7f),
                    startX = 0f,
                    endX = size.width,
                ),
            )
            val (chiaro, scuro) = CaroselloTop10.coloriNumero(luce, oro)
            val gradiente = Brush.verticalGradient(
                0f to chiaro,
                1f to scuro,
                startY = 0.35199994f * dimPx,
                endY = 1.05f * dimPx,
            )
            // The transforms are applied in reverse to the drawing. The text is shifted up in font
            // pixels, then scaled, then moved to its place in the band.
            withTransform({
                translate(spostamentoX, spostamentoY)
                scale(scalaNumero, scalaNumero, Offset.Zero)
                translate(0f, -0.35199994f * dimPx)
            }) {
                drawText(risultato, brush = gradiente, drawStyle = Fill)
            }
        }
        // This box draws nothing; it has the same top offset and number height, so tests find the
        // digits through its tag and ScalaTop value.
        Box(
            Modifier
                .offset { IntOffset(0, spostamentoY.roundToInt()) }
                .width(bandaW)
                .height(with(densita) { numeroHPx.toDp() })
                .testTag((if (esclusoDaAnimazioni) "top-numero-fuoco-" else "top-numero-") + numero)
                .semantics { this[ScalaTop] = luce },
        )
    }
}

/**
 * Riga Top 10 su televisore: titolo della riga e lista orizzontale con
 * numero e tessera per ogni titolo; senza lista mostra un avviso di errore.
 */
@Composable
fun RigaTop10Tv(
    riga: RigheHome.Riga,
    indice: Int,
    titoli: List<Titolo>?,
    stato: HomeStato,
    etichettaDi: (Titolo) -> Etichette.Etichetta?,
    ids4k: Set<String>,
    permissive: Boolean,
    suTap: (Titolo) -> Unit,
) {
    // The row counts as current only when focus is in the rows zone and on this row's index.
    val rigaCorrente = stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
    // Item lambdas call the latest suTap through this state, so a new callback does not force the
    // items to be rebuilt.
    val suTapOra by rememberUpdatedState(suTap)
    val id = riga.id
    contaMisure("riga:$id")
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 18.tv).testTag("home-riga-$id"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val coloreTitolo = coloreTitoloRiga(rigaAccesa(stato, indice, false))
        contaMisure("titolo-riga:$id")
        TDisegno(
            riga.titolo,
            32,
            coloreTitolo,
            700,
            Modifier.padding(start = 60.tv + rientroMenu(), bottom = 10.tv),
            1,
            TextOverflow.Ellipsis,
        )
        // A null list becomes empty here, so SeguiIlFuoco and PrecaricaRiga see the row as not
        // loaded.
        val elementi = titoli ?: emptyList()
        val statoLista = ricordaLista(id, colonnaSenzaLeggere(stato, indice), 3)
        SeguiIlFuoco(statoLista, rigaCorrente, elementi.isNotEmpty(), { colonnaSenzaLeggere(stato, indice) })
        PrecaricaRiga(
            "riga-$id",
            false,
            rigaCorrente,
            elementi,
            statoLista,
            remember(stato, indice) { { colonnaSenzaLeggere(stato, indice) } },
            195,
            292,
        )
        // Null means the row failed to load. It keeps the same 324.tv height, and the message
        // appears only when permissive is true. An empty list instead gives a LazyRow with no
        // items.
        if (titoli == null) {
            // Riga non caricata: spazio della riga con l'avviso di errore.
            Box(Modifier.fillMaxWidth().height(324.tv)) {
                if (permissive) {
                    T(
                        "Questa categoria non si \u00e8 caricata: riprova pi\u00f9 tardi",
                        24,
                        Color(0xFF8C8C8C),
                        modifier = Modifier.padding(start = 60.tv + rientroMenu()).testTag("home-riga-fallita"),
                    )
                }
            }
        } else {
            contaMisure("lista:$id")
            LazyRow(
                Modifier.fillMaxWidth().height(324.tv),
                state = statoLista,
                contentPadding = PaddingValues(start = 60.tv + rientroMenu(), end = 60.tv),
                horizontalArrangement = Arrangement.spacedBy(10.tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Adding the index keeps keys unique for repeated or missing ids. Example: two
                // titles without an id get "titolo#0" and "titolo#1".
                itemsIndexed(elementi, key = { i, t -> "${t.id ?: "titolo"}#$i" }) { i, t ->
                    val aFuoco = aFuocoNellaRiga(stato, indice, i)
                    // The focused cell grows to 1.06 over 180 ms and shrinks back in the same time
                    // when focus leaves.
                    val scala by
                        animateFloatAsState(
                            targetValue = if (aFuoco) 1.06f else 1f,
                            animationSpec = tween(durationMillis = 180),
                            label = "top-fuoco")
                    // Bagliore oro radiale dietro il numero, disegnato solo a fuoco.
                    val luce: Brush =
                        remember {
                            // remember has no keys, so the brush is built once per item. A radial
                            // gradient without a centre or radius takes both from the area it is
                            // drawn in.
                            Brush.radialGradient(0f to Colori.oro.copy(alpha = 0.38f), 1f to Color.Transparent)
                        }
                    // Ranks are shown starting from 1 even though list indices start from 0.
                    val cellaTop10 = i + 1
                    contaMisure("cella:$cellaTop10")
                    // The cell exposes its animated scale under ScalaTop, while the numbers inside
                    // expose their light value.
                    Box(
                        Modifier
                            .zIndexDelFuoco(if (aFuoco) 1f else 0f)
                            .testTag("top-cella-$cellaTop10")
                            .semantics { this[ScalaTop] = scala },
                    ) {
                        // The bottom-left corner of this 292.tv square is aligned with the cell's,
                        // and the offset then moves its centre onto that corner. The glow
                        // therefore spreads around the number's lower-left area.
                        Box(
                            Modifier
                                .align(Alignment.BottomStart)
                                .offset((-146).tv, 146.tv)
                                .size(292.tv)
                                .testTag((if (aFuoco) "top-luce-" else "top-luce-spenta-") + cellaTop10)
                                .drawBehind { if (aFuoco) drawRect(luce) },
                        )
                        // The number comes first and the tile after it, so each rank sits to the
                        // left of its title.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            NumeroTop10Tv(cellaTop10, aFuoco)
                            // The tile receives the same animated scale as a lambda, so it follows
                            // the focus animation of its cell.
                            TesseraModerno(
                                t,
                                TessereModerno.Forma.ALTA_2_3,
                                aFuoco,
                                stato.sullaScheda,
                                false,
                                scala = { scala },
                                etichetta = etichettaDi(t),
                                larghezza = 195,
                                sopra = {
                                    if (Vod.quattroK(t, ids4k)) {
                                        // The 4K badge is shown only when Vod.quattroK accepts the
                                        // title against ids4k.
                                        Badge4K(Modifier.align(Alignment.TopEnd).padding(6.tv))
                                    }
                                },
                            ) { suTapOra(t) }
                        }
                    }
                }
            }
        }
    }
}
