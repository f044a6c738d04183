/*
 * Every id runs the same call, so invoke only calls focus and the id changes nothing.
 */
package top.comunicazione.player.android

/**
 * Richiama l'azione ricevuta.
 */
class PagineLambda30(
    val id: Int,
    val focus: () -> Unit,
) : () -> Unit {
  override fun invoke(): Unit = when(id) {
      0->{
        focus.invoke()
      }
      1->{
        focus.invoke()
      }
      else->{
        focus.invoke()
      }
    }
}
