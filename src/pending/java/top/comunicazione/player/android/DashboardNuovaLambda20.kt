package top.comunicazione.player.android

import android.graphics.Bitmap

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.emoji2.text.MetadataRepo

import kotlin.jvm.functions.Function2

private class DashboardNuovaLambda20(
    private val dashboard: TesseraDashboard,
    private val metadataRepo: MetadataRepo,
    private val bitmap: Bitmap?,
    private val index: Int,
    private val color1: Long,
    private val color2: Long,
    private val color3: Long,
    private val flag: Boolean,
    private val padding: Float,
    private val spacing: Float,
    private val radius: Float,
    private val changed: Int,
    private val changedNext: Int
) : Function2<ComposerImpl, Int, Any> {
  /**
   * The first flags word gets its lowest bit set before being rebuilt, while the second word is
   * rebuilt unchanged; p2 is ignored and all other arguments come from the capture.
   */
  override fun invoke(p1: ComposerImpl, p2: Int): Any =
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
          radius,
          p1,
          Updater.updateChangedFlags(changed or 1),
          Updater.updateChangedFlags(changedNext))
}
