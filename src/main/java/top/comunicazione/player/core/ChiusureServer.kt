package top.comunicazione.player.core

import top.comunicazione.player.android.Riproduttore

/**
 * Holds only the [Domanda] type and has no state of its own.
 */
internal object ChiusureServer {

  /** Una domanda per [chi]: [riprova] per ritentare, [chiudi] per chiudere. */
  class Domanda(
    val chi: Riproduttore,
    val riprova: () -> Unit,
    val chiudi: () -> Unit,
  )
}
