package top.comunicazione.player.core

import java.util.ArrayList

/** Una variante di release del catalogo (film o episodio). */
data class Variante(
    val id: String,
    val cat: ArrayList<String>,
    val q: String?,
    val ext: String?,
)
