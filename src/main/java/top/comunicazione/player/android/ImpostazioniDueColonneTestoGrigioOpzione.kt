/*
 * Hands the option's testo to T in GRIGIO, peso 600, dimensione 2 and righe 2, matching
 * ImpostazioniDueColonneTestoGrigioK.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

@Composable
fun ImpostazioniDueColonneTestoGrigioOpzione(o: OpzioneImp, mOpzione: Int) {
        T(
                o.testo,
                mOpzione,
                color = GRIGIO,
                peso = 600,
                dimensione = 2,
                righe = 2
        )
}
