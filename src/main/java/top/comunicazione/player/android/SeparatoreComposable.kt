/*
 * Draws a guide separator row in one of two styles, chosen by the integer variante and fed the
 * same row and state either way.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

import top.comunicazione.player.core.LiveStato

class SeparatoreComposable(
    val riga: top.comunicazione.player.core.GuidaElenco.Riga,
    val stato: LiveStato,
    val variante: Int,
) {
    @Composable
    operator fun invoke() {
        // Variants 1 and 2 both give the phone separator. Variant 0 and any other value, such as 7
        // or -1, fall back to the guide separator.
        when (variante) {
            0 -> {
                SeparatoreGuida(
                    riga, stato,
                )
            }

            1 -> {
                SeparatoreTelefono(
                    riga, stato,
                )
            }

            2 -> {
                SeparatoreTelefono(
                    riga, stato,
                )
            }

            else -> {
                SeparatoreGuida(
                    riga, stato,
                )
            }
        }
    }
}
