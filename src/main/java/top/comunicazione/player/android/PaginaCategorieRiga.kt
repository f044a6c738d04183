/*
 * Draws one row of the category list as a clickable Compose row: its number, the category name,
 * and then either a grey «spenta» label or the up and down arrows. The highlight is read from the
 * shared CategorieStato, first from the zone and index and then from the column. Tapping the row
 * runs the function returned by PaginaCategorieCommutaRiga. The arrows call spostaRiga. Both
 * receive the same sezione, giro and state holders that the page shares.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.util.Pools
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.Bordo
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

/**
 * Voce della lista categorie: numero progressivo (solo per le categorie
 * accese) seguito dal nome. Le accese hanno le due frecce per spostarle,
 * le spente mostrano «spenta».
 */
@Composable
internal fun LazyItemScope.PaginaCategorieRiga(
    items: List<Categorie.Riga>,
    touch: Boolean,
    inIntestazione: Boolean,
    stato: CategorieStato,
    righe: List<Categorie.Riga>,
    app: Applicazione,
    bambino: Boolean,
    scope: CoroutineScope,
    ap: Applicazione.CategorieAperte,
    sezione: MutableIntState,
    giro: MutableIntState,
    della: MutableState<List<Categoria>?>,
    index: Int
) {
    // The row is taken from items, but the numbering and the move limits below read righe. For
    // example, if righe is on, off, on, the row at index 2 gets number 2, because only one lit
    // category comes before it.
    val riga = items[index]
    // In touch mode, or while focus is in the header, no row is ever marked as selected.
    val selezionata = !touch && !inIntestazione &&
            stato.zona == CategorieStato.Zona.LISTA && stato.indice == index
    // Rows that are not selected get a null column, so neither the name border nor any arrow
    // lights up.
    val colonna = if (selezionata) stato.colonna else null
    // Il numero è la posizione tra le categorie accese: le spente non lo
    // occupano.
    val numero = if (riga.off) null else righe.subList(0, index).count { !it.off } + 1
    // The 3-pixel coloured border appears only when the focus is on the NAME column. Otherwise the
    // theme's card border is used. The click has no indication, so tapping shows no ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { selected = selezionata }
            .clip(forma(12))
            .background(Colori.pannello, RectangleShape)
            .bordoTv(
                if (selezionata && colonna == CategorieStato.Colonna.NOME) Bordo(3f, 0xFFE7A101)
                else Tema.seek.schedaBordo,
                12
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { PaginaCategorieCommutaRiga(sezione, giro, ap, scope, app, riga, stato, bambino)() }
            .padding(horizontal = 20.tv, vertical = 10.tv),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Touch mode uses smaller text (22 instead of 28) and a narrower number column (40 instead
        // of 64).
        val corpo = if (touch) 22 else 28
        val colore = if (riga.off) Colori.grigio else Color.White
        // Le spente sono senza numero: al suo posto una lineetta.
        T(
            numero?.toString() ?: "—",
            corpo,
            if (riga.off) Colori.grigio else Colori.oro,
            600,
            Modifier.width(if (touch) 40.tv else 64.tv)
        )
        // The name fills the remaining width and is cut with an ellipsis on one line, so the
        // arrows stay visible.
        T(
            riga.cat.nome, corpo, colore,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        if (riga.off) {
            // The label is 0.8 of the text size and truncated to an integer: 28 becomes 22, and 22
            // becomes 17.
            T(
                "spenta", (corpo * 0.8f).toInt(), Colori.grigio,
                modifier = Modifier.padding(start = 10.tv)
            )
        } else {
            val cat = riga.cat
            // The arrow's flag comes from the category's position in righe. The third argument
            // marks it as focused when the selected column is SU.
            val puoSu = Categorie.puoSalire(righe, cat)
            Ordine.FrecciaRiga(
                "▲", puoSu, colonna == CategorieStato.Colonna.SU, "Sposta su"
            ) { spostaRiga(riga, true, app, ap, sezione, della, stato, scope, giro) }
            val puoGiu = Categorie.puoScendere(righe, cat)
            Ordine.FrecciaRiga(
                "▼", puoGiu, colonna == CategorieStato.Colonna.GIU, "Sposta giù"
            ) { spostaRiga(riga, false, app, ap, sezione, della, stato, scope, giro) }
        }
    }
}
