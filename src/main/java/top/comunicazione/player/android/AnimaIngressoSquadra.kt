package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Anima l'ingresso/uscita del pannello sopra e, se in uscita, lo chiude alla fine. */
internal suspend fun animaIngressoSquadra(
    animaIngresso: Boolean,
    sopra: SquadraSopra,
    uscendo: State<Boolean>,
    ingressoInCorso: MutableState<Boolean>,
) {
    val righe = sopra.anim.righe
    if (!animaIngresso && !uscendo.value) {
        righe.snapTo(1f)
    } else {
        corsaSopra(righe, if (uscendo.value) 0f else 1f)
    }
    ingressoInCorso.value = false
    // Read again after the animation, so an exit requested meanwhile still closes the panel.
    if (uscendo.value) sopra.stato.chiudi()
}
