package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color

/**
 * Shared app colours, created once at class load and read through the getters.
 */
object Colori {
    // Same packed value as the focus and selection borders in Tema$osd.
    val oro = Color(4293370113L)
    val fondo = Color(4278651916L)
    val pannello = Color(2566914048L)
    // This differs from the grey used by CapsulaTelefono and LinguetteXxx.
    val grigio = Color(4290427578L)
    val rosso = Color(4292432719L)
    val scheda = Color(4292203989L)
}
