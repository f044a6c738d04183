package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco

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
