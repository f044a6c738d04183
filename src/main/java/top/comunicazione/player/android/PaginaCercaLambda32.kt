/*
 * Wraps one call to Ordine.RigaCerca with its arguments captured at construction, so the row can
 * be drawn by invoking this object.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.RigheHome

class PaginaCercaLambda32(
    private val `$applicazione`: Applicazione,
    private val `$riga`: RigheHome.Riga,
    private val `$indice`: Int,
    private val `$stato`: CercaStato,
    private val `$evidenziato`: Boolean,
    private val `$lista`: List<*>,
    private val `$primaCella`: (Int) -> Unit,
    private val `$$changed`: Int
) {

    /** Ridisegna la riga con gli argomenti catturati; il vecchio $$changed non serve più. */
    @Composable
    operator fun invoke() {
        // invoke is @Composable, so it can run only from composition. The captured values are
        // passed in the order RigaCerca takes them.
        Ordine.RigaCerca(
            `$applicazione`,
            `$riga`,
            `$indice`,
            `$stato`,
            `$evidenziato`,
            `$lista`,
            `$primaCella`,
        )
    }
}
