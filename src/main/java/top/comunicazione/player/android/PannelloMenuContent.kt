/*
 * Hosts menu content in a rounded, translucent dark panel. Content lays out a full-width column
 * and calls the supplied ColumnScope lambda with the stored z value.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape

internal class PannelloMenuContent(
    private val contenuto: @Composable
    (ColumnScope.(Float) -> Unit),
    private val z: Float
) {
    @Composable
    fun Content() {
        // On touch devices the panel also fills the available height. Clipping comes before the
        // background so the fill takes the rounded shape, and padding comes after so it insets the
        // content rather than the background.
        Column(
            (if (LocalTouch.current) Modifier.fillMaxWidth().fillMaxHeight() else Modifier.fillMaxWidth())
                .clip(forma(15)).background(Color(0x6B040404), RectangleShape)
                .padding(horizontal = 60.tv, vertical = 40.tv),
            verticalArrangement = Arrangement.spacedBy(30.tv), horizontalAlignment = Alignment.Start
        ) { contenuto(z) }
    }
}
