/*
 * Turns a category choice into a load of that category. The closure from sceltaCategoria closes
 * the guide, stores the chosen id and then calls carica, which passes straight through to
 * guidaTelefonoCarica. caricaCategoria and caricaRiprova both raise the shared focus flag and then
 * hand the same fixed keys and state holders to Ordine.carica. They differ only in where the id
 * comes from: a Categoria object in one, a plain string for a retry in the other.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.Titolo

/** Azione alla scelta di una categoria nella guida: la seleziona e ne carica l'elenco. */
fun sceltaCategoria(
    categoria: Categoria,
    aperto: MutableState<Boolean>,
    selezionata: MutableState<String>,
    elenco: GuidaElenco,
    applicazione: Applicazione,
    scope: CoroutineScope,
    caricamento: MutableState<Boolean>
): () -> Unit = {
    aperto.value = false
    selezionata.value = categoria.id
    carica(elenco, applicazione, scope, caricamento, categoria.id)
}

// Scelta di una categoria: chiede il fuoco dopo il caricamento e carica la categoria scelta.
suspend fun caricaCategoria(
    fuocoDopoCarica: Ref.BooleanRef,
    categoria: Categoria,
    ultimoCarica: AtomicInteger,
    elenco: TitoliOrdinati,
    app: Applicazione,
    sezione: String,
    scope: CoroutineScope,
    carichi: MutableIntState,
    attiva: MutableState<String>,
    iTit: MutableIntState,
    erroreCaricamento: MutableState<String?>,
    primoVisibile: MutableIntState,
    serie: Boolean,
    topTitoli: MutableState<List<Titolo>>,
    recentiTitoli: MutableState<List<Titolo>>,
    stagioniTitoli: MutableState<List<Titolo>>,
    ammessoLista: MutableState<(String?) -> Boolean>,
    ammessoTitolo: MutableState<(String?) -> Boolean>,
    zonaCategorie: MutableState<Boolean>,
    categorie: MutableState<List<Categoria>>,
) {
    // The flag is set before the call, so the same Ref handed to Ordine.carica already reads true
    // when loading starts.
    fuocoDopoCarica.element = true
    // The literal keys and state holders are passed in the same order as in caricaRiprova, and
    // only the last argument comes from categoria.id, so a change to this call should be mirrored
    // there.
    Ordine.carica(ultimoCarica, elenco, "top10", "recenti", "stagioni", fuocoDopoCarica, "preferiti", "continua", app, sezione, "tutti", scope, carichi, attiva, iTit, erroreCaricamento, primoVisibile, serie, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista, ammessoTitolo, zonaCategorie, categorie, categoria.id)
}

// Riprova dopo un errore di caricamento (PaginaVodRiprova): ricarica la categoria [id] che non si è caricata.
internal suspend fun caricaRiprova(
    id: String,
    elenco: TitoliOrdinati,
    ultimoCarica: AtomicInteger,
    fuocoDopoCarica: Ref.BooleanRef,
    app: Applicazione,
    sezione: String,
    scope: CoroutineScope,
    iTit: MutableIntState,
    erroreCaricamento: MutableState<String?>,
    carichi: MutableIntState,
    attiva: MutableState<String>,
    primoVisibile: MutableIntState,
    serie: Boolean,
    topTitoli: MutableState<List<Titolo>>,
    recentiTitoli: MutableState<List<Titolo>>,
    stagioniTitoli: MutableState<List<Titolo>>,
    ammessoLista: MutableState<(String?) -> Boolean>,
    ammessoTitolo: MutableState<(String?) -> Boolean>,
    zonaCategorie: MutableState<Boolean>,
    categorie: MutableState<List<Categoria>>,
) {
    // This keeps the same order as caricaCategoria: the shared Ref is true before Ordine.carica
    // receives it, so a retry behaves like a fresh choice.
    fuocoDopoCarica.element = true
    // This call is identical to the one in caricaCategoria except for the final id, which is the
    // raw string of the category that failed, so no Categoria object is needed to retry.
    Ordine.carica(ultimoCarica, elenco, "top10", "recenti", "stagioni", fuocoDopoCarica, "preferiti", "continua", app, sezione, "tutti", scope, carichi, attiva, iTit, erroreCaricamento, primoVisibile, serie, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista, ammessoTitolo, zonaCategorie, categorie, id)
}

// Il caricamento della categoria scelta nella guida del telefono.
internal fun carica(elenco: GuidaElenco, applicazione: Applicazione, scope: CoroutineScope, caricamento: MutableState<Boolean>, id: String) =
    guidaTelefonoCarica(elenco, applicazione, scope, caricamento, id)
