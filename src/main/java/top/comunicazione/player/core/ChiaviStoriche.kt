package top.comunicazione.player.core

/** Chiavi e campi storici dello stile. */
internal object ChiaviStoriche {

  val STILE: String
  val CAMPO_STILE: String

  /**
   * Both keys derive from one base: STILE prefixes it with "stile_", and CAMPO_STILE appends it
   * capitalized.
   */
  init {
    val base = "xilften".reversed()
    STILE = "stile_$base"
    CAMPO_STILE = "stile" + base.replaceFirstChar { it.uppercaseChar() }
  }
}
