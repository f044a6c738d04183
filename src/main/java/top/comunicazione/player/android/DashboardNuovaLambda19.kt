/*
 * Holds a section tile's arguments for a deferred call; invoking the object passes them unchanged
 * and in the same order to Ordine.TesseraSezione.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp


private class DashboardNuovaLambda19(
    private val dashboard: TesseraDashboard,
    private val index: Int,
    private val isSelected: Boolean,
    private val isEnabled: Boolean,
    private val widthDp: Dp,
    private val heightDp: Dp,
    private val onClick: () -> Unit
) {
  /**
   * Composable, so it can run only inside composition.
   */
  @Composable
  operator fun invoke() =
      Ordine.TesseraSezione(
          dashboard,
          index,
          isSelected,
          isEnabled,
          widthDp,
          heightDp,
          onClick)
}
