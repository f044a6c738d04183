/*
 * Loads category lists from the catalogue and hands them to UI state. One path fills the archive
 * state with live categories and channels, and one builds per-section admission predicates and
 * visible lists for films and series. A third path pushes only the enabled adult live and film
 * categories to the side lists. Each path turns a failed read into an empty list or a notice,
 * rethrows cancellation and writes Compose state only after reading. CaricaCategorie wraps a call
 * to Ordine.carica and then picks the active zone from whether any titles were loaded.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Xui

/** Carica categorie e canali live se non ancora presenti e li passa filtrati allo stato. */
internal suspend fun caricaCategorie(
    stato: ArchivioStato,
    applicazione: Applicazione,
    caricando: MutableState<Boolean>,
    versione: MutableIntState
) {
    // When categories are already loaded it returns without reading the catalogue, without
    // touching caricando and without redrawing.
    if (stato.categorie.isNotEmpty()) return
    try {
        val mappe = applicazione.catalogo.categorie("live")
        // Entries that are not maps are dropped; unlike the other loaders here, categories with an
        // empty id are kept.
        val categorie = mappe.filterIsInstance<Map<String, Any?>>().map { m ->
            Categoria(
                Xui.stringa(
                    m["category_id"]
                ).orEmpty(), Xui.stringa(m["category_name"]).orEmpty()
            )
        }
        val canali = applicazione.catalogo.canali("live", "tutti")
        // The categories pass through the live filter before reaching the state; the channels are
        // passed as the catalogue returned them.
        stato.imposta(ArrayList(applicazione.filtro().categorie("live", categorie)), canali)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other failure only shows a notice, so the state is not filled, but loading still
        // ends and the page redraws below.
        suAvviso("Nessun canale con archivio")
    }
    caricando.value = false
    Ordine.`PaginaArchivio$ridisegna`(versione)
}

/**
 * Carica le categorie dei Film e delle Serie dal catalogo.
 * Da quelle, per ogni sezione, deriviamo quali titoli ammettere, le categorie da mostrare
 * e quelle da escludere.
 */
suspend fun aggiornaCategorie(
    app: Applicazione,
    rilettura: Int,
    filtro: Filtro,
    bambino: Boolean,
    xxxAccese: SnapshotStateMap<String, Boolean>,
    ammessoSerie: MutableState<((String) -> Boolean)?>,
    catSerie: MutableState<List<Categoria>?>,
    ammessoFilm: MutableState<((String) -> Boolean)?>,
    catFilm: MutableState<List<Categoria>?>,
    adulteCerca: MutableState<Set<String>>,
) {
    // Builds a trace such as "categorie 3 movies=12/9 series=5/5": the read counter, then for each
    // section the loaded and shown category counts.
    app.homeDiagnosi = "categorie $rilettura"
    for (serie in listOf(false, true)) {
        val sezione = if (serie) "series" else "movies"
        app.homeDiagnosi = "${app.homeDiagnosi} $sezione"
        // Se la lettura fallisce la sezione resta senza categorie.
        val categorieTx = try {
            app.catalogo.categorie(sezione)
                .mapNotNull { it as? Map<*, *> }
                .map {
                    Categoria(
                        Xui.stringa(it["category_id"]).orEmpty(),
                        Xui.stringa(it["category_name"]).orEmpty()
                    )
                }
                .filter { it.id.isNotEmpty() }
        } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
        // The list is recorded even when the read failed and it is empty; the playlist name is
        // null when no archive entry is selected.
        app.ricordaCategorie(sezione, app.archivio.selezionata()?.playlistName, categorieTx)
        val visibili = filtro.categorie(sezione, categorieTx)
        // Le categorie per adulti e i separatori non compaiono tra quelle mostrate.
        val esclusi = Parentale.idAdulte(categorieTx) + Separatori.idCategorie(categorieTx)
        val pulite = visibili.filter { it.id !in esclusi }
        val titoli = filtro.titoli(sezione, categorieTx)
        // A title's category is admitted only if it is neither adult nor a separator and the
        // section filter also accepts it.
        val ammessoFinale: (String) -> Boolean = { c -> c !in esclusi && titoli(c) }
        // Computed from the visible list before adult and separator removal, so the side menu
        // still sees the adult categories.
        val conXxx = MenuLaterale.conXxx(bambino, ArrayList(visibili))
        sulMain {
            if (serie) { ammessoSerie.value = ammessoFinale; catSerie.value = pulite }
            else { ammessoFilm.value = ammessoFinale; catFilm.value = pulite }
            xxxAccese[sezione] = conXxx
            // Excluded ids accumulate across both sections and across calls; nothing here ever
            // removes one.
            adulteCerca.value = adulteCerca.value + esclusi.filterIsInstance<String>()
        }
        app.homeDiagnosi = "${app.homeDiagnosi}=${categorieTx.size}/${pulite.size}"
    }
}

