/*
 * Modifier element that carries a z-index. Create seeds a new ZIndexFuocoNodo with z, and update
 * pushes a changed z into an existing node.
 */
package top.comunicazione.player.android

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.invalidatePlacement

internal class ZIndexFuocoElemento(
    val z: Float
) : ModifierNodeElement<ZIndexFuocoNodo>() {

    override fun create(): ZIndexFuocoNodo = ZIndexFuocoNodo().also { it.z = z }

    override fun update(node: ZIndexFuocoNodo) {
        if (node.z == z) return
        node.z = z
        // The node turns off auto-invalidation, so placement has to be redone here by hand to
        // apply the new z.
        node.invalidatePlacement()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ZIndexFuocoElemento) return false
        return z.compareTo(other.z) == 0
    }

    override fun hashCode(): Int = z.hashCode()

    override fun toString(): String = "ZIndexFuocoElemento(z=$z)"
}
