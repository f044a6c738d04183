/*
 * Carries out the outcome of a key press on the detail screen: opening a menu entry, toggling a
 * favourite, playing the title or an episode, opening the trailer or a related title, switching
 * version, or requesting a download. Actions that need a quality go through
 * schedaModernoCorpoConQualita, which either runs them at once or parks them in qualitaDa and
 * opens the quality modal. A later QUALITA_SCELTA outcome then takes the parked callback, clears
 * it and runs it with the chosen version. The cursor fields of stato decide which item an outcome
 * acts on, and an index outside its list skips the action that needs that item.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione

internal class SchedaModernoLambda19(
    private val voci: ArrayList<HomeStato.Voce>,
    private val stato: SchedaModernoStato,
    private val applicazione: Applicazione,
    private val titolo: Titolo,
    private val sost: Pair<Boolean, Boolean>,
    private val trailerUrl: String?,
    private val activity: MainActivity,
    private val correlati: List<Correlati.Correlato>,
    private val episodi: Map<String, List<Episodio>>,
    private val stagioni: List<String>,
    private val scelte: List<SceltaQualita.Scelta>,
    private val versioneAttuale: Int,
    private val versioni: List<Versione>,
    private val sopra: SchedaSopra?,
    private val contatore: MutableIntState,
    private val daEpisodio: Boolean,
    private val philola: PillolaSerie.Pillola?,
    private val posizione: Long?,
    private val qualitaDa: MutableState<((Versione?) -> Unit)?>,
    private val scope: CoroutineScope
) : (SchedaModernoStato.Esito) -> Unit {
    
    override fun invoke(esito: SchedaModernoStato.Esito) {
        when (esito) {
            SchedaModernoStato.Esito.NIENTE -> Unit
            // Any overlay is closed before navigating to the menu entry, and "scheda" is passed as
            // the source.
            SchedaModernoStato.Esito.VOCE_MENU -> voci.getOrNull(stato.voceMenu)?.let { sopra?.stato?.chiudi(); vaiVoce(applicazione, it, "scheda") }
            SchedaModernoStato.Esito.PREFERITI -> {
                applicazione.commutaPreferitoVod(titolo)
                // Incrementing contatore writes a Compose int state, so readers of it recompose
                // after the favourite changes.
                contatore.intValue++
            }
            // A chosen version replaces the title through conVersione; a null version keeps
            // titolo, and a null posizione starts from 0. When the screen was reached from an
            // episode, the current pill's episode is played instead, and nothing happens if the
            // pill has none.
            SchedaModernoStato.Esito.GUARDA -> if (!daEpisodio) schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa) { v ->
                // La ripresa è in secondi, la richiesta in millisecondi.
                applicazione.apriPlayer(RichiestaVod(v?.let { titolo.conVersione(it) } ?: titolo, null, episodi, (posizione ?: 0L) * 1000, titolo.nome))
            }
            else philola?.episodio?.let { ep -> schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa) { v -> PaginaVodLambda34(ep, philola, titolo, scope, applicazione, episodi)(v) } }
            SchedaModernoStato.Esito.TRAILER -> {
                applicazione.azione("scheda", "trailer")
                val url = trailerUrl
                // apriTrailerConApp is used only when sost.first is false, sost.second is true and
                // a URL exists. Otherwise apriTrailer receives the activity and a URL that may be
                // null.
                if (!sost.first && sost.second && url != null) applicazione.apriTrailerConApp(url) else applicazione.apriTrailer(activity, url)
            }
            SchedaModernoStato.Esito.CORRELATO -> correlati.getOrNull(stato.correlato)?.let { c ->
                val vod = c.titolo
                applicazione.azione("scheda", "correlato ${vod.id}")
                applicazione.apriScheda(vod)
            }
            SchedaModernoStato.Esito.EPISODIO -> {
                // A season index outside stagioni yields a null key, so the episodi lookup and the
                // whole action are skipped.
                episodi[stagioni.getOrNull(stato.stagione)]?.getOrNull(stato.episodio)?.let { ep ->
                    val ripresa = applicazione.ripresaDi(titolo, ep.id)
                    // Resume only if the episode is not almost finished
                    val progresso = if (ripresa != null && ripresa.resumeTime > 5L && (ripresa.duration <= 0L || ripresa.resumeTime < ripresa.duration - 180L && ripresa.resumeTime.toDouble() < ripresa.duration * 0.95)) {
                        // For example, with a duration of 3000 the position 2500 is kept, since it
                        // is below both 2820 and 2850, while 2900 restarts from 0. A duration of 0
                        // or less accepts any position above 5.
                        ripresa.resumeTime
                    } else null
                    val millisecondi = (progresso ?: 0L) * 1000L
                    // A chosen version with a different id opens the episode through
                    // apriEpisodioCon in a coroutine on scope. Otherwise apriEpisodio opens it on
                    // the current title.
                    schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa) { v ->
                        if (v != null && v.id != titolo.id) scope.launch { apriEpisodioCon(applicazione, titolo.conVersione(v), ep, v, millisecondi, titolo, episodi) }
                        else apriEpisodio(applicazione, titolo, episodi, ep, millisecondi)
                    }
                }
            }
            SchedaModernoStato.Esito.VERSIONE -> {
                applicazione.azione("scheda", "versioni")
                stato.modale = SchedaModernoStato.Modale.VERSIONI
                // Focus starts on the current version, clamped to the list, and mosse is
                // incremented just as when the quality modal opens.
                stato.versioneFuoco = versioneAttuale.coerceIn(0, (stato.nVersioni - 1).coerceAtLeast(0))
                stato.mosse++
            }
            SchedaModernoStato.Esito.VERSIONE_SCELTA -> {
                // The focused version is read before chiudiVersioni runs, so the choice does not
                // depend on what closing does to versioneFuoco.
                val viv = versioni.getOrNull(stato.versioneFuoco)
                stato.chiudiVersioni()
                // Picking the version already shown only closes the modal.
                if (viv != null && viv.id != titolo.id) applicazione.cambiaVersione(viv)
            }
            SchedaModernoStato.Esito.QUALITA_SCELTA -> {
                val qDet = scelte.getOrNull(stato.versioneFuoco)
                stato.chiudiVersioni()
                // The parked callback is taken and cleared before it runs, so a repeated
                // QUALITA_SCELTA finds null and does nothing.
                val qCb = qualitaDa.value
                qualitaDa.value = null
                if (qDet != null && qCb != null) qCb.invoke(qDet.versione)
            }
            // A film that was already requested leads to the downloads page, after closing any
            // overlay. Otherwise the download is requested after the quality choice, with no
            // episode and an empty episode map.
            SchedaModernoStato.Esito.SCARICA -> if (giaChiesto(voce(applicazione, idFilm(titolo)))) {
                applicazione.azione("scheda", "scaricati")
                sopra?.let { sy -> sy.stato.chiudi() }
                applicazione.navigazione.vai(Pagina.SCARICATI, false)
            } else schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa) { v -> applicazione.scarica.chiedi(v?.let { titolo.conVersione(it) } ?: titolo, null, emptyMap()) }
            // This uses the same season and episode cursors as EPISODIO.
            SchedaModernoStato.Esito.SCARICA_EPISODIO -> episodi[stagioni.getOrNull(stato.stagione)]?.getOrNull(stato.episodio)?.let { ep ->
                schedaModernoCorpoScaricaEpisodio(applicazione, sopra, titolo, episodi, scope, scelte, stato, qualitaDa, ep)
            }
        }
    }
}

/**
 * Con almeno due qualità apre la modale della qualità e lascia [fai] in [qualitaDa], che la
 * scelta esegue; con una sola (o nessuna) esegue subito [fai] con quella versione.
 */
