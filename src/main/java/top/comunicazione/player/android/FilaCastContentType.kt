package top.comunicazione.player.android

import top.comunicazione.player.core.Tmdb.Attore

/**
 * Maps every index to null, so all cast items share one content type.
 */
internal class FilaCastContentType(
    private val items: List<Attore>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // legge l'elemento (fallisce se l'indice è fuori intervallo); nessun tipo di contenuto distinto
        items[index]
        return null
    }
}
