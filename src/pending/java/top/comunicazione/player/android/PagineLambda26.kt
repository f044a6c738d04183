package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/**
 * Elemento composable con un flag e un'azione: [id] sceglie quale disegnare.
 */
class PagineLambda26(
    val anyFocused: Boolean,
    val onClick: () -> Unit,
    unused: Int,
    val id: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Every branch gets the same flag and action; only the composable and its changed flags differ.
   * Any id above 2 draws LiveSenzaCategorie.
   */
  override fun invoke(p1: Composer, p2: Int): Unit = when(id) {
      0->{
        val changedFlags = Updater.updateChangedFlags(1)
        RigaPrivacyTelefono(anyFocused, onClick, p1, changedFlags)
      }
      1->{
        val changedFlags = Updater.updateChangedFlags(391)
        PulsanteCrea(anyFocused, onClick, p1, changedFlags)
      }
      2->{
        val changedFlags = Updater.updateChangedFlags(1)
        Ordine.PuntiniDashboard(anyFocused, onClick, p1,
            changedFlags)
      }
      else->{
        val changedFlags = Updater.updateChangedFlags(1)
        LiveSenzaCategorie(anyFocused, onClick, p1, changedFlags)
      }
    }
}
