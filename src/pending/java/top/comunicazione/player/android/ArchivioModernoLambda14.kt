package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.ArchivioModernoStato

/**
 * Content lambda that calls a composable again: classId 0 draws StrisceTelefono, any other value
 * draws Colonne, both with the same applicazione and stato.
 */
class ArchivioModernoLambda14(
    private val applicazione: Applicazione,
    private val stato: ArchivioModernoStato,
    changed: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ): Unit {
        when (classId) {
            0 -> {
                // The changed mask passed on is built from the constant 1, not from flags.
                Ordine.StrisceTelefono(applicazione, stato, composer as ComposerImpl, Updater.updateChangedFlags(1))
            }
            else -> {
                Ordine.Colonne(applicazione, stato, composer as ComposerImpl, Updater.updateChangedFlags(1))
            }
        }
    }
}
