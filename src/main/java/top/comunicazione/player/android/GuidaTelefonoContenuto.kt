/*
 * Builds the guide's lazy list items: one row per category keyed by its id, a loading indicator
 * while a destination id is pending, then a bottom spacer. Each row gets the current time in whole
 * seconds and a callback that reports the chosen row's index in righe.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.LiveStato

// Contenuto della guida: una voce per riga, l'indicatore di caricamento
// finché c'è una destinazione in sospeso e uno spazio finale.
internal fun LazyListScope.contenutoGuida(
    righe: ArrayList<GuidaElenco.Riga>,
    stato: LiveStato,
    applicazione: Applicazione,
    canale: Canale,
    larghezza: Dp,
    alCanale: (Canale, Int) -> Unit,
    colore: Color,
    destinazione: MutableState<String?>,
) {
    // Category ids must be unique across rows, since a lazy list rejects duplicate keys.
    itemsIndexed(righe, key = { _, riga -> riga.categoria.id }) { indice, riga ->
        GuidaRigaItem(righe, stato, applicazione, canale, larghezza, { c, r -> alCanale(c, righe.indexOf(r)) }, System.currentTimeMillis() / 1000, indice)
    }
    // The destination is cleared when the user starts scrolling or when scorriADestinazione
    // reaches a target with nothing to load before it, which hides the indicator.
    if (destinazione.value != null) {
        item(key = "carico") {
            CircularProgressIndicator()
        }
    }
    // Fixed keys keep these trailing items distinct from the category rows.
    item(key = "fondo") {
        Spacer(Modifier.height(24.dp))
    }
}
