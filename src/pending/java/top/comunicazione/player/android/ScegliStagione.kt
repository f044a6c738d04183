package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState

/**
 * Only copies stagioneGuarda into stagioneScelta; the body never suspends.
 */
public suspend fun scegliStagione(stagioneGuarda: Int, stagioneScelta: MutableIntState) {
    stagioneScelta.intValue = stagioneGuarda
}
