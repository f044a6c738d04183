package top.comunicazione.player.core

import java.util.ArrayList

/** Una scheda in griglia: la voce aggregata della manopola aperta. */
data class Voce(
    val rango: Int,
    val chiave: String,
    val nome: String,
    val icona: String?,
    val anno: Int?,
    val tmdb: Long?,
    val varianti: ArrayList<Variante>,
    val stagione: Int?,
    val voto10: Int?,
    val cinema: Boolean,
)
