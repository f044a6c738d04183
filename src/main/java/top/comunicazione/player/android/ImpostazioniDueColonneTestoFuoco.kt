/*
 * Hands the option's testo to T, switching color on fuoco: SCURO when true, white otherwise, at
 * peso 500 and dimensione 2.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ImpostazioniDueColonneTestoFuoco(o: OpzioneImp, mOpzione: Int, fuoco: Boolean) {
        T(
                o.testo,
                mOpzione,
                color = if (fuoco) SCURO else Color.White,
                peso = 500,
                dimensione = 2,
                righe = 2
        )
}
