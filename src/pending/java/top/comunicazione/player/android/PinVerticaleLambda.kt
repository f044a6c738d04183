package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.Profilo

// Ricompone PinVerticale con gli stessi argomenti.
class PinVerticaleLambda(
    private val primoTesto: String,
    private val secondoTesto: String,
    private val profili: List<Profilo>,
    private val primaAzione: () -> Unit,
    private val suProfilo: (Profilo) -> Unit,
    private val secondaAzione: () -> Unit,
    private val abilitato: Boolean,
    private val terzoTesto: String,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        ignored: Int,
    ) {
        // Replays the captured arguments with the given composer; the flags passed on are the
        // captured changed value with its lowest bit set, and defaults is passed unchanged.
        Ordine.PinVerticale(
            primoTesto,
            secondoTesto,
            profili,
            primaAzione,
            suProfilo,
            secondaAzione,
            abilitato,
            terzoTesto,
            composer,
            Updater.updateChangedFlags(changed or 1),
            defaults,
        )
    }
}
