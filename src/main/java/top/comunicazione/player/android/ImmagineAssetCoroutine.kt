/*
 * Draws the image for `percorso`, taking it from memory at once when present and otherwise loading
 * it in a coroutine, which triggers a recomposition. Nothing is drawn while the path is null or no
 * bitmap is held.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

@Composable
fun ImmagineAsset(
    percorso: String?,
    modifier: Modifier,
    scala: ContentScale,
) {
    val contesto = LocalContext.current
    // Keyed on the path, so a new path drops the previous bitmap.
    var b by remember(percorso) { mutableStateOf(percorso?.let(ImmaginiAsset::inMemoria)) }
    LaunchedEffect(percorso) {
        val p = percorso
        // No load is started when memory holds the `NESSUNA` marker for this path, compared by
        // identity.
        if (p != null && b == null && ImmaginiAsset.memoria[p] !== ImmaginiAsset.NESSUNA)
            b = ImmaginiAsset.carica(contesto, p)
    }
    if (b != null) Image(b!!, null, modifier, contentScale = scala)
}
