package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.Osd

/**
 * Captures every VistaPlayer argument so the same call can be replayed when Compose recomposes
 * this scope.
 */
class VistaPlayerRecomposeLambda(
    private val riproduttore: Riproduttore,
    private val osd: Osd,
    private val attivo: Boolean,
    private val pulsante: Osd.Pulsante,
    private val titolo: String,
    private val sottotitolo: String,
    private val descrizione: String,
    private val elenco: List<*>,
    private val visibile: Boolean,
    private val azione: () -> Unit,
    private val azionePulsante: (Any?) -> Unit,
    private val abilitato: Boolean,
    private val flags: Int,
    private val altriFlags: Int
) : (Any?, Any?) -> Unit {
    /**
     * composer must be a ComposerImpl, otherwise the cast throws.
     */
    override fun invoke(composer: Any?, changed: Any?) {
        // Sets the lowest bit of flags before adjusting them; altriFlags is passed through
        // unchanged.
        val result = Updater.updateChangedFlags(flags or 1)
        VistaPlayer(
            riproduttore,
            osd,
            attivo,
            pulsante,
            titolo,
            sottotitolo,
            descrizione,
            elenco,
            visibile,
            azione,
            azionePulsante,
            abilitato,
            composer as ComposerImpl,
            result,
            altriFlags
        )
    }
}
