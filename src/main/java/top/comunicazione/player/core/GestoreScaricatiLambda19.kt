/*
 * A function object that writes the current value of a shared long reference into an entry's
 * scaricati, reading the reference each time it is called.
 */
package top.comunicazione.player.core

import kotlin.jvm.internal.Ref

// Copia nella voce il totale scaricato letto dal riferimento.
internal class GestoreScaricatiLambda19(
    private val ref: Ref.LongRef,
    private val kind: Int,
) : (Scaricato) -> Scaricato {
    override fun invoke(scaricato: Scaricato): Scaricato =
        when (kind) {
            0 -> scaricato.copy(scaricati = ref.element)
            // Kind 1 also resets attese.
            1 -> scaricato.copy(scaricati = ref.element, attese = 0)
            else -> scaricato.copy(scaricati = ref.element)
        }
}
