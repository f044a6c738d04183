/*
 * Draws the "Scegli lo stile" step: a title and SceltaStileTre, which receives the current style
 * attuale, the focused index only when not on touch, and the no-scroll flag. A pick stores the
 * chosen index in fuoco and sets sceltaOra and fatto to true. When the column does not scroll,
 * weight(1f, fill = false) lets the chooser take at most the height left over, without stretching
 * past its own size.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class EditorStilePaginaStileEditor5 internal constructor(
    private val touch: Boolean,
    private val sceltaOra: MutableState<Boolean>,
    private val attuale: Int,
    private val fuoco: MutableIntState,
    private val fatto: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke(senzaScorrimento: Boolean) {
        T(
            "Scegli lo stile",
            if (touch) 40 else 50,
            Color.White,
            800,
            Modifier.padding(top = 8.tv, bottom = 26.tv),
            2,
        )
        SceltaStileTre(
            touch,
            if (touch) null else fuoco.intValue,
            senzaScorrimento,
            {
                // Picking a style puts the focus on it and sets both flags together.
                fuoco.intValue = it
                sceltaOra.value = true
                fatto.value = true
            },
            if (senzaScorrimento) Modifier.weight(1f, fill = false) else Modifier,
            attuale,
            "editor",
        )
    }
}
