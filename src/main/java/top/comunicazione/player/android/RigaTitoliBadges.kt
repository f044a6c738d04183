/*
 * Draws up to two corner badges inside a Box, a type badge at top start when mista is set and a 4K
 * badge at top end when Vod.quattroK accepts the title against ids4k.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

class RigaTitoliBadges(
    private val mista: Boolean,
    private val t: Titolo,
    private val sediciNoni: Boolean,
    private val ids4k: Set<String>,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        val mista = this@RigaTitoliBadges.mista
        val t = this@RigaTitoliBadges.t
        val sm = sediciNoni
        val ids4k = this@RigaTitoliBadges.ids4k
        with(scope) {
            // Modifier.align is only callable inside the BoxScope opened by with; the padding is
            // 8.tv when sediciNoni is set, otherwise 6.tv.
            if (mista) BadgeTipo(t.serie, Modifier.align(Alignment.TopStart).padding(if (sm) 8.tv else 6.tv))
            if (Vod.quattroK(t, ids4k)) Badge4K(Modifier.align(Alignment.TopEnd).padding(if (sm) 8.tv else 6.tv))
        }
    }
}
