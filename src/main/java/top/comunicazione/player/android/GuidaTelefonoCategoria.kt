/*
 * Draws one row of the phone guide's category drop-down: a full-width row at least 56 dp tall
 * showing the category name, gold and bolder with a check icon when its index equals iAttiva. A
 * tap closes the drop-down through tendina, puts the category id in caricando, then launches
 * caricaGuidaTelefono in scope, which reads the channels and sets caricando back to null when it
 * finishes.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco

/** Voce della tendina categorie (riga alta per il tocco). L'attiva mostra la spunta oro. */
@Composable
internal fun GuidaTelefonoCategoria(
    items: List<Categoria>,
    index: Int,
    iAttiva: Int,
    elenco: GuidaElenco,
    app: Applicazione,
    scope: CoroutineScope,
    tendina: MutableState<Boolean>,
    destinazione: MutableState<FocusRequester?>,
    caricando: MutableState<String?>
) {
    val c = items[index]
    // Only the row whose index equals iAttiva is active; a value outside the list, such as -1,
    // leaves every row plain.
    val attiva = index == iAttiva
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .testTag("guida-tendina-categoria-$index")
            .clickable(remember { MutableInteractionSource() }, null, onClick = remember(
                        c,
                        elenco,
                        app,
                        scope
                    ) {
                {
                    tendina.value = false
                    // caricando holds this id until caricaGuidaTelefono clears it in its finally
                    // block, even if the read fails.
                    caricando.value = c.id
                    // Unlike guidaTelefonoCarica, there is no guard here, so tapping an already
                    // loaded category runs the read again; the result is stored only if the id is
                    // not yet in elenco.caricate.
                    scope.launch { caricaGuidaTelefono(elenco, c.id, caricando) }
                }
            })
            .padding(horizontal = 28.tv),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Tsp(
            c.nome,
            17,
            if (attiva) Colori.oro else Color.White,
            if (attiva) 700 else 500,
            Modifier.weight(1f)
        )
        // The check icon follows the name, which takes the remaining width through weight(1f).
        if (attiva) Icona(
            "\uf00c",
            20,
            Colori.oro
        )
    }
}
