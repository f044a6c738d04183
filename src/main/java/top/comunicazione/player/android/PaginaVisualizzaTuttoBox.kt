/*
 * Stacks a genre background under a column holding the header above the grid, which takes the
 * height left over.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun PaginaVisualizzaTuttoBox(
    modifier: Modifier,
    sfondoGenere: String?,
    testata: @Composable () -> Unit,
    griglia: @Composable (Modifier) -> Unit,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Drawn first in the Box, so it sits behind the column.
        SfondoGenere(sfondoGenere)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            testata()
            // weight(1f) hands the grid whatever height the header leaves, bounding it within the
            // box.
            griglia(Modifier.fillMaxWidth().weight(1f))
        }
    }
}
