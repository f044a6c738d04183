package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Ridisegna il titolo di una tessera.
 */
class PagineLambda32(
    val titolo: String,
    val accento: Int,
    val dente: Int,
    val box: Modifier,
    val attiva: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int): Unit {
    // Bit 0 is forced on over [attiva]; for example, 6 becomes 7.
    val changedFlags = Updater.updateChangedFlags(attiva or 1)
    TitoloTessera(titolo, accento, dente, box, p1, changedFlags)
  }
}
