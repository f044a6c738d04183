/*
 * Groups a titolo with optional episode, season map, start value daMs, series name and locale; all
 * fields except titolo have empty or zero defaults.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo

data class RichiestaVod(
    val titolo: Titolo,
    val episodio: Episodio? = null,
    val stagioni: Map<String, List<Episodio>> = emptyMap(),
    val daMs: Long = 0,
    val nomeSerie: String? = null,
    val locale: String? = null,
)
