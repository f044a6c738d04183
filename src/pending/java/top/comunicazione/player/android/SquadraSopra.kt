package top.comunicazione.player.android

import androidx.compose.runtime.Latch
import androidx.compose.runtime.MutableState

/** Stato della scheda squadra mostrata sopra le altre pagine. */
class SquadraSopra(
    val stato: Latch,
    val tasti: MutableState<*>,
    val anim: SchedaSopraAnimazione,
    val sfondoSotto: Boolean,
    val vaiVoce: ((Any?) -> Unit)?,
)
