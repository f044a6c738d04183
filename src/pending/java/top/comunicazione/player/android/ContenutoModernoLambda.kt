package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import top.comunicazione.player.core.CacheExpiry
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/** Contenuto della pagina moderna: la home oppure, sulla scheda di ricerca, la ricerca. */
class ContenutoModernoLambda(
    private val stato: HomeStato,
    private val touch: Boolean,
    private val app: Applicazione,
    private val caricate: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<Titolo>>,
    private val schedaSopraAperta: Boolean,
    private val schedaSopra: SchedaSopraStato,
    private val visibili: ArrayList<SezioneHome>,
    private val fallite: androidx.compose.runtime.snapshots.SnapshotStateMap<Pagina, List<SezioneHome>>,
    private val prontePerRighe: Boolean,
    private val pilloleServer: List<Pillola>,
    private val chiaviCerca: HashMap<String, String>,
    private val piuScelte: List<Riga<Titolo>>,
    private val nomiCanali: HashMap<Int, String>,
    private val paginaCorrente: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animScheda: SchedaSopraAnimazione,
    private val tastiVista: TastiFondale,
    private val paginaDiSezione: Boolean,
    private val serieSezione: Boolean,
    private val permessi: List<Int>,
    private val sezGeneri: String,
    private val nomiCategorie: Map<String, String>,
    private val bdGeneri: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<Riga<Any?>>>,
    private val ambito: kotlinx.coroutines.CoroutineScope,
    private val bdInVolo: HashSet<String>,
    private val carosello: List<Titolo>,
    private val nomeGenereCarosello: ((String?) -> String?)?,
    private val ammessoFilm: androidx.compose.runtime.MutableState<(kotlin.coroutines.Continuation<Boolean>) -> Any?>,
    private val ammessoSerie: androidx.compose.runtime.MutableState<(kotlin.coroutines.Continuation<Boolean>) -> Any?>,
    private val fondale: androidx.compose.runtime.MutableState<Fondale>,
    private val schedeVersione: androidx.compose.runtime.MutableIntState,
    private val ritornoScheda: androidx.compose.runtime.MutableState<String?>,
    private val infoCache: androidx.compose.runtime.snapshots.SnapshotStateMap<String, CacheExpiry.InfoVisione?>,
    private val scegliSu: androidx.compose.runtime.MutableState<String?>,
    private val catLive: androidx.compose.runtime.MutableState<List<String>>,
    private val ammessoLive: androidx.compose.runtime.MutableState<(kotlin.coroutines.Continuation<Boolean>) -> Any?>,
    private val catSerie: androidx.compose.runtime.MutableState<List<String>>,
    private val catFilm: androidx.compose.runtime.MutableState<List<String>>,
    private val squadraSegnaposto: androidx.compose.runtime.MutableState<String?>,
    private val microfono: Boolean,
    private val righeCercaTutte: ArrayList<Riga<Titolo>>,
    private val messaggioCerca: String?,
    private val ascolta: (() -> Unit)?,
    private val suggerimenti: List<Pillola>,
    private val query: androidx.compose.runtime.MutableState<String>,
    private val scrivendo: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (Modifier) -> Unit {
    // The class implements the composable (Modifier) -> Unit type, so an instance can be passed
    // wherever page content of that shape is expected.
    @Composable
    override fun invoke(modifier: Modifier) {
        // Identifica lo stato e la posizione del fuoco nell'albero di semantica.
        val idSchermo = System.identityHashCode(stato)
        // The tag joins the identity hash of stato with the focus position, so a new HomeStato or
        // a focus move gives a new tag. In touch mode the position is always "-:-". The button
        // index is added only when the zone is PULSANTI, otherwise "-". With hash 4711 in touch
        // mode the tag is "4711:-:-".
        val idScopa = "$idSchermo:${if (touch) "-:-" else "${stato.zona}:${if (stato.zona == HomeStato.Zona.PULSANTI) "${stato.pulsante}" else "-"}"}"
        Box(modifier = modifier.semantics { testTag = idScopa }, contentAlignment = Alignment.TopStart) {
            // Every tab except CERCA shows the home. The search tab replaces it entirely.
            if (stato.scheda != HomeStato.Scheda.CERCA) {
                // This is null in touch mode or whenever focus is outside the button zone, so no
                // button is shown as active.
                val pulsanteAttivo = if (!touch && stato.zona == HomeStato.Zona.PULSANTI) stato.pulsante else null
                // The pair is films first, then series. It is rebuilt only when the classifiche
                // reference changes, and a null classifiche passes null to Vod.idTop.
                val idTop = remember(app.vetrine.classifiche) {
                    Pair(
                        Vod.idTop(app.vetrine.classifiche?.film),
                        Vod.idTop(app.vetrine.classifiche?.serie),
                    )
                }
                val ids4k = remember(app.vetrine.classifiche) { Vod.ids4k(app.vetrine.classifiche) }
                // Chiavi ("f"/"s" + id) dei titoli in sala, dalle classifiche e dalle righe caricate.
                val idCinema = remember(app.vetrine.classifiche, caricate.size) {
                    val classifiche = app.vetrine.classifiche
                    val titoli = caricate.values.flatten()
                    val chiavi = HashSet<String>()
                    if (classifiche != null) {
                        for ((classifica, serie) in listOf(
                            classifiche.film to false,
                            classifiche.recentiFilm to false,
                            classifiche.sempreAmatiFilm to false,
                            classifiche.serie to true,
                            classifiche.recentiSerie to true,
                            classifiche.stagioni to true,
                            classifiche.sempreAmatiSerie to true,
                        )) {
                            if (classifica != null) {
                                for (voce in classifica.voci) {
                                    // Only entries marked cinema count. The key comes from every
                                    // variant's id, not from the entry itself.
                                    if (voce.cinema) {
                                        for (variante in voce.varianti) {
                                            // The "s"/"f" prefix keeps a series and a film with
                                            // the same id apart. Series 12 gives "s12", film 12
                                            // gives "f12". The HashSet drops keys that appear in
                                            // several classifiche or rows.
                                            chiavi.add((if (serie) "s" else "f") + variante.id)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // For loaded rows, both the title's own id and each version's id are added,
                    // all with the title's prefix.
                    for (titolo in titoli) {
                        if (titolo.cinema) {
                            val serie = titolo.serie
                            chiavi.add((if (serie) "s" else "f") + titolo.id)
                            for (versione in titolo.versioni) {
                                chiavi.add((if (serie) "s" else "f") + versione.id)
                            }
                        }
                    }
                    chiavi
                }
                // When the top sheet is closed this is null and lock is never read.
                val schedaAperta = if (schedaSopraAperta) schedaSopra.lock.value else null
                ContenutoHome(
                    app,
                    stato,
                    touch,
                    visibili,
                    caricate,
                    fallite,
                    remember { caricate::containsKey },
                    prontePerRighe,
                    remember(app) { { sezione -> apriSezione(app, sezione) } },
                    remember(
                        app,
                        pilloleServer,
                        chiaviCerca,
                        piuScelte,
                        nomiCanali,
                        stato,
                        touch,
                        schedaSopra,
                        paginaCorrente,
                        immaginiRigo,
                        animScheda,
                    ) {
                        // ritornoScheda, infoCache and fondale are not remember keys. The same
                        // ApriTitoloHome is kept when only their contents change, and it is
                        // rebuilt only when one of the listed keys changes.
                        ApriTitoloHome(
                            app,
                            pilloleServer,
                            chiaviCerca,
                            piuScelte,
                            nomiCanali,
                            stato,
                            ritornoScheda,
                            touch,
                            schedaSopra,
                            paginaCorrente,
                            immaginiRigo,
                            animScheda,
                            infoCache,
                            fondale,
                        )
                    },
                    ammessoFilm.value,
                    ammessoSerie.value,
                    fondale.value,
                    remember { infoCache::remove },
                    remember(app) { SceltaLive(app, scegliSu, catLive, ammessoLive) },
                    remember(app, stato) { SceltaPoster(app, stato, ammessoSerie, ammessoFilm) },
                    tastiVista,
                    remember(
                        app,
                        paginaDiSezione,
                        serieSezione,
                        stato,
                        permessi,
                        sezGeneri,
                        nomiCategorie,
                    ) {
                        // catSerie, catFilm, caricate, ammessoSerie and ammessoFilm are not keys,
                        // so their later values reach the same SceltaGenere instance without
                        // rebuilding it.
                        SceltaGenere(
                            app,
                            paginaDiSezione,
                            serieSezione,
                            stato,
                            permessi,
                            sezGeneri,
                            catSerie,
                            catFilm,
                            caricate,
                            ammessoSerie,
                            ammessoFilm,
                            nomiCategorie,
                        )
                    },
                    remember(app, touch) {
                        GenereSoffio(
                            fondale,
                            squadraSegnaposto,
                            app,
                            touch,
                        )
                    },
                    permessi,
                    nomiCategorie,
                    bdGeneri,
                    remember(ambito, permessi, bdInVolo, app) {
                        ModernoContenutoEffetto(
                            ambito,
                            bdGeneri,
                            permessi,
                            bdInVolo,
                            app,
                        )
                    },
                    schedeVersione.intValue,
                    idTop,
                    ids4k,
                    idCinema,
                    carosello,
                    nomeGenereCarosello,
                    pulsanteAttivo,
                    remember(app) { EntroLimiteTop(app) },
                    animScheda,
                    immaginiRigo,
                    schedaAperta,
                )
            } else {
                RientroFisso {
                    ContenutoCerca(
                        app, stato, touch, microfono, righeCercaTutte,
                        messaggioCerca, ascolta, pilloleServer, chiaviCerca, piuScelte, nomiCanali,
                        schedaSopra, paginaCorrente, immaginiRigo, animScheda,
                        suggerimenti, query, scrivendo, caricate, ritornoScheda, infoCache,
                        fondale,
                    )
                }
            }
        }
    }
}
