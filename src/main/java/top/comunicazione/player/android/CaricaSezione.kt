/*
 * Forwards a section load to Ordine._accessPaginaVodCarica. It passes the caller's Compose state
 * holders through unchanged and adds fixed section keys as string literals. The callee receives
 * mutable holders for the load counter, the active key, indices, errors, title lists, admission
 * values and categories, and nothing is returned here.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Titolo

private suspend fun caricaSezione(
    ultimoCarica: AtomicInteger,
    elenco: TitoliOrdinati,
    fuocoDopoCarica: Ref.BooleanRef,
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
    // The literal keys are interleaved by position with the state holders, and "continua" appears
    // twice. Reordering any argument would hand a value to a different parameter.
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
        "continua"
    )
}
