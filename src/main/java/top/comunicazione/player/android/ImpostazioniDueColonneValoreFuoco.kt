/*
 * Hands the option's valore to T at peso 600, in SCURO while fuoco is true and GRIGIO otherwise.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

@Composable
fun ImpostazioniDueColonneValoreFuoco(o: OpzioneImp, mOpzione: Int, fuoco: Boolean) {
        T(
                o.valore,
                mOpzione,
                color = if (fuoco) SCURO else GRIGIO,
                peso = 600,
                righe = 3,
                dimensione = 2
        )
}
