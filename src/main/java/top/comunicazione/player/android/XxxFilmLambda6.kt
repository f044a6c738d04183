/*
 * Runs one of five actions on a captured number and value, chosen by kind: clamping the film
 * index, calling a two-Int callback, finding the centred list item, retrying a player, or
 * selecting a recording.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.XxxStato
import kotlin.math.abs

internal class XxxFilmLambda6(
    private val numero: Int,
    private val kind: Int,
    private val valore: Any,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // With numero 0, massimo is -1 and the range becomes 0..0; with numero 5 and
                // voceFilm 7 the result is 4.
                val massimo = numero - 1
                (valore as XxxStato).voceFilm.coerceIn(0, if (massimo < 0) 0 else massimo)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (valore as (Int, Int) -> Any?).invoke(0, numero)
                Unit
            }
            2 -> {
                val state = valore as LazyListState
                // Index of the visible item closest to the centre, or the fallback index.
                state.layoutInfo.visibleItemsInfo
                    .minByOrNull { abs(distanzaDalCentro(state, it.index) ?: Float.MAX_VALUE) }
                    ?.index ?: numero
            }
            3 -> {
                val riproduttore = valore as Riproduttore
                // The retry runs only while the player is open and numero still equals its
                // aperture count.
                if (!riproduttore.chiuso && numero == riproduttore.aperture) {
                    riproduttore.riprova()
                }
                Unit
            }
            else -> {
                val stato = valore as ArchivioStato
                stato.zona = ArchivioStato.Zona.REGISTRAZIONI
                stato.indiceRegistrazione = numero
                // registrazioni[numero] throws when numero is outside the list.
                stato.scheda = stato.registrazioni[numero]
                Unit
            }
        }
    }
}
