package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Aggiorna la lista "preferiti" o "continua" attiva, mantenendo a fuoco lo stesso titolo se c'è ancora.
suspend fun paginaVodCaricaTitoli(
    datiLista: Int,
    elenco: TitoliOrdinati,
    attiva: MutableState<String>,
    caricando: MutableState<Boolean>,
    carichi: MutableIntState,
    iTit: MutableIntState,
    app: Applicazione,
    serie: Boolean,
    ammessoLista: MutableState<(String?) -> Boolean>,
    zonaCategorie: MutableState<Boolean>,
) {
    val aLista = attiva.value
    // Only the "preferiti" and "continua" lists are refreshed here, and never while data is absent
    // or a load is in progress.
    if (datiLista != 0 && !caricando.value && carichi.intValue <= 0 &&
        (aLista == "preferiti" || aLista == "continua")) {
        // Keep the focused title's id so focus can follow that title after the list changes.
        val idCur = elenco.titoli.getOrNull(iTit.intValue)?.id
        val nuovi = withContext(Dispatchers.Default) {
            val base = if (aLista == "preferiti") app.preferitiVod(serie) else app.continuaVod(serie)
            base.filter { ammessoLista.value(it.categoryId) }
        }
        // The active list may change during the background read, so results for a list no longer
        // shown are dropped.
        if (nuovi != elenco.grezzi && attiva.value == aLista) {
            elenco.grezzi = nuovi
            val nIdx = elenco.titoli.indexOfFirst { it.id == idCur }
            // If the title is gone, the old index is clamped. For example, index 7 with 5 new
            // items becomes 4, and an empty list gives 0.
            iTit.intValue = nIdx.takeIf { it >= 0 }
                ?: iTit.intValue.coerceAtMost((nuovi.size - 1).coerceAtLeast(0))
            // Lista vuota: sposta il fuoco sulla zona categorie.
            if (nuovi.isEmpty() && !zonaCategorie.value) {
                zonaCategorie.value = true
            }
        }
    }
}
