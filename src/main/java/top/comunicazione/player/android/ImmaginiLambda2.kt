/*
 * Maps a list position to a preload entry for that title's tile image at the fixed size w by h, or
 * to null.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Precarica
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine

internal class ImmaginiLambda2(
    private val list: List<Titolo>,
    private val misurata: Boolean,
    private val w: Int,
    private val h: Int,
) : (Int) -> Precarica.Voce? {
    /**
     * Out-of-range indices, titles with no tile URL and URLs not starting with http all yield
     * null.
     */
    override operator fun invoke(idx: Int): Precarica.Voce? = list.getOrNull(idx)?.let { t ->
        UrlImmagine.perUso(t.locandina, UsoImmagine.TESSERA, misurata)
            ?.takeIf { it.startsWith("http") }
            ?.let { u -> Precarica.Voce(u, w, h) }
    }
}
