package top.comunicazione.player.core

import java.util.ArrayList

/** La scelta fatta su una voce: voce, variante, categoria e versioni. */
data class Scelta(
    val voce: Voce,
    val variante: Variante,
    val categoria: String,
    val versioni: ArrayList<Variante>,
)
