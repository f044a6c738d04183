/*
 * Suspends until the wake channel delivers a Unit, ending the timed wait in lavoroQr early.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.channels.Channel

internal suspend fun attendiSvegliaQr(sveglia: Channel<Unit>) = sveglia.receive()
