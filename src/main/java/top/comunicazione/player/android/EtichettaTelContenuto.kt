/*
 * Returns a composable lambda that shows EtichettaScheda with the given tipo and qq.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

import top.comunicazione.player.core.Vetrine

internal fun etichettaTelContenuto(
    tipo: Vetrine.Etichette.Tipo,
    qq: String,
): @Composable () -> Unit = {
    EtichettaScheda(tipo, qq)
}
