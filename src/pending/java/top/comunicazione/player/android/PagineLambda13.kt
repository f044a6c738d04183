package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambda

/**
 * Contenuto composable passato a un contenitore: [id] sceglie quale contenitore disegnare.
 */
class PagineLambda13(
    unused: Int,
    val id: Int,
    val contenuto: ComposableLambda,
) : Function2<Composer, Int, Unit> {
  /**
   * Any id other than 0 or 1 draws SottoLaPrivacy, so a new container needs its own branch above
   * the else.
   */
  override fun invoke(p1: Composer, p2: Int): Unit = when(id) {
      0->{
        val changedFlags = Updater.updateChangedFlags(7)
        PannelloMenu(contenuto, p1, changedFlags)
      }
      1->{
        val changedFlags = Updater.updateChangedFlags(7)
        RientroFisso(contenuto, p1, changedFlags)
      }
      else->{
        // This branch passes different changed flags from the other two; keep them matched to the
        // callee.
        val changedFlags = Updater.updateChangedFlags(55)
        Ordine.SottoLaPrivacy(contenuto, p1, changedFlags)
      }
    }
}
