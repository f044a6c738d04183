/*
 * Runs one of two home-screen actions when invoked, picked by the variante tag that each secondary
 * constructor fixes: variant 0 opens the detail card over the home and variant 1 starts playback
 * of an episode. The primary constructor is private, so the shared slots are filled only through
 * those two constructors. Each slot holds a different type depending on the variant, and invoke
 * casts it back to match.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Titolo

// variante 0: apre la scheda sopra la home; variante 1: avvia il player sull'episodio
internal class PaginaModernoLambda102 private constructor(
    private val variante: Int,
    private val titolo: Titolo,
    private val statoOEpisodio: Any?,
    private val paginaOInfo: Any?,
    private val rigoORiga: Any,
    private val applicazione: Applicazione,
    private val animazioneOPillola: Any,
    private val homeStatoOTitolo: Any,
    private val mappa: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val fondaleOEpisodio: Any
) : kotlin.jvm.functions.Function0<kotlin.Unit> {

    /**
     * Variant 1 layout: copia goes to titolo, episodio and info to the two nullable slots, and
     * riga, pillola, the original titolo and episodioScelto to the remaining Any slots.
     */
    constructor(
        episodio: Episodio?,
        info: Applicazione.InfoTitolo?,
        applicazione: Applicazione,
        riga: RigheHome.Riga,
        copia: Titolo,
        pillola: PillolaSerie.Pillola,
        titolo: Titolo,
        episodioScelto: Episodio,
        mappa: SnapshotStateMap<String, Applicazione.InfoTitolo>
    ) : this(1, copia, episodio, info, riga, applicazione, pillola, titolo, mappa, episodioScelto)

    /**
     * Variant 0 layout: the backdrop state lands in fondaleOEpisodio and homeStato in
     * homeStatoOTitolo.
     */
    constructor(
        titolo: Titolo,
        stato: SchedaSopraStato,
        pagina: Pagina,
        rigo: ImmaginiRigo,
        applicazione: Applicazione,
        animazione: SchedaSopraAnimazione,
        homeStato: HomeStato,
        mappa: SnapshotStateMap<String, Applicazione.InfoTitolo>,
        state: MutableState<Fondale?>
    ) : this(0, titolo, stato, pagina, rigo, applicazione, animazione, homeStato, mappa, state)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (variante) {
            0 -> {
                val stato = statoOEpisodio as SchedaSopraStato; val pagina = paginaOInfo as Pagina
                // Does nothing if the page is already open. Otherwise the image key is the type
                // letter followed by the id, so series 42 gives "s42". The row image is frozen,
                // the backdrop and animation flags are set, and the SchedaSopraStato fields are
                // filled, with lock receiving the title last.
                if (!stato.aperta(pagina)) { val tipo = if (titolo.serie) "s" else "f"; val id = "$tipo${titolo.id}"; val base = applicazione.schedeModerno.inMemoria(titolo)?.bd; val backdrop = info(mappa, titolo)?.backdrop; val rigo = rigoORiga as ImmaginiRigo; rigo.congela(id, rigo.calcola(id, base, backdrop, false), titolo.locandina); val tipoSfondo = if (titolo.serie) RigheHome.Tipo.TOP_SERIE else RigheHome.Tipo.TOP_FILM; val fondaleVod = Fondale.Vod(titolo, tipoSfondo, false); (fondaleOEpisodio as MutableState<Fondale?>).value = fondaleVod; val animazione = animazioneOPillola as SchedaSopraAnimazione; animazione.sopra = true; animazione.inMovimento = true; applicazione.schedaAperta = RichiestaVod(titolo); val apertura = voceScelta((homeStatoOTitolo as HomeStato).scheda); stato.awaiters = pagina; stato.spareList = apertura; stato._isOpen = true; stato.lock.value = titolo }
            }
            else -> {
                // With both a chosen episode and its info, plays the copy title using
                // info.stagioni and logs "(copia id)". Otherwise it plays the original with
                // episodioScelto and the seasons from mappa, falling back to an empty map. Both
                // paths pass pillola.daMs and the original's name.
                val riga = rigoORiga as RigheHome.Riga; val pillola = animazioneOPillola as PillolaSerie.Pillola; val originale = homeStatoOTitolo as Titolo; val episodio = statoOEpisodio as Episodio?; val id = riga.id; val info = paginaOInfo as Applicazione.InfoTitolo?
                if (episodio != null && info != null) { val copia = titolo; applicazione.azione("home", "guarda " + id + " " + episodio.id + " (copia " + copia.id + ")"); applicazione.apriPlayer(RichiestaVod(copia, episodio, info.stagioni, pillola.daMs, originale.nome)) } else { val episodioScelto = fondaleOEpisodio as Episodio; applicazione.azione("home", "guarda " + id + " " + episodioScelto.id); val stagioni = info(mappa, originale)?.stagioni ?: emptyMap(); applicazione.apriPlayer(RichiestaVod(originale, episodioScelto, stagioni, pillola.daMs, originale.nome)) }
            }
        }
    }
}
