package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

private class DashboardNuovaLambda19(
    private val dashboard: TesseraDashboard,
    private val index: Int,
    private val isSelected: Boolean,
    private val isEnabled: Boolean,
    private val widthDp: Float,
    private val heightDp: Float,
    private val onClick: Function0<*>
) : Function2<ComposerImpl, Int, Any> {
  /**
   * The changed flags are rebuilt from 1 rather than taken from p2, which is ignored; every other
   * argument is replayed exactly as captured.
   */
  override fun invoke(p1: ComposerImpl, p2: Int): Any =
      Ordine.TesseraSezione(
          dashboard,
          index,
          isSelected,
          isEnabled,
          widthDp,
          heightDp,
          onClick,
          p1,
          Updater.updateChangedFlags(1))
}
