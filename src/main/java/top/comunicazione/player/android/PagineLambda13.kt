package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable

/**
 * Contenuto composable passato a un contenitore: [id] sceglie quale contenitore disegnare.
 */
class PagineLambda13(
    unused: Int,
    val id: Int,
    val contenuto: @Composable () -> Unit,
) {
  /**
   * Any id other than 0 or 1 draws SottoLaPrivacy, so a new container needs its own branch above
   * the else.
   */
  @Composable
  operator fun invoke(): Unit = when(id) {
      0->{
        PannelloMenu(contenuto)
      }
      1->{
        RientroFisso(contenuto)
      }
      else->{
        // SottoLaPrivacy draws inside a box.
        Box { SottoLaPrivacy { contenuto() } }
      }
    }
}

/** [contenuto] con il rientro fisso dai bordi delle pagine (40 ai lati). */
@Composable
fun RientroFisso(contenuto: @Composable () -> Unit) {
    Box(Modifier.padding(horizontal = 40.tv)) { contenuto() }
}
