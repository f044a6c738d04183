/*
 * Renders the content of the modern page inside one Box, choosing by the current tab: outside the
 * search tab it derives the top, 4K and in-cinema id sets and passes them to ContenutoHome, along
 * with action handlers; on the search tab it builds ModernoContenuto14 and invokes it. The class
 * only holds its constructor values, and invoke is its single entry point. It reads Compose state
 * (stato, MutableState holders and snapshot maps), so recomposition follows their changes. Each
 * handler is wrapped in remember with explicit keys, so the same object survives until a key
 * changes, while the state holders passed into it keep supplying current values.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import kotlinx.coroutines.launch
import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.idTop
import top.comunicazione.player.core.ids4k

/** Contenuto della pagina moderna: la home oppure, sulla scheda di ricerca, la ricerca. */
internal class ContenutoModernoLambda(
    private val stato: HomeStato,
    private val touch: Boolean,
    private val app: Applicazione,
    private val caricate: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<Titolo>>,
    private val schedaSopraAperta: Boolean,
    private val schedaSopra: SchedaSopraStato,
    private val visibili: List<RigheHome.Riga>,
    private val fallite: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    private val prontePerRighe: Boolean,
    private val pilloleServer: List<CercaPillole.Pillola>,
    private val chiaviCerca: HashMap<String, String>,
    private val piuScelte: List<PiuCercati.Scelta>,
    private val nomiCanali: HashMap<String, String>,
    private val paginaCorrente: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animScheda: SchedaSopraAnimazione,
    private val versioneCaricate: androidx.compose.runtime.snapshots.SnapshotStateMap<String, String>,
    private val paginaDiSezione: Boolean,
    private val serieSezione: Boolean,
    private val permessi: List<String>,
    private val sezGeneri: String?,
    private val nomiCategorie: Map<String, String>,
    private val bdGeneri: androidx.compose.runtime.snapshots.SnapshotStateMap<String, String?>,
    private val ambito: kotlinx.coroutines.CoroutineScope,
    private val bdInVolo: HashSet<String>,
    private val carosello: List<CaroselloStato.Tessera>,
    private val nomeGenereCarosello: (String) -> String?,
    private val ammessoFilm: androidx.compose.runtime.MutableState<((String) -> Boolean)?>,
    private val ammessoSerie: androidx.compose.runtime.MutableState<((String) -> Boolean)?>,
    private val fondale: androidx.compose.runtime.MutableState<Fondale?>,
    private val schedeVersione: androidx.compose.runtime.MutableIntState,
    private val ritornoScheda: androidx.compose.runtime.MutableState<Triple<String, Int?, Titolo>?>,
    private val infoCache: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val scegliSu: androidx.compose.runtime.MutableState<Diretta.Scelta?>,
    private val catLive: androidx.compose.runtime.MutableState<Set<String>?>,
    private val ammessoLive: androidx.compose.runtime.MutableState<List<Categoria>?>,
    private val catSerie: androidx.compose.runtime.MutableState<List<Categoria>?>,
    private val catFilm: androidx.compose.runtime.MutableState<List<Categoria>?>,
    private val squadraSegnaposto: androidx.compose.runtime.MutableState<Squadre.Squadra?>,
    private val microfono: Boolean,
    private val righeCercaTutte: ArrayList<RigheHome.Riga>,
    private val messaggioCerca: String?,
    private val ascolta: () -> Unit,
    private val suggerimenti: List<String>,
    private val query: androidx.compose.runtime.MutableState<String>,
    private val scrivendo: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Composable entry point; the given modifier is applied to the outer Box, with the semantics
    // tag added on top.
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Identifica lo stato e la posizione del fuoco nell'albero di semantica.
        val idSchermo = System.identityHashCode(stato)
        // The tag is built as "<identity hash>:<zone>:<button>". In touch mode it is always
        // "<hash>:-:-". Otherwise, with the PULSANTI zone and pulsante 2 it becomes
        // "<hash>:PULSANTI:2", where the zone is the string form of stato.zona, and any other zone
        // gives "<hash>:<zone>:-". The hash changes only when a different stato object is passed,
        // not when its fields change.
        val idTest = "$idSchermo:${if (touch) "-:-" else "${stato.zona}:${if (stato.zona == HomeStato.Zona.PULSANTI) "${stato.pulsante}" else "-"}"}"
        Box(modifier = modifier.semantics { testTag = idTest }, contentAlignment = Alignment.TopStart) {
            if (stato.scheda != HomeStato.Scheda.CERCA) {
                // Null in touch mode or when focus is outside the button zone, so ContenutoHome
                // receives a highlighted button only while non-touch focus sits on the buttons.
                val pulsanteAttivo = if (!touch && stato.zona == HomeStato.Zona.PULSANTI) stato.pulsante else null
                // Recomputed only when app.vetrine.classifiche changes by equality. The first
                // element comes from the film ranking and the second from the series ranking, and
                // either may come from a null ranking.
                val idTop = remember(app.vetrine.classifiche) {
                    Pair(
                        Vod.idTop(app.vetrine.classifiche?.film),
                        Vod.idTop(app.vetrine.classifiche?.serie),
                    )
                }
                // Keyed like idTop, so it is recomputed only when the rankings change.
                val ids4k = remember(app.vetrine.classifiche) { Vod.ids4k(app.vetrine.classifiche) }
                // Chiavi ("f"/"s" + id) dei titoli in sala, dalle classifiche e dalle righe caricate.
                val idCinema = remember(app.vetrine.classifiche, caricate.toMap()) {
                    // The key caricate.toMap() is a fresh copy each composition, and remember
                    // compares keys with equals. The set is therefore rebuilt only when the loaded
                    // rows differ in content, and reading the map also ties this composition to
                    // changes in caricate.
                    val classifiche = app.vetrine.classifiche
                    // All loaded rows are merged into one list. A title that appears in several
                    // rows is visited more than once, but the HashSet keeps a single key for it.
                    val titoli = caricate.values.flatten()
                    val chiavi = HashSet<String>()
                    if (classifiche != null) {
                        // Each ranking is paired with a series flag: the three film lists produce
                        // "f" keys, while the series, recent series, seasons and always-loved
                        // series lists produce "s" keys.
                        for ((classifica, serie) in listOf(
                            classifiche.film to false,
                            classifiche.recentiFilm to false,
                            classifiche.sempreAmatiFilm to false,
                            classifiche.serie to true,
                            classifiche.recentiSerie to true,
                            classifiche.stagioni to true,
                            classifiche.sempreAmatiSerie to true,
                        )) {
                            // Null rankings are skipped. When classifiche itself is null, the set
                            // comes only from loaded titles.
                            if (classifica != null) {
                                for (voce in classifica.voci) {
                                    // Only entries marked cinema contribute, and they contribute
                                    // the ids of their variants rather than an id of the entry
                                    // itself.
                                    if (voce.cinema) {
                                        for (variante in voce.varianti) {
                                            // For example, a cinema entry in recentiFilm with
                                            // variants 10 and 11 adds "f10" and "f11".
                                            chiavi.add((if (serie) "s" else "f") + variante.id)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Loaded titles add their own id and every version id, with the prefix taken
                    // from titolo.serie. For example, cinema series 7 with version 8 adds "s7" and
                    // "s8".
                    for (titolo in titoli) {
                        if (titolo.cinema) {
                            val serie = titolo.serie
                            chiavi.add((if (serie) "s" else "f") + titolo.id)
                            for (versione in titolo.versioni) {
                                chiavi.add((if (serie) "s" else "f") + versione.id)
                            }
                        }
                    }
                    // A key found in both the rankings and the loaded rows is stored once, because
                    // chiavi is a set.
                    chiavi
                }
                // The lock value is passed only while the top sheet is open. When it is closed,
                // ContenutoHome gets null whatever the lock holds.
                val schedaAperta = if (schedaSopraAperta) schedaSopra.lock.value else null
                // Arguments are positional, so their order must match ContenutoHome's parameter
                // list. Null filters fall back to one that admits every id. fondale.value and
                // schedeVersione.intValue are read here, so changes to them recompose this call.
                // Each call of the remembered two-string callback launches chiediBd in ambito and
                // returns Unit without waiting; bdGeneri is not among that callback's keys.
                ContenutoHome(
                    app,
                    stato,
                    touch,
                    visibili,
                    caricate,
                    versioneCaricate,
                    fallite,
                    prontePerRighe,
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
                        // ritornoScheda, infoCache and squadraSegnaposto are not remember keys. The
                        // same ModernoContenutoApriTitolo is kept when only their contents change,
                        // and it is rebuilt only when one of the listed keys changes.
                        ModernoContenutoApriTitolo(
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
                            squadraSegnaposto,
                        )
                    },
                    ammessoFilm.value ?: { true },
                    ammessoSerie.value ?: { true },
                    fondale.value,
                    remember(app) { ModernoContenutoApriDiretta(app, scegliSu, catLive, ammessoLive) },
                    remember(app, stato) { ModernoContenutoApriGenere(app, stato, ammessoSerie, ammessoFilm) },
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
                        // so their later values reach the same ApriTuttoRef instance without
                        // rebuilding it.
                        ApriTuttoRef(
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
                    remember(app, touch) { ApriSquadraRef(fondale, squadraSegnaposto, app, touch) },
                    permessi,
                    nomiCategorie,
                    bdGeneri,
                    remember(ambito, permessi, bdInVolo, app) {
                        { s: String, id: String -> ambito.launch { chiediBd(bdGeneri, permessi, bdInVolo, app, s, id) }; Unit }
                    },
                    paginaDiSezione,
                    schedeVersione.intValue,
                    idTop,
                    ids4k,
                    idCinema,
                    carosello,
                    nomeGenereCarosello,
                    pulsanteAttivo,
                    infoCache,
                    schedaAperta,
                )
            } else {
                // On the search tab a new ModernoContenuto14 is created each composition, with
                // nothing remembered, and invoked immediately with ().
                ModernoContenuto14(
                    app, stato, touch, microfono, righeCercaTutte,
                    messaggioCerca, ascolta, pilloleServer, chiaviCerca, piuScelte, nomiCanali,
                    schedaSopra, paginaCorrente, immaginiRigo, animScheda,
                    suggerimenti, query, scrivendo, caricate, ritornoScheda, infoCache,
                    squadraSegnaposto,
                )()
            }
        }
    }
}
