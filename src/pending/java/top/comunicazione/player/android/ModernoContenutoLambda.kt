package top.comunicazione.player.android

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.HomeStato

class ModernoContenutoLambda(
    private val `$contenuto`: ComposableLambdaImpl,
    private val `$stato`: HomeStato,
    private val `$app`: Applicazione
) : (Modifier, Composer, Int) -> Unit {
    override operator fun invoke(mb: Modifier, `$composer`: Composer, `$changed`: Int) {
        var `$dirty`: Int = `$changed`
        if ((`$changed` and 6) == 0) {
            `$dirty` =
                `$dirty` or (if (`$composer`.changed(mb)) 4 else 2)
        }
        // Content and the deadline strip are emitted only when recomposition cannot be skipped.
        // Otherwise skipToGroupEnd keeps the previous output.
        if ((`$dirty` and 19) != 18 || !`$composer`.skipping) {
            `$contenuto`.invoke(mb, `$composer`, (`$dirty` and 14) or 48)
            // The strip appears only on the HOME tab, padded at the top by the Dp read from
            // LocalSpazioBarra.
            if (`$stato`.scheda == HomeStato.Scheda.HOME) {
                StrisciaScadenza(
                    `$app`,
                    true,
                    Modifier.padding(top = (`$composer`.consume(LocalSpazioBarra) as Dp)),
                    `$composer`,
                    48
                )
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
