package top.comunicazione.player.android

import androidx.compose.runtime.ParcelableSnapshotMutableIntState

/**
 * Only copies stagioneGuarda into stagioneScelta; the body never suspends.
 */
public suspend fun scegliStagione(stagioneGuarda: Int, stagioneScelta: ParcelableSnapshotMutableIntState) {
    stagioneScelta.intValue = stagioneGuarda
}
