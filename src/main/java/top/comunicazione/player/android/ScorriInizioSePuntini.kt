/*
 * Animates the scroll state to offset zero only when menuTcScheda.suPuntini is true, and otherwise
 * returns at once.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.ScrollState

import top.comunicazione.player.core.MenuTelecomando

private suspend fun scorriInizioSePuntini(menuTcScheda: MenuTelecomando, scorrimento: ScrollState) {
    if (menuTcScheda.suPuntini) scorrimento.animateScrollTo(0)
}
