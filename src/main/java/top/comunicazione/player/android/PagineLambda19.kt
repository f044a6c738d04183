package top.comunicazione.player.android

import kotlinx.coroutines.channels.Channel

/**
 * Invia un segnale sul canale a ogni chiamata.
 */
class PagineLambda19(
    val channel: Channel<Unit>,
    val id: Int,
) : Function0<Unit> {
  override fun invoke(): Unit = when(id) {
      0->{
        // trySend never suspends and its result is dropped, so a failed send passes silently.
        channel.trySend(Unit)
        /* ignored */Unit
      }
      else->{
        channel.trySend(Unit)
        /* ignored */Unit
      }
    }
}
