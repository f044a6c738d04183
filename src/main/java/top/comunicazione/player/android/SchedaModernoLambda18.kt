/*
 * Synchronises a SchedaModernoStato with freshly supplied lists. It stores the pills and the
 * counts of related titles, menu entries, versions, qualities and episodes per season. It then
 * clamps the cursors into the new ranges and sends focus back to the pills when the current zone
 * has lost its content. Order matters in two places: the previous pill is read before
 * stato.pillole is replaced, and the first-entry focus is set before the final pill clamp.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Versione

internal class SchedaModernoLambda18(
    private val stato: SchedaModernoStato,
    private val pillole: List<SchedaModernoStato.Pillola>,
    private val correlati: List<Correlati.Correlato>,
    private val stagioni: List<String>,
    private val voci: List<HomeStato.Voce>,
    private val stagioneIniziale: Int,
    private val episodioIniziale: Int,
    private val versioni: List<Versione>,
    private val scelte: List<SceltaQualita.Scelta>,
    private val voceSezione: Int,
    private val episodi: Map<String, List<Episodio>>
) : () -> Unit {
    
    override fun invoke() {
        val nCorr = correlati.size
        // A season with no entry in episodi counts as 0 episodes, so perStag has exactly one
        // element per season, in stagioni order.
        val perStag = stagioni.map { episodi[it]?.size ?: 0 }
        val nVoci = voci.size
        val nVers = versioni.size
        val nQual = scelte.size
        // The pill chosen before is looked up again in the new list
        val precedente = if (stato.entrato) stato.pillole.getOrNull(stato.pillola) else null
        stato.pillole = pillole
        // If the previous pill is missing from the new list, pillola keeps its old index and is
        // only clamped further down.
        if (precedente != null && pillole.contains(precedente)) {
            stato.pillola = pillole.indexOf(precedente)
        }
        stato.nCorrelati = nCorr
        stato.episodiPerStagione = perStag
        stato.nVoci = nVoci
        // With no menu entries the upper bound becomes 0. For example, voceSezione 3 with nVoci 0
        // gives 0.
        stato.voceSezione = voceSezione.coerceIn(0, (nVoci - 1).coerceAtLeast(0))
        stato.nVersioni = nVers
        // An empty scelte list leaves the earlier nQualita in place rather than setting it to 0.
        if (nQual > 0) {
            stato.nQualita = nQual
        }
        if (stato.versioneFuoco >= 0) {
            // A value of -1 means no row is focused. The limit depends on which modal is open: for
            // example, versioneFuoco 2 with nVersioni 2 clears the focus and closes the modal.
            val limite = if (stato.modale == SchedaModernoStato.Modale.QUALITA) stato.nQualita else stato.nVersioni
            if (stato.versioneFuoco >= limite) {
                stato.versioneFuoco = -1
                stato.modale = SchedaModernoStato.Modale.NESSUNA
            }
        }
        // On first entry the focus starts on the "watch" pill
        if (!stato.entrato && pillole.isNotEmpty()) {
            stato.entrato = true
            // indexOf returns -1 when GUARDA is absent, and the clamp turns that into 0, the first
            // pill.
            stato.pillola = pillole.indexOf(SchedaModernoStato.Pillola.GUARDA).coerceAtLeast(0)
        }
        stato.pillola = stato.pillola.coerceIn(0, (pillole.size - 1).coerceAtLeast(0))
        // Season and episode are reset from the initial values unless the user is browsing
        // episodes or seasons, or is in the related zone after arriving from an episode.
        if (stato.zona != SchedaModernoStato.Zona.EPISODI && stato.zona != SchedaModernoStato.Zona.STAGIONI && (stato.zona != SchedaModernoStato.Zona.CORRELATI || !stato.daEpisodio)) {
            stato.stagione = stagioneIniziale.coerceIn(0, (perStag.size - 1).coerceAtLeast(0))
            // The episode bound uses the episode count of the season that was just clamped, read
            // through stato.episodi.
            stato.episodio = episodioIniziale.coerceIn(0, (stato.episodi(stato.stagione) - 1).coerceAtLeast(0))
        }
        stato.correlato = stato.correlato.coerceIn(0, (nCorr - 1).coerceAtLeast(0))
        stato.voceMenu = stato.voceMenu.coerceIn(0, (nVoci - 1).coerceAtLeast(0))
        if (stato.zona == SchedaModernoStato.Zona.CORRELATI && (nCorr == 0 || SchedaModernoStato.Pillola.CORRELATI !in pillole)) {
            stato.zona = SchedaModernoStato.Zona.PILLOLE
        }
        if ((stato.zona == SchedaModernoStato.Zona.EPISODI || stato.zona == SchedaModernoStato.Zona.STAGIONI) && (perStag.isEmpty() || SchedaModernoStato.Pillola.EPISODI !in pillole)) {
            stato.zona = SchedaModernoStato.Zona.PILLOLE
        }
        // The plot zone is always left on update, and its scroll offset goes back to 0.
        if (stato.zona == SchedaModernoStato.Zona.TRAMA) {
            stato.zona = SchedaModernoStato.Zona.PILLOLE
            stato.tramaScorsa = 0
        }
    }
}
