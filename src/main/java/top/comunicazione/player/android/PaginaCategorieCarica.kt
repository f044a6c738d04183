/*
 * Fetches the categories of the currently selected section into della, holding caricando true
 * while the suspend call runs, then applies any pending request to move focus down and passes giro
 * plus one to Ordine.aggiornaIndice.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.CategorieStato

public suspend fun caricaCategorie(app: Applicazione, stato: CategorieStato, caricando: MutableState<Boolean>, sezione: MutableIntState, della: MutableState<List<Categoria>?>, scendiAlCarico: MutableState<Boolean>, giro: MutableIntState) {
caricando.value = true
    val chiave = Ordine.sezioneCorrente(sezione).second
    val caricata = app.categorieDi(chiave)
    della.value = caricata
    caricando.value = false
    if (scendiAlCarico.value) {
        scendiAlCarico.value = false
        // Focus enters the list at row 0 only when it has rows; the column resets to NOME either
        // way.
        if (stato.righe.invoke() > 0) {
            stato.zona = CategorieStato.Zona.LISTA
            stato.indice = 0
        } else {}
        stato.colonna = CategorieStato.Colonna.NOME
    } else {}
    Ordine.aggiornaIndice(giro, (giro.intValue + 1))
}
