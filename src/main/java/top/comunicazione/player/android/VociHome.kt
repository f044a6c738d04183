/*
 * Adds the home list's fixed items in call order: an empty header item, a "Carico…" text item only
 * while caricamento is true, and then a closing space for the capsule.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier

internal fun LazyListScope.vociHome(
    caricamento: Boolean
) {
    vociHeader()

    // When caricamento is false, the list gets just two items here: the header and the capsule
    // space.
    if (caricamento) {
        item {
            T(
                "Carico…",
                28,
                Colori.grigio,
                modifier = Modifier.padding(
                    start = 60.tv + rientroMenu(),
                    end = 60.tv,
                    top = 40.tv,
                    bottom = 40.tv
                )
            )
        }
    }

    spazioCapsula()
}

private fun LazyListScope.vociHeader() {
    item {
        // A zero-height spacer still counts as a list item, so it always takes the first position.
        Spacer(Modifier.height(0.tv))
    }
}

/** Lo spazio lasciato alla capsula. */
private fun LazyListScope.spazioCapsula() {
    item {
        SpazioCapsula(80.tv)
    }
}
