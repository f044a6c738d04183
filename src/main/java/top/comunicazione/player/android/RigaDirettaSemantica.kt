/*
 * A single callable whose behavior depends on classId. Class 0 writes the choice's variant id into
 * a semantics configuration. Any other class returns a title's resume fraction, or null.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Titolo

internal class RigaDirettaSemantica(
    private val classId: Int,
    private val contesto: Any,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> run {
                val cfg = p1 as SemanticsConfiguration
                cfg.set(IdCella, (contesto as Diretta.Scelta).variante.id)
            }
            else -> run {
                val t = p1 as Titolo
                val r = (contesto as Applicazione).ripresaDi(t)
                // A resumeTime of 300 with a duration of 1200 gives 0.25. A missing or zero
                // duration gives null.
                if (r != null && r.duration > 0) (r.resumeTime.toFloat() / r.duration).coerceIn(0f, 1f) else null
            }
        }
}
