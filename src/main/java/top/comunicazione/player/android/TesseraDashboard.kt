package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color
import top.comunicazione.player.core.Pagina

/**
 * Una tessera dell'hub principale: titolo, sottotitolo, glifo, gradiente e la
 * pagina cui porta.
 */
class TesseraDashboard(
    val titolo: String?,
    val riga: String?,
    val glifo: String?,
    val colori: Pair<Color, Color>,
    val pagina: Pagina?,
    val immagine: Int? = null,
    val visto: VistoTessera? = null,
)

/**
 * L'ultimo contenuto visto di una tessera: il nome, la locandina, l'avanzamento (0..1) e una riga
 * di dettaglio.
 */
class VistoTessera(
    val nome: String,
    val locandina: String,
    val avanzamento: Float?,
    val dettaglio: String?,
)
