/*
 * Hands k and mOpzione to T in white, with righe 3 and dimensione 2.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ImpostazioniDueColonneTestoBiancoK(k: String, mOpzione: Int) {
        T(k, mOpzione, color = Color.White, righe = 3, dimensione = 2)
}