/**
 * Esegue il caricamento e, finito, porta la zona attiva sulle categorie se l'elenco dei titoli è
 * vuoto.
 */
internal class CaricaCategorie(
    private val a: String,
    private val elenco: TitoliOrdinati,
    private val ultimoCarica: AtomicInteger,
    private val fuocoDopoCarica: Ref.BooleanRef,
    private val app: Applicazione,
    private val sezione: String,
    private val scope: CoroutineScope,
    private val carichi: MutableIntState,
    private val attiva: MutableState<String>,
    private val iTit: MutableIntState,
    private val erroreCaricamento: MutableState<String?>,
    private val primoVisibile: MutableIntState,
    private val serie: Boolean,
    private val topTitoli: MutableState<List<Titolo>>,
    private val recentiTitoli: MutableState<List<Titolo>>,
    private val stagioniTitoli: MutableState<List<Titolo>>,
    private val ammessoLista: MutableState<(String?) -> Boolean>,
    private val ammessoTitolo: MutableState<(String?) -> Boolean>,
    private val zonaCategorie: MutableState<Boolean>,
    private val categorie: MutableState<List<Categoria>>,
) {
    /**
     * Ordine.carica receives zonaCategorie, but the line after it overrides that value: the
     * categories zone becomes active exactly when the loaded title list is empty.
     */
    suspend fun carica() {
        Ordine.carica(ultimoCarica, elenco, "top10", "recenti", "stagioni", fuocoDopoCarica, "preferiti", "continua", app, sezione, "tutti", scope, carichi, attiva, iTit, erroreCaricamento, primoVisibile, serie, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista, ammessoTitolo, zonaCategorie, categorie, a)
        zonaCategorie.value = elenco.titoli.isEmpty()
    }
}

private suspend fun caricaCategorie(
    app: Applicazione,
    filtro: Filtro,
    catLive: MutableState<List<Categoria>>,
    catFilm: MutableState<List<Categoria>>,
) {
    // live is read before movies because associateWith keeps key order, and each section is
    // recorded with ricordaCategorie before any state is written.
    val xxx: Map<String, List<Categoria>> =
        listOf("live", "movies").associateWith { sezione ->
            // a failed load counts as an empty section
            val cats =
                try {
                    app.catalogo
                        .categorie(sezione)
                        .filterIsInstance<Map<String, Any?>>()
                        .map { r -> Categoria(Xui.stringa(r["category_id"]).orEmpty(), Xui.stringa(r["category_name"]).orEmpty()) }
                        .filter { it.id.isNotEmpty() }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    emptyList()
                }
            app.ricordaCategorie(sezione, app.archivio.selezionata()?.playlistName, cats)
            cats
        }

    // When this is false every section gets an empty list.
    val inSchermoXxx = !filtro.profilo.bambino && filtro.profilo.conXxx
    for ((sezione, caricate) in xxx) {
        val filtrate =
            if (inSchermoXxx) {
                val adulte =
                    if (!filtro.profilo.bambino && !filtro.xxxSpento) {
                        val tipo =
                            when (sezione) {
                                "movies" -> "film"
                                "series" -> "serie"
                                else -> "live"
                            }
                        // Only rows that are adult and not switched off survive, so the result
                        // holds nothing but enabled adult categories.
                        Categorie.righe(tipo, caricate, filtro.preferenze, { false })
                            .filter { !it.off && it.adulta }
                            .map { it.cat }
                    } else {
                        emptyList()
                    }
                // Separators are matched by name here, while aggiornaCategorie excludes them by
                // id.
                adulte.filter { !Separatori.e(it.nome) }
            } else {
                emptyList()
            }
        // Each section's result is applied on the main dispatcher, one section after the other.
        withContext(Dispatchers.Main) { aggiornaCategoria(sezione, filtrate, catLive, catFilm) }
    }
}
