package top.comunicazione.player.core

import androidx.compose.ui.semantics.SemanticsConfiguration
import top.comunicazione.player.android.IdCella

// kind 0: copia cartella, file e uri della voce data; altrimenti ne mette l'id nella semantica della cella.
internal class GestoreScaricatiLambda4(
    private val scaricato: Scaricato,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * p1 must match kind: Scaricato for 0, SemanticsConfiguration otherwise, or the cast throws.
     * Only cartella, file and uri come from scaricato.
     */
    override fun invoke(p1: Any?): Any =
        when (kind) {
            0 -> (p1 as Scaricato).copy(
                    cartella = scaricato.cartella,
                    file = scaricato.file,
                    uri = scaricato.uri,
                )
            else -> (p1 as SemanticsConfiguration).set<String>(IdCella, scaricato.id)
        }
}
