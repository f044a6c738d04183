/*
 * Suspends until the wrapped deferred job completes and returns its result.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.Deferred

class HttpAndroidAttesaLavoro(private val lavoro: Deferred<*>) {
    suspend operator fun invoke(): Any? = lavoro.await()
}
