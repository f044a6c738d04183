/*
 * Starts loading the titles of the chosen category. It first sets the shared flag that asks for
 * focus to go back to the titles once loading ends. It then hands the whole page state to
 * Ordine.carica, together with the fixed list keys and the category id.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Titolo
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

// Carica la categoria scelta e chiede di rimettere il fuoco sui titoli a caricamento finito.
suspend fun paginaVodAvvioCarica(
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
    // The flag is set before the call, so it is already true while Ordine.carica runs with the
    // same Ref.
    fuocoDopoCarica.element = true
    // The list keys go in as literal strings mixed with the shared state objects. The chosen
    // category's id is passed last.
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
        categoria.id,
    )
}
