/*
 * Holds the arguments of a tile with a bitmap for a deferred composable call; invoking the object
 * forwards all eleven, in constructor order, to Ordine.TesseraConLocandina.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Bitmap is non-nullable, so a caller needs an image already in hand to build this.
 */
private class DashboardNuovaLambda20(
    private val dashboard: TesseraDashboard,
    private val metadataRepo: VistoTessera,
    private val bitmap: Bitmap,
    private val index: Int,
    private val color1: Color,
    private val color2: Color,
    private val color3: Color,
    private val flag: Boolean,
    private val padding: Float,
    private val spacing: Dp,
    private val radius: Dp,
) {
  @Composable
  operator fun invoke() =
      Ordine.TesseraConLocandina(
          dashboard,
          metadataRepo,
          bitmap,
          index,
          color1,
          color2,
          color3,
          flag,
          padding,
          spacing,
          radius)
}
