/*
 * Suspends while the application runs its initial profiles, returning that result.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.avviaProfili(app: Applicazione) = app.eseguiProfiliIniziali()
