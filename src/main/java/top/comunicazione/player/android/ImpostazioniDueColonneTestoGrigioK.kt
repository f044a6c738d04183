/*
 * Hands k and mOpzione to T, always in GRIGIO with peso 600, dimensione 2 and righe 2.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

@Composable
fun ImpostazioniDueColonneTestoGrigioK(k: String, mOpzione: Int) {

        T(
                k,
                mOpzione,
                color = GRIGIO,
                peso = 600,
                dimensione = 2,
                righe = 2
        )
}
