/*
 * Keeps the page's state in one process-wide object, so it outlives any single composition.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.XxxIndiceFilm
import top.comunicazione.player.core.XxxStato

internal object PaginaXxxStato {
    val stato = XxxStato()
    /**
     * Unlike indice, this is Compose state, so writes recompose its readers.
     */
    var testoRicerca: String by mutableStateOf("")
    var indice: XxxIndiceFilm? = null
}
