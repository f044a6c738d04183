package top.comunicazione.player.android

import androidx.emoji2.text.MetadataRepo
import top.comunicazione.player.core.Pagina

/**
 * Una tessera dell'hub principale: titolo, sottotitolo, glifo, gradiente e la
 * pagina cui porta.
 */
class TesseraDashboard(
    val titolo: String?,
    val riga: String?,
    val glifo: String?,
    val colori: Pair<*, *>,
    val pagina: Pagina?,
    val immagine: Int? = null,
    val visto: MetadataRepo? = null,
)
