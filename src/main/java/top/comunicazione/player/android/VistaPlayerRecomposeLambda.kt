/*
 * Holds the arguments VistaPlayer needs and renders VistaPlayer with them when invoked as a
 * composable.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Osd

class VistaPlayerRecomposeLambda(
    private val riproduttore: Riproduttore,
    private val osd: Osd,
    private val attivo: Boolean,
    private val pulsante: Osd.Pulsante,
    private val titolo: String,
    private val sottotitolo: String,
    private val descrizione: String,
    private val elenco: List<String>,
    private val visibile: Boolean,
    private val azione: () -> Unit,
    private val azionePulsante: (Osd.Pulsante) -> Unit,
    private val abilitato: Boolean,
) {
    /**
     * The fields are private vals fixed at construction, so a new instance is needed to change
     * what VistaPlayer receives.
     */
    @Composable
    operator fun invoke() {
        // Arguments are positional, so reordering these fields or VistaPlayer's parameters can
        // silently swap same-typed ones such as the three Strings.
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
        )
    }
}
