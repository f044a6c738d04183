/*
 * Copies one search response, or its absence, into the UI's Compose states; as a () -> Unit it
 * fits wherever a plain callback is taken.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.CercaServer

/** Applica il risultato della ricerca alla UI. */
private class AggiornaRisultatiRicerca(
    private val risposta: CercaModerno.Risposta?,
    private val query: String,
    private val sezioniState: MutableState<Map<String, List<CercaServer.Risultato>>?>,
    private val programmiState: MutableState<List<CercaGuida.Programma>>,
    private val testoState: MutableState<String>,
    private val vuotoState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val r = risposta
        sezioniState.value = r?.sezioni
        programmiState.value = r?.programmi ?: emptyList()
        // La query a cui si riferisce questa risposta.
        testoState.value = query
        // Empty means no response at all: a response whose sections and programmes are both empty
        // still sets false.
        vuotoState.value = r == null
    }
}
