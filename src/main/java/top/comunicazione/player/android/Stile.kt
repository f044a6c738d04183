package top.comunicazione.player.android

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.Bordo

// Stile comune delle pagine: misure del disegno a 720 righe, caratteri e testo.

/** Uso a tocco (telefono, tablet) invece del telecomando. */
val LocalTouch = compositionLocalOf { false }

/** dp per unita' del disegno a 720 righe. */
val LocalScala = compositionLocalOf { 1f }

/** Scala dei testi in sp e delle altezze che li contengono. */
val LocalScalaTesto = compositionLocalOf { 1f }

/** Rientro a sinistra lasciato al menu laterale. */
val LocalRientroMenu = compositionLocalOf { 0.dp }

@Composable
fun rientroMenu(): Dp = LocalRientroMenu.current

/** Misura del disegno a 720 righe, in dp dello schermo. */
val Int.tv: Dp @Composable get() = (this * LocalScala.current).dp
val Float.tv: Dp @Composable get() = (this * LocalScala.current).dp

/** Frazione dell'altezza dello schermo. */
val Float.vh: Dp @Composable get() = (this * LocalConfiguration.current.screenHeightDp).dp

/** Altezza che contiene testo: segue anche la scala dei testi. */
val Int.tvAlto: Dp @Composable get() = (this * LocalScala.current * LocalScalaTesto.current).dp

/** Corpo del testo alla misura di [tv]. */
val Int.tvSp: TextUnit @Composable get() = with(LocalDensity.current) { tv.toSp() }

@Composable
fun forma(raggio: Int) = RoundedCornerShape(raggio.tv)

@Composable
fun Modifier.bordoTv(bordo: Bordo, raggio: Int): Modifier =
    border(bordo.spessore.tv, Color(bordo.colore), forma(raggio))

val Poppins = FontFamily(
    Font(R.font.poppins_regular, FontWeight.Normal),
    Font(R.font.poppins_extrabold, FontWeight.ExtraBold),
)
val FontAwesome = FontFamily(Font(R.font.fontawesome_solid))
val FontAwesomeRegular = FontFamily(Font(R.font.fontawesome_regular))

val FONDO = Color(0xFF141414)
val GRIGIO = Color(0xFFB3B3B3)

/**
 * Testo in Poppins alla misura [sp] del disegno a 720 righe. Le pagine chiamano gli stessi
 * parametri anche con altri nomi: quelli in fondo valgono come i primi.
 */
@Composable
fun T(
    testo: String? = null,
    sp: Int = 0,
    colore: Color = Color.White,
    peso: Int = 400,
    modifier: Modifier = Modifier,
    righe: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    allineamento: TextAlign? = null,
    minRighe: Int = 1,
    maiuscolo: Boolean = false,
    spaziatura: Int = 0,
    interlinea: Float = 0f,
    alTaglio: ((Boolean) -> Unit)? = null,
    text: String? = null,
    size: Int? = null, dimensione: Int? = null, testoSp: Int? = null, ps: Int? = null, h: Int? = null,
    daBase: Int? = null, sizeSp: Int? = null, dsp: Int? = null, scala: Int? = null,
    dimensioneVw: Int? = null, dimensioneTv: Int? = null, px: Int? = null, fs: Int? = null,
    fontSize: Float? = null,
    color: Color? = null, tinta: Color? = null,
    weight: Int? = null, fontWeight: Int? = null, spessoreCaratteri: Int? = null, bold: Boolean = false,
    modifiche: Modifier? = null, modello: Modifier? = null,
    maxLines: Int? = null, maxRighe: Int? = null, max: Int? = null, massimoRighe: Int? = null,
    maxLinee: Int? = null, linee: Int? = null, righeMax: Int? = null, unaRiga: Boolean = false,
    ellipsis: Boolean = false,
    textAlign: TextAlign? = null, allinea: TextAlign? = null, align: TextAlign? = null, center: Boolean = false,
    minLines: Int? = null, righeMin: Int? = null, min: Int? = null,
    spaziaturaLettere: Int? = null,
    lineHeightScale: Float? = null, spaziaturaAltezzaLinea: Float? = null, lineHeightMultiplier: Float? = null,
    interlineaScala: Float? = null, altezzaRiga: Float? = null, moltRiga: Float? = null, lineHeight: Float? = null,
    opacita: Float = 1f,
    compatto: Boolean = false,
) {
    val misura = sp.takeIf { it != 0 }?.toFloat() ?: fontSize ?: (size ?: dimensione ?: testoSp ?: ps ?: h
        ?: daBase ?: sizeSp ?: dsp ?: scala ?: dimensioneVw ?: dimensioneTv ?: px ?: fs ?: 0).toFloat()
    val densita = LocalDensity.current
    val corpo = with(densita) { (misura * LocalScala.current).dp.toSp() }
    val passo = interlinea.takeIf { it != 0f } ?: lineHeightScale ?: spaziaturaAltezzaLinea
        ?: lineHeightMultiplier ?: interlineaScala ?: altezzaRiga ?: moltRiga ?: lineHeight
    val tinto = color ?: tinta ?: colore
    Text(
        text = (text ?: testo ?: "").let { if (maiuscolo) it.uppercase() else it },
        modifier = modifiche ?: modello ?: modifier,
        color = tinto.copy(alpha = tinto.alpha * opacita),
        fontSize = corpo,
        fontWeight = FontWeight(if (bold) 700 else weight ?: fontWeight ?: spessoreCaratteri ?: peso),
        fontFamily = Poppins,
        letterSpacing = (spaziaturaLettere ?: spaziatura).tvSp,
        textAlign = allineamento ?: textAlign ?: allinea ?: align ?: if (center) TextAlign.Center else null,
        lineHeight = if (compatto) corpo else if (passo != null) corpo * passo else TextUnit.Unspecified,
        overflow = if (ellipsis) TextOverflow.Ellipsis else overflow,
        maxLines = if (unaRiga) 1 else maxLines ?: maxRighe ?: max ?: massimoRighe ?: maxLinee ?: linee ?: righeMax ?: righe,
        minLines = minLines ?: righeMin ?: min ?: minRighe,
        onTextLayout = { alTaglio?.invoke(it.hasVisualOverflow) },
    )
}

/**
 * Testo su una riga, in Poppins, con la misura moltiplicata per la scala
 * del testo corrente.
 */
@Composable
fun Tsp(
    testo: String,
    altezzaSp: Int,
    colore: Color,
    peso: Int = 400,
    modifier: Modifier = Modifier,
) {
    Text(
        text = testo,
        modifier = modifier,
        color = colore,
        fontSize = (LocalScalaTesto.current * altezzaSp).sp,
        fontWeight = FontWeight(peso),
        fontFamily = Poppins,
        // Una riga sola: se non entra finisce coi puntini.
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
