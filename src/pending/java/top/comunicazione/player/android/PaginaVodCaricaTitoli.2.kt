package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Vod

/** Carica i titoli della categoria attiva e aggiorna il grezzo solo se è cambiato. */
private suspend fun caricaTitoli(
    id: String?,
    elenco: TitoliOrdinati,
    app: Applicazione,
    sezione: String,
    serie: Boolean,
    attiva: MutableState<String?>,
    iTit: ParcelableSnapshotMutableIntState,
) {
    val grezzo =
        withContext(Dispatchers.IO) {
            val catalogo = app.catalogo
            if (Catalogo.SEZIONI[sezione] != null) {
                // A null id loads the whole section under the key "tutti".
                val chiave = id ?: "tutti"
                catalogo.rivalidaChiave(catalogo.chiaveTitoli(sezione, chiave)) { catalogo.canali(sezione, chiave) }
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
