package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

private class TendinaSchedaLambda(
  private val salita: State<Float>,
  private val quale: State<Float>,
  private val tendina: State<Float>,
  /** Y (px) del bordo superiore della prima riga dei correlati; se non è positiva si usa
   *  il 20% dell'altezza disponibile. */
  private val primaRigaCorrelatiPx: () -> Float,
  private val conEpisodi: Boolean,
  /** Y (px) del bordo inferiore del pannello della scheda: con gli episodi il bordo della
   *  tendina parte da qui e scende verso la prima riga dei correlati seguendo `quale`. */
  private val bordoPannelloPx: Float,
  /** Se true il bordo della tendina parte dal fondo dell'area e sale seguendo `salita`. */
  private val piene: Boolean
) {
  @Composable
  operator fun BoxWithConstraintsScope.invoke() {
    val h = with(LocalDensity.current) { maxHeight.toPx() }
    // Altezza (px) della sfumatura sopra il bordo della tendina.
    val sfumaturaPx = with(LocalDensity.current) { 120.tv.toPx() }
    val s = salita.value
    val q = quale.value
    val t = tendina.value
    val primRiga0 = primaRigaCorrelatiPx()
    // Example: with h = 1000 px and no positive row position, the edge target is 200 px.
    val primRiga = if (primRiga0 > 0f) primRiga0 else 0.2f * h
    // Y (px) del bordo della tendina: sotto è piena, sopra sfuma.
    val bordoY = if (conEpisodi) {
      // salita 0 puts the start at the bottom (h) and 1 at the panel edge; quale 0..1 then moves
      // the edge from that start to the first related row.
      val partenza = if (piene) s.coerceIn(0f, 1f) * (bordoPannelloPx - h) + h else bordoPannelloPx
      q.coerceIn(0f, 1f) * (primRiga - partenza) + partenza
    } else if (piene) {
      s.coerceIn(0f, 1f) * (primRiga - h) + h
    } else {
      primRiga
    }
    // Con gli episodi l'opacità piena arriva a metà di `tendina`.
    val progresso = if (conEpisodi) {
      // Doubling makes tendina 0.25 give 0.5, and any value from 0.5 up give full progress.
      val doppio = t.coerceIn(0f, 1f) * 2f
      if (doppio > 1f) 1f else doppio
    } else {
      t.coerceIn(0f, 1f)
    }
    // The fill below the edge never exceeds 0.88 opacity.
    val alfaBasso = progresso * 0.88f
    // Opacità sopra la sfumatura: solo con gli episodi, e svanisce man mano che `quale` cresce.
    val alfaAlto = if (conEpisodi) (1f - q.coerceIn(0f, 1f)) * (t.coerceIn(0f, 1f) * 0.88f) else 0f

    val fasciaModifier = Modifier.fillMaxSize().testTag("scheda-tendina")
      .semantics { stateDescription = "salita=$s quale=$q alfa=$alfaBasso bordo=$bordoY" }

    Box(
      fasciaModifier.drawBehind {
        // Clamped at 0 so the fade never starts above the area; the solid top band is then
        // skipped.
        val cima = (bordoY - sfumaturaPx).let { if (it < 0f) 0f else it }
        if (alfaAlto > 0f && cima > 0f) {
          drawRect(coloreTendina(alfaAlto), size = Size(size.width, cima))
        }
        if (bordoY > cima) {
          // Without episodes the fade ends at half the progress (tendina 1 gives 0.5), while the
          // fill below uses 0.88.
          drawRect(
            Brush.verticalGradient(
              0f to coloreTendina(alfaAlto),
              1f to coloreTendina(if (conEpisodi) alfaBasso else 0.5f * alfaBasso / 0.88f),
              startY = cima,
              endY = bordoY
            ),
            topLeft = Offset(0f, cima),
            size = Size(size.width, bordoY - cima)
          )
        }
        // Skipped when the edge is at or below the bottom, e.g. piene with salita 0 and no
        // episodes.
        if (size.height > bordoY) {
          drawRect(
            coloreTendina(alfaBasso),
            topLeft = Offset(0f, bordoY),
            size = Size(size.width, size.height - bordoY)
          )
        }
      }
    )
  }
}
