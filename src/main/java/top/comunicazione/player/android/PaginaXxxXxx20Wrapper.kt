/*
 * Wraps stored content and draws it according to classId: 3 calls it with no arguments, and any
 * other value passes scope to it as a Modifier.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier

class PaginaXxxXxx20Wrapper(
    private val contenuto: Any,
    private val classId: Int
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: Any?) {
        when (classId) {
            3 -> {
                // The content is drawn with the text scale fixed at 1.
                CompositionLocalProvider(LocalScalaTesto provides 1.0f) {
                    (contenuto as @Composable () -> Unit)()
                }
            }
            else -> {
                // A null or non-Modifier scope makes this cast throw.
                val m = scope as Modifier
                (contenuto.composabile<@Composable (Modifier) -> Unit>())(m)
            }
        }
    }
}