internal fun schedaModernoCorpoConQualita(
    scelte: List<SceltaQualita.Scelta>,
    applicazione: Applicazione,
    stato: SchedaModernoStato,
    qualitaDa: MutableState<((Versione?) -> Unit)?>,
    fai: (Versione?) -> Unit,
) {
    // With two or more choices, such as 3 scelte, the modal opens with nQualita 3 and focus on the
    // first row, and fai waits in qualitaDa.
    if (scelte.size >= 2) {
        qualitaDa.value = fai
        applicazione.azione("scheda", "qualita")
        stato.nQualita = scelte.size
        stato.modale = SchedaModernoStato.Modale.QUALITA
        stato.versioneFuoco = 0
        stato.mosse = stato.mosse + 1
        return
    }
    // With exactly one choice, its version is used. With none, fai receives null, which the
    // download and playback callbacks here turn into titolo itself.
    fai(scelte.firstOrNull()?.versione)
}

/** Scarica l'episodio [ep]: se è già chiesto porta agli scaricati, altrimenti chiede la qualità. */
internal fun schedaModernoCorpoScaricaEpisodio(
    applicazione: Applicazione,
    sopra: SchedaSopra?,
    titolo: Titolo,
    episodi: Map<String, List<Episodio>>,
    scope: CoroutineScope,
    scelte: List<SceltaQualita.Scelta>,
    stato: SchedaModernoStato,
    qualitaDa: MutableState<((Versione?) -> Unit)?>,
    ep: Episodio,
) {
    // The episode is checked by the id from Rw.idEpisodio, wrapped in a one-element list.
    if (giaChiesto(voce(applicazione, listOf(Rw.idEpisodio(ep.id))))) {
        applicazione.azione("scheda", "scaricati")
        sopra?.stato?.chiudi()
        applicazione.navigazione.vai(Pagina.SCARICATI, false)
        return
    }
    // Unlike the film download, this passes the episode and the full episode map to chiedi.
    schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa) { v ->
        applicazione.scarica.chiedi(v?.let { titolo.conVersione(it) } ?: titolo, ep, episodi)
    }
}
