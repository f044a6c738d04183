/*
 * Calls m.sorgente with the stored streamId each time it is invoked and returns its result.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.DashClearKey.DalBackoffice

internal class SorgenteMpdLavoro(private val m: DalBackoffice, private val streamId: String) { suspend operator fun invoke(scope: CoroutineScope) = m.sorgente(streamId) }
