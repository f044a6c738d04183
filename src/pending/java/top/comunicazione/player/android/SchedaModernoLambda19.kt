package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SincroniaLambda5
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
    private val qualitaDa: MutableState<((Versione) -> Unit)?>,
    private val scope: CoroutineScope
) : (SchedaModernoStato.Esito) -> Unit {
    
    override fun invoke(esito: SchedaModernoStato.Esito) {
        when (esito) {
            // Closing needs no work here.
            SchedaModernoStato.Esito.CHIUDI -> Unit
            // An out-of-range index makes getOrNull return null, so nothing happens.
            SchedaModernoStato.Esito.VAI_VOCE -> voci.getOrNull(stato.voceMenu)?.let { SchedaModernoCorpoVaiVoce(applicazione, sopra, it) }
            SchedaModernoStato.Esito.TOGGLE_PREFERITO -> {
                applicazione.commutaPreferitoVod(titolo)
                // The snapshot counter is bumped so readers of it see the change.
                contatore.intValue++
            }
            // When daEpisodio is set but the pill has no episode, nothing happens.
            SchedaModernoStato.Esito.CAMBIA_QUALITA -> if (!daEpisodio) schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa, UiLambda53(titolo, applicazione, posizione, 17))
            else philola?.episodio?.let { ep -> schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa, PaginaVodLambda34(ep, philola, titolo, scope, applicazione, episodi)) }
            SchedaModernoStato.Esito.TRAILER -> {
                applicazione.azione("scheda", "trailer")
                val url = trailerUrl
                // The external app is used only when sost is (false, true) and a URL exists.
                // Otherwise apriTrailer gets the URL, which may be null.
                if (!sost.first && sost.second && url != null) applicazione.apriTrailerConApp(url) else applicazione.apriTrailer(activity, url)
            }
            SchedaModernoStato.Esito.VAI_CORRELATO -> correlati.getOrNull(stato.correlato)?.let { c ->
                val vod = c.titolo
                applicazione.azione("scheda", "correlato ${vod.id}")
                applicazione.apriScheda(vod)
            }
            SchedaModernoStato.Esito.AVVIA_EPISODIO -> {
                episodi[stagioni.getOrNull(stato.stagione)]?.getOrNull(stato.episodio)?.let { ep ->
                    val ripresa = applicazione.ripresaDi(titolo, ep.id)
                    // Resume only if the episode is not almost finished
                    val progresso = if (ripresa != null && ripresa.resumeTime > 5L && (ripresa.duration <= 0L || ripresa.resumeTime < ripresa.duration - 180L && ripresa.resumeTime.toDouble() < ripresa.duration * 0.95)) {
                        ripresa.resumeTime
                    } else null
                    // Seconds become milliseconds. With duration 3000, resumeTime 2819 resumes at
                    // 2819000 ms, while 2820 starts from 0.
                    val millisecondi = (progresso ?: 0L) * 1000L
                    schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa, SincroniaLambda5(ep, millisecondi, titolo, scope, applicazione, episodi))
                }
            }
            SchedaModernoStato.Esito.VERSIONI -> {
                applicazione.azione("scheda", "versioni")
                stato.modale = SchedaModernoStato.Modale.VERSIONI
                // Focus starts on the current version, clamped. With no versions it is 0.
                stato.versioneFuoco = versioneAttuale.coerceIn(0, (stato.nVersioni - 1).coerceAtLeast(0))
                stato.mosse++
            }
            SchedaModernoStato.Esito.SCEGLI_VERSIONE -> {
                val viv = versioni.getOrNull(stato.versioneFuoco)
                stato.chiudiVersioni()
                // Choosing the version already shown only closes the list.
                if (viv != null && viv.id != titolo.id) applicazione.cambiaVersione(viv)
            }
            SchedaModernoStato.Esito.SCEGLI_QUALITA -> {
                // versioneFuoco indexes the quality list while that modal is open.
                val qDet = scelte.getOrNull(stato.versioneFuoco)
                stato.chiudiVersioni()
                // The callback is cleared before it runs, so this choice fires it at most once.
                val qCb = qualitaDa.value
                qualitaDa.value = null
                if (qDet != null && qCb != null) qCb.invoke(qDet.versione)
            }
            // A film already requested opens the downloads page and closes any overlay. Otherwise
            // the download goes through the quality choice.
            SchedaModernoStato.Esito.SCARICA_FILM -> if (giaChiesto(voce(applicazione, idFilm(titolo)))) {
                applicazione.azione("scheda", "scaricati")
                sopra?.let { sy -> sy.stato.chiudi() }
                applicazione.navigazione.vai(Pagina.SCARICATI, false)
            } else schedaModernoCorpoConQualita(scelte, applicazione, stato, qualitaDa, UiLambda2(titolo, 16, applicazione))
            SchedaModernoStato.Esito.SCARICA_EPISODIO -> episodi[stagioni.getOrNull(stato.stagione)]?.getOrNull(stato.episodio)?.let { ep ->
                schedaModernoCorpoScaricaEpisodio(applicazione, sopra, titolo, episodi, scope, scelte, stato, qualitaDa, ep)
            }
        }
    }
}
