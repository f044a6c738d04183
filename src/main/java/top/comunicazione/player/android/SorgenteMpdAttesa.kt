/*
 * Suspends until the wrapped Deferred finishes and returns its untyped result, rethrowing any
 * failure it ended with.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

private class SorgenteMpdAttesa(private val lavoro: Deferred<*>) { suspend operator fun invoke(scope: CoroutineScope): Any? = lavoro.await() }
