package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

/** Scorre il modale di 300 px verso l'alto, senza andare oltre l'inizio. */
internal suspend fun scorriModaleSu(scorrimentoModale: ScrollState) {
    // From value 120 it goes to 0, not -180.
    scorrimentoModale.animateScrollTo((scorrimentoModale.value - 300).coerceAtLeast(0))
}
