package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration

/**
 * Callback di una cella: con [classId] 0 passa a [suCella] l'indice [i] e il valore
 * ricevuto, altrimenti imposta [IdCella] nella semantica.
 */
class PaginaCercaRigaLambda(
    private val i: Int,
    private val classId: Int,
    private val suCella: Any,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            // Both casts throw if classId 0 comes with a non-function suCella or a non-numeric
            // value.
            0 -> (suCella as (Int, Int) -> Any?)(i, (p1 as Number).toInt())
            else -> (p1 as SemanticsConfiguration)[IdCella] = "${suCella as String}:$i"
        }
        return Unit
    }
}
