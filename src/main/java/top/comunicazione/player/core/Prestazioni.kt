package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

/**
 * Il livello di prestazioni corrente.
 */
object Prestazioni {

  /**
   * Starts at PIENE. NeverEqualPolicy notifies on every write, even a write of the same level.
   */
  var livello: LivelloPrestazioni by mutableStateOf(LivelloPrestazioni.PIENE, neverEqualPolicy())

  /** Vero se il livello è PIENE. */
  fun getPiene(): Boolean = livello == LivelloPrestazioni.PIENE

  val piene: Boolean @JvmName("piene") get() = getPiene()
}
