/*
 * Draws the player and its OSD for the channel in live preview. It also builds the tap handlers.
 * Each handler passes the current time to the Osd, copies the Osd visibility into osdVisibile and
 * increments versione. Only the button handler first reports the action to app, for example "osd
 * play" for a button named PLAY.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Osd

internal class PlayerXxxContent(
    private val riproduttore: Riproduttore,
    private val osd: Osd,
    private val live: LiveStato,
    private val app: Applicazione,
    private val osdVisibile: MutableState<Boolean>,
    private val versione: MutableIntState
) {
    @Composable
    operator fun invoke() {
        val aperto = osdVisibile.value
        val zona = osd.fuoco
        val inRiproduzione = live.inAnteprima
        // With no channel in preview, the title is empty.
        val titolo = inRiproduzione?.aVideo.orEmpty()
        val progresso = emptyList<Nothing>()
        // Keyed on app and osd, these lambdas survive recomposition and are rebuilt only when
        // either changes. The osdVisibile and versione captured when they were created stay in
        // use.
        val alPremere = remember(app, osd){ alPremereOsd(app, osd, osdVisibile, versione) }
        val alGirare = remember(app, osd){ alGirareOsd(app, osd, osdVisibile, versione) }
        VistaPlayer(riproduttore, osd, aperto, zona, titolo, "", "", progresso, false, alPremere, alGirare, false)
    }
}

/** Tocco sul video: l'OSD compare o scompare. */
internal fun alPremereOsd(app: Applicazione, osd: Osd, osdVisibile: MutableState<Boolean>, versione: MutableIntState): () -> Unit = {
    osd.tocca(System.currentTimeMillis())
    osdVisibile.value = osd.visibile
    versione.intValue++
}

/** Tocco su un pulsante dell'OSD: lo esegue, se attivo. */
internal fun alGirareOsd(app: Applicazione, osd: Osd, osdVisibile: MutableState<Boolean>, versione: MutableIntState): (Osd.Pulsante) -> Unit = { p ->
    app.azione("player", "osd " + p.name.lowercase())
    osd.toccaPulsante(p, System.currentTimeMillis())
    osdVisibile.value = osd.visibile
    versione.intValue++
}
