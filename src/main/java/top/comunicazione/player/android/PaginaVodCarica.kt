/*
 * Loads one VOD section's categories from the catalog and builds visibility predicates that hide
 * adult or filtered categories. It then fills the showcase rows and the category strip, and passes
 * them to Ordine.carica together with a chosen starting category. Last, it restores focus from the
 * pending return record in app.ritornoLista. All results go out through the shared state
 * parameters, written in a fixed order. The return record is consumed once it has been read.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.RitornoLista
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Xui

// Carica dati e fuoco della pagina.
//
// I parametri sono gli stati delegati di PaginaVod,
// passati come State per condividerli.
internal suspend fun caricaPaginaVod(
    app: Applicazione,
    sezione: String,
    scope: CoroutineScope,
    serie: Boolean,
    elenco: TitoliOrdinati,
    touchIngresso: Boolean,
    menuTc: MenuTelecomando,
    ammessoTitolo: MutableState<(String?) -> Boolean>,
    ammessoLista: MutableState<(String?) -> Boolean>,
    topTitoli: MutableState<List<Titolo>>,
    recentiTitoli: MutableState<List<Titolo>>,
    stagioniTitoli: MutableState<List<Titolo>>,
    categorie: MutableState<List<Categoria>>,
    ultimoCarica: AtomicInteger,
    fuocoDopoCarica: Ref.BooleanRef,
    carichi: MutableIntState,
    attiva: MutableState<String>,
    iTit: MutableIntState,
    erroreCaricamento: MutableState<String?>,
    primoVisibile: MutableIntState,
    zonaCategorie: MutableState<Boolean>,
    riaperta: MutableState<Boolean>,
    iCat: MutableIntState,
    caricando: MutableState<Boolean>,
) {
    // Cancellation is rethrown so that cancelling the coroutine still stops the load; any other
    // failure leaves the page with an empty category list.
    val nuove = try {
        app.catalogo.categorie(sezione)
            .filterIsInstance<Map<*, *>>()
            .map {
                Categoria(
                    Xui.stringa(it["category_id"]).orEmpty(),
                    Xui.stringa(it["category_name"]).orEmpty(),
                )
            }
    } catch (c: CancellationException) {
        throw c
    } catch (e: Exception) {
        emptyList()
    }
    // The revalidation runs in the background and is not awaited, so this load keeps using the
    // list already read.
    scope.launch(Dispatchers.IO) {
        app.catalogo.rivalidaCategorie(sezione)
    }
    app.ricordaCategorie(sezione, app.archivio.selezionata()?.playlistName, nuove)
    val filtro = app.filtro()
    // Adult categories are hidden outright only in the modern style; adulteAssolute is always
    // computed and is used below to gate them through the filter instead.
    val adulte = if (app.stileModerno.acceso) {
        Parentale.idAdulte(nuove)
    } else {
        emptySet()
    }
    val adulteAssolute = Parentale.idAdulte(nuove)
    val visibili = filtro.titoli(sezione, nuove)
    // A null category is checked as the empty string; a title passes only if its category is not
    // hidden and the filter's visibility function accepts it.
    ammessoTitolo.value = { categoria ->
        categoria !in adulte && visibili(categoria.orEmpty())
    }
    // Non-adult categories pass without the filter; adult ones pass only if the filter shows them.
    // For example, with the modern style off, an adult id is admitted only when visibili(id) is
    // true.
    ammessoLista.value = { id ->
        id !in adulte && (id !in adulteAssolute || visibili(id.orEmpty()))
    }
    // "tutti" is removed here, so it can never be picked as the fallback starting category below
    // or feed the showcase rows.
    val categorieFiltrate = filtro.categorie(sezione, nuove)
        .filter { it.id !in adulte }
        .filter { it.id != "tutti" }
    val topClassifica = if (serie) {
        app.vetrine.classifiche?.serie
    } else {
        app.vetrine.classifiche?.film
    }
    // Categorie da cui pescare le vetrine, senza quelle adulte.
    val ammesse = categorieFiltrate.map { it.id }
        .filterNot { it in adulteAssolute }.toSet()
    // The predicate reads ammessoLista.value at call time, so it always uses the lambda assigned
    // just above.
    topTitoli.value = Xui.scegli(
        voci = topClassifica?.voci.orEmpty(),
        categorieAmmesse = ammesse,
        ammesso = { id -> ammessoLista.value(id) },
    ).map { sorgente ->
        Titolo(
            id = sorgente.variante.id,
            nome = sorgente.voce.nome,
            locandina = sorgente.voce.icona,
            categoryId = sorgente.categoria,
            extension = sorgente.variante.ext,
            serie = serie,
        )
    }
    // Con meno di 5 titoli la riga non compare.
    fun recenti(classifica: Vetrine.Classifica?): List<Titolo> =
        Xui.scegli(
            classifica?.voci.orEmpty(),
            ammesse,
            50,
            1,
            emptyMap(),
            { id -> ammessoLista.value(id) },
        ).map { sorgente ->
            Titolo(
                id = sorgente.variante.id,
                nome = sorgente.voce.nome,
                locandina = sorgente.voce.icona,
                categoryId = sorgente.categoria,
                extension = sorgente.variante.ext,
                serie = serie,
            )
        }.takeIf { it.size >= 5 }.orEmpty()
    recentiTitoli.value = recenti(
        if (serie) {
            app.vetrine.classifiche?.recentiSerie
        } else {
            app.vetrine.classifiche?.recentiFilm
        },
    )
    // Only series sections get the new-seasons row; films always get an empty list.
    stagioniTitoli.value = if (serie) {
        recenti(app.vetrine.classifiche?.stagioni)
    } else {
        emptyList()
    }
    // A virtual category is listed only if its row is non-empty, which includes the minimum of 5
    // titles enforced in recenti.
    val virtuali = listOfNotNull(
        Categoria("recenti", "Aggiunti di recente")
            .takeIf { recentiTitoli.value.isNotEmpty() },
        Categoria("stagioni", "Nuove stagioni")
            .takeIf { stagioniTitoli.value.isNotEmpty() },
    )
    val pescate = filtro.categorie(
        sezione,
        nuove,
        virtuali,
        false,
    ).filter { it.id !in adulte }
    // The strip always starts with continua and preferiti, adds top10 only when that row has
    // titles, and then adds the filtered categories. Any "tutti" entry is replaced by a fresh one
    // named "Tutti".
    categorie.value = buildList {
        add(Categoria("continua", "Continua a guardare"))
        add(Categoria("preferiti", "Preferiti"))
        if (topTitoli.value.isNotEmpty()) {
            add(Categoria("top10", "Top 10 di oggi"))
        }
        pescate.forEach { c ->
            add(
                if (c.id == "tutti") {
                    Categoria("tutti", "Tutti")
                } else {
                    c
                },
            )
        }
    }
    // Favourites and resume lists are filtered with the same rule as lists and are used only to
    // pick the starting category.
    val preferiti = app.preferitiVod(serie)
        .filter { ammessoLista.value(it.categoryId) }
    val continua = app.continuaVod(serie)
        .filter { ammessoLista.value(it.categoryId) }
    val ritorno = app.ritornoLista
    // The record is cleared at once so that a later load does not apply the same return again.
    app.ritornoLista = null
    // Categoria da riaprire al ritorno: solo se ancora presente e non protetta dal PIN.
    val catRecepita = ritorno?.let {
        it.categoria.takeIf { c ->
            c != null && it.sezione == sezione && c in categorie.value.map { x -> x.id }
                    && categorie.value.none { u -> u.id == c && Ordine.paginaVodXxxColPin(app, u) }
        }
    }
    // Precedence: the accepted return category, then continua, then preferiti, then the first
    // filtered category without a PIN. "continua" is the last resort when every category is
    // protected or none exist.
    val catIniziale = catRecepita ?: when {
        continua.isNotEmpty() -> "continua"
        preferiti.isNotEmpty() -> "preferiti"
        else -> categorieFiltrate.firstOrNull { c -> !Ordine.paginaVodXxxColPin(app, c) }?.id
            ?: "continua"
    }
    // The lines below read attiva and elenco.titoli, so they must run after this call.
    Ordine.carica(
        ultimoCarica,
        elenco,
        "top10",
        "recenti",
        "stagioni",
        fuocoDopoCarica,
        "preferiti",
        "continua",
        app,
        sezione,
        "tutti",
        scope,
        carichi,
        attiva,
        iTit,
        erroreCaricamento,
        primoVisibile,
        serie,
        topTitoli,
        recentiTitoli,
        stagioniTitoli,
        ammessoLista,
        ammessoTitolo,
        zonaCategorie,
        categorie,
        catIniziale,
    )
    riaperta.value = catRecepita != null
    // If attiva is not in the strip, indexOfFirst gives -1, which is clamped to 0.
    iCat.intValue = categorie.value.indexOfFirst { c -> c.id == attiva.value }.coerceAtLeast(0)
    zonaCategorie.value = elenco.titoli.isEmpty()
    caricando.value = false
    // Fuoco di ritorno: sul titolo lasciato se la categoria coincide, altrimenti sulle categorie.
    val fuoco = if (ritorno != null && ritorno.sezione == sezione) {
        val i = if (ritorno.categoria == attiva.value) {
            elenco.titoli.indexOfFirst { it.id == ritorno.titoloId }
        } else {
            -1
        }
        if (i >= 0) {
            RitornoLista.Fuoco(false, i, iCat.intValue.coerceAtLeast(0))
        } else {
            RitornoLista.Fuoco(true, 0, 0)
        }
    } else {
        null
    }
    if (fuoco != null) {
        zonaCategorie.value = fuoco.zonaCategorie
        iTit.intValue = fuoco.indiceTitolo
        // When focus goes back to a title, iCat keeps the index of attiva computed above.
        if (fuoco.zonaCategorie) iCat.intValue = fuoco.indiceCategoria
    }
    // Riporta il fuoco sulla pillola del menu telecomando.
    if (ritorno != null && ritorno.pillola && ritorno.sezione == sezione && !touchIngresso) {
        // The menu is only adjusted when the pill element exists; it is closed with focus placed
        // on the pill.
        if (MenuTelecomando.Elemento.PILLOLA in menuTc.elementi) {
            menuTc.aperto = false
            menuTc.suPuntini = true
            menuTc.elemento = MenuTelecomando.Elemento.PILLOLA
        }
    }
}
