/*
 * Collects pairs of first visible index and scroll offset, storing only the first (the index) into
 * the shared int state.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

class PrimoVisibileCollector(private val primoVisibileDelegate: MutableIntState) :
    FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        primoVisibileDelegate.intValue = value.first
    }
}
