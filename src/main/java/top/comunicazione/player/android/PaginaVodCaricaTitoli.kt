package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Vod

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

/** Carica i titoli della categoria attiva e aggiorna il grezzo solo se è cambiato. */
internal suspend fun caricaTitoli(
    id: String?,
    elenco: TitoliOrdinati,
    app: Applicazione,
    sezione: String,
    serie: Boolean,
    attiva: MutableState<String>,
    iTit: MutableIntState,
) {
    val grezzo =
        withContext(Dispatchers.IO) {
            val catalogo = app.catalogo
            if (Catalogo.SEZIONI[sezione] != null) {
                // A null id loads the whole section under the key "tutti".
                val chiave = id ?: "tutti"
                catalogo.rivalidaTitoli(sezione, chiave)
            } else {
                null
            }
        }
    if (grezzo != null) {
        val nuovi = grezzo.filterIsInstance<Map<*, *>>().map { Vod.titoloDa(it, serie) }
        // Drop the result if the active category changed during the IO call, or if nothing
        // changed, so the selection is left alone.
        if (attiva.value != id || nuovi == elenco.grezzi) return
        // Read before grezzi is replaced. If the id is gone, index 7 over 3 new titles becomes 2,
        // and an empty list gives 0.
        val titoloSel = elenco.titoli.getOrNull(iTit.intValue)?.id
        elenco.grezzi = nuovi
        // Mantieni stabile il titolo selezionato: cerca il suo id nel nuovo
        // elenco, altrimenti limita l'indice all'ultimo titolo.
        iTit.intValue =
            elenco.titoli.indexOfFirst { it.id == titoloSel }.takeIf { it >= 0 }
                ?: iTit.intValue.coerceAtMost((nuovi.size - 1).coerceAtLeast(0))
    }
}
