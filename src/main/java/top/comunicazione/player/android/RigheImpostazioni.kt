package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp

/** Titolo su una riga sola: se non ci sta, il carattere si stringe fino al 70% ([TitoloUnaRigaContent]). */
@Composable
fun TitoloUnaRiga(testo: String, fontSize: Int, colore: Color = Color.White, peso: Int = 700, margine: Modifier = Modifier, tag: String? = null) {
    val base = TextStyle(fontSize = fontSize.tvSp, fontWeight = FontWeight(peso), fontFamily = Poppins)
    val misuratore = rememberTextMeasurer()
    BoxWithConstraints(margine) { TitoloUnaRigaContent(testo, base, misuratore, tag, colore) }
}

/** Etichetta a sinistra e valore a destra; se non ci stanno, il valore va sotto ([RigaEtichettaValoreMeasurePolicy]). */
@Composable
fun RigaEtichettaValore(modifier: Modifier, spazio: Dp, interlinea: Dp, etichetta: @Composable () -> Unit, valore: @Composable () -> Unit) {
    val politica = remember(spazio, interlinea) { RigaEtichettaValoreMeasurePolicy(spazio.value, interlinea.value) }
    Layout({ etichetta(); valore() }, modifier, politica)
}
