package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.internal.Ref

import top.comunicazione.player.core.Categoria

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
    private val erroreCaricamento: MutableState<*>,
    private val primoVisibile: MutableIntState,
    private val serie: Boolean,
    private val topTitoli: MutableState<*>,
    private val recentiTitoli: MutableState<*>,
    private val stagioniTitoli: MutableState<*>,
    private val ammessoLista: MutableState<*>,
    private val ammessoTitolo: MutableState<*>,
    private val zonaCategorie: MutableState<Boolean>,
    private val categorie: MutableState<List<Categoria>>,
) {
    suspend fun carica() {
        // This suspends until loading finishes. Only then is the zone decided, so it reflects the
        // loaded titles.
        Ordine.carica(ultimoCarica, elenco, "top10", "recenti", "stagioni", fuocoDopoCarica, "preferiti", "continua", app, sezione, "tutti", scope, carichi, attiva, iTit, erroreCaricamento, primoVisibile, serie, topTitoli, recentiTitoli, stagioniTitoli, ammessoLista, ammessoTitolo, zonaCategorie, categorie, a)
        // This runs after Ordine.carica, so it overrides any zone value set there. Empty titles
        // put the zone on the categories, and otherwise it leaves the categories zone.
        zonaCategorie.value = elenco.titoli.isEmpty()
    }
}
