/*
 * Hands the option's valore to T in white; null becomes an empty string.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ImpostazioniDueColonneValoreBianco(o: OpzioneImp, mOpzione: Int) {
        T(o.valore ?: "", mOpzione, color = Color.White, righe = 3, dimensione = 2)
}
