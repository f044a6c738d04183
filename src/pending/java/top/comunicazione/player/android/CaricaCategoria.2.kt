package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.Categoria

// Scelta di una categoria: chiede il fuoco dopo il caricamento e carica la categoria scelta.
suspend fun caricaCategoria(
    fuocoDopoCarica: Ref.BooleanRef,
    categoria: Categoria,
    ultimoCarica: AtomicInteger,
    elenco: TitoliOrdinati,
    app: Applicazione,
    sezione: String,
    scope: CoroutineScope,
    carichi: ParcelableSnapshotMutableIntState,
    attiva: MutableState<Boolean>,
    iTit: ParcelableSnapshotMutableIntState,
    erroreCaricamento: MutableState<Boolean>,
    primoVisibile: ParcelableSnapshotMutableIntState,
    serie: Boolean,
    topTitoli: MutableState<Any?>,
    recentiTitoli: MutableState<Any?>,
    stagioniTitoli: MutableState<Any?>,
    ammessoLista: MutableState<Any?>,
    ammessoTitolo: MutableState<Any?>,
    zonaCategorie: MutableState<Boolean>,
    categorie: MutableState<Any?>,
) {
    // Set before the load starts, so carica receives the request to move focus once the new titles
    // arrive.
    fuocoDopoCarica.element = true
    // The section keys are fixed literals; only categoria.id varies from call to call.
    Ordine.`_access$PaginaVod$carica`(ultimoCarica, elenco, "top10", "recenti", "stagioni", fuocoDopoCarica, "preferiti", "continua", app, sezione, "tutti", scope, carichi, attiva, iTit, erroreCaricamento, primoVisibile, serie, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista, ammessoTitolo, zonaCategorie, categorie, categoria.id)
}
