package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.ArchivioModernoStato

/**
 * Restart lambda for PilloleCategorie_6a0pyJM, repeating the call with the captured stato, espanso
 * and altezza.
 */
class ArchivioModernoLambda9(
    private val stato: ArchivioModernoStato,
    private val espanso: Boolean,
    private val altezza: Float,
    changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ): Unit {
        Ordine.PilloleCategorie_6a0pyJM(stato, espanso, altezza, composer as ComposerImpl, Updater.updateChangedFlags(1))
    }
}
