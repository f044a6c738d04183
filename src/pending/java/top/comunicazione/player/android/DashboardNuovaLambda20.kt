package top.comunicazione.player.android

import android.graphics.Bitmap

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.emoji2.text.MetadataRepo

import kotlin.jvm.functions.Function2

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
