package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.SceltaProfiloStato

/**
 * Composable body for the profile picker. classId 0 draws ProfiliModerno and any other value draws
 * ProfiliTelefono. The type required of extra changes with the branch.
 */
internal class ProfiliModernoLambda11(
    private val classId: Int,
    private val applicazione: Applicazione,
    private val profili: List<*>,
    private val elenco: ArrayList<*>,
    private val coppia: Pair<*, *>,
    private val elencoSecondario: ArrayList<*>,
    private val attivo: Boolean,
    private val callback: Function1<*, *>,
    private val extra: Any?,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any {
        when (classId) {
            0 -> {
                // p1 must be the ComposerImpl and p2 is ignored.
                val composer = p1 as ComposerImpl
                val changed = updateChangedFlags(24625)
                ProfiliModerno(
                    applicazione,
                    profili,
                    elenco,
                    extra as SceltaProfiloStato,
                    coppia,
                    elencoSecondario,
                    attivo,
                    callback,
                    composer,
                    changed,
                )
            }
            else -> {
                val composer = p1 as ComposerImpl
                val changed = updateChangedFlags(1575937)
                ProfiliTelefono(
                    applicazione,
                    profili,
                    elenco,
                    coppia,
                    elencoSecondario,
                    attivo,
                    callback,
                    extra as Function1<Any?, Any?>,
                    composer,
                    changed,
                )
            }
        }
        return Unit
    }
}
