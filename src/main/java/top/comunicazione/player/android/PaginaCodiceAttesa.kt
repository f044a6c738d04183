/*
 * Suspends until the wake channel delivers a Unit, ending the timed wait in lavoro early.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.channels.Channel

internal suspend fun attendiSveglia(sveglia: Channel<Unit>) = sveglia.receive()
