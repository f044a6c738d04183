package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.bassoAMano

/** Le misure del modale. */
internal object MisureModale {
  /**
   * L'inset dal fondo per i tasti del banco del modale; se è null vale quello del sistema
   * (vedi [insetTasti]).
   */
  var insetTastiBanco by mutableStateOf<Dp?>(null)

  val FONDO_CHIUDI = Color(0xD93A3A3A) // fondo del pulsante di chiusura
  val CHIUDI = 88.dp                   // il pulsante di chiusura
  val X = 32.dp
  val CHIUDI_DAL_FONDO = 24.dp         // distanza del pulsante di chiusura dal fondo
  val SFUMATURA_SOPRA_IL_CENTRO = 160.dp

  /**
   * Quanto è visibile la voce [indice] della lista (da 0 a 1), secondo la distanza del suo centro
   * dal fondo della lista; 1 se la voce non è visibile.
   */
  fun alfaDellaVoce(lista: LazyListState, indice: Int, a: Float, b: Float): Float {
    val info = lista.layoutInfo
    val trovato = info.visibleItemsInfo.firstOrNull { it.index == indice } ?: return 1f
    val centro = trovato.offset + trovato.size / 2f
    val finestra = info.viewportEndOffset
    // niente divisione per un denominatore ≤ 0
    if (b <= 0f) return 1f
    // Opacity rises from 0, when the centre sits a − b above the list end, to 1, when it sits a
    // above it. With end 1000, a 300, b 100: centre 800 gives 0, centre 750 gives 0.5.
    return ((finestra - (a - b) - centro) / b).coerceIn(0f, 1f)
  }

  /** Altezza della banda sopra [fondo]: dal pulsante di chiusura fino alla sfumatura. */
  fun banda(fondo: Dp): Dp {
    val alto = fondo + CHIUDI_DAL_FONDO
    // With fondo 16dp: 44 + 40 + 160 = 244dp.
    return CHIUDI / 2 + alto + SFUMATURA_SOPRA_IL_CENTRO
  }

  /** L'inset dal fondo dei tasti: quello impostato, altrimenti quello del sistema. */
  @Composable
  fun insetTasti(): Dp = insetTastiBanco ?: bassoAMano()
}
