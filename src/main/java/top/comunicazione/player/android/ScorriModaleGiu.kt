package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

/** Scorre il modale di 300 px verso il basso. */
internal suspend fun scorriModaleGiu(scorrimentoModale: ScrollState) {
    // The top limit is left to ScrollState, which keeps value within 0..maxValue.
    scorrimentoModale.animateScrollTo(scorrimentoModale.value + 300)
}
