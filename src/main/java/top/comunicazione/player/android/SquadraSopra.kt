package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.SquadraSopraStato

/** Stato della scheda squadra mostrata sopra le altre pagine. */
class SquadraSopra(
    val stato: SquadraSopraStato,
    val tasti: MutableState<*>,
    val anim: SchedaSopraAnimazione,
    val sfondoSotto: Boolean,
    val vaiVoce: ((Any?) -> Unit)?,
)
