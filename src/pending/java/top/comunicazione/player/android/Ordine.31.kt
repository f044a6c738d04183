package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.Tema
import top.comunicazione.player.core.ArchivioModernoStato

abstract class Ordine {
    companion object {
        // Row of category pills; it follows the focus only in the full-size layout.
        @JvmStatic
        @Composable
        fun PilloleCategorie(
            stato: ArchivioModernoStato,
            compatto: Boolean,
            marginePagina: Dp,
        ) {
            // The last argument is 0 in compact mode and 3 otherwise.
            val listState = ricordaLista(stato.categorie, 0, if (compatto) 0 else 3)
            val zonaAttiva = stato.zona == ArchivioModernoStato.Zona.CATEGORIE
            // Focus tracking is skipped in the compact layout. It is also switched off when the
            // list is empty, so there is no index to follow.
            if (!compatto) SeguiIlFuoco(
                listState,
                true,
                stato.categorie.isNotEmpty(),
                { stato.indiceCategoria },
                null,
                { stato.impostaZona(ArchivioModernoStato.Zona.CATEGORIE, 0) },
            )
            val categorie = stato.categorie
            val chiavi = chiaviDi(categorie) { voce -> voce.nome }
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = (if (compatto) 14 else 20).tv)
                    .testTag("archivio-pillole"),
                state = listState,
                contentPadding = PaddingValues(start = marginePagina),
                horizontalArrangement = Arrangement.spacedBy(12.tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each item's key is looked up by position, so chiavi must match categorie in size
                // and order. It is rebuilt on every recomposition from the current list.
                itemsIndexed(categorie, { indice, _ -> chiavi[indice] }) { indice, voce ->
                    PillolaCategoria(
                        categorie = categorie,
                        indice = indice,
                        voce = voce,
                        compatto = compatto,
                        zonaAttiva = zonaAttiva,
                        stato = stato,
                    )
                }
            }
        }

        @JvmStatic
        @Composable
        fun PinVerticale(
            titolo: String,
            cifre: String,
            tasti: List<Any?>,
            annulla: () -> Unit,
            suTasto: (Any?) -> Unit,
            apriTastiera: (() -> Unit)? = null,
            nuovaCameraAttiva: Boolean = false,
            messaggio: String? = null,
        ) {
            TelaModerno(true) {
                PagineVideo.PinProfilo(
                    titolo = titolo,
                    cifre = cifre,
                    riga = tasti,
                    annulla = annulla,
                    preme = suTasto,
                    apriTastiera = apriTastiera,
                    nuovaCameraAttiva = nuovaCameraAttiva,
                    messaggio = messaggio,
                )
            }
        }

        @JvmStatic
        @Composable
        fun PulsanteCambia(modifica: Modifier, onClick: () -> Unit, acceso: Boolean) {
            // The test tag changes with focus so tests can tell the focused button apart. Padding
            // comes after clickable, so the padded area also takes taps.
            val modello = modifica
                .testTag(if (acceso) "pin-fuoco-cambia" else "pin-cambia")
                .anelloFuori(Tema.osd.pulsanteFuoco, 6, acceso)
                .clip(forma(6))
                .background(if (acceso) Colori.oro else Color(0x22FFFFFF), RectangleShape)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
                .padding(horizontal = 28.tv, vertical = 12.tv)
            Box(modello, contentAlignment = Alignment.TopStart) {
                // Touch screens use 18 instead of 24.
                T(
                    "Cambia profilo",
                    if (LocalTouch.current) 18 else 24,
                    if (acceso) Color.Black else Color.White,
                    600,
                )
            }
        }

        @JvmStatic
        @Composable
        fun PulsanteCuore(
            attivo: Boolean,
            focused: Boolean,
            modifier: Modifier,
            larger: Boolean,
        ) {
            // The increment grows padding and glyph together. Larger gives padding 26 by 13 and a
            // 34 glyph. Otherwise it gives 20 by 10 and 28.
            val incremento = if (larger) 6 else 0
            // The ring comes before the clip so the clip does not cut it off. The background can
            // be rectangular because the clip already rounds it.
            val modello = modifier
                .anelloFuori(Tema.osd.pulsanteFuoco, 10, focused)
                .clip(forma(10))
                .background(Color(0x99000000), RectangleShape)
                .border(2.46f.tv, Color(0x40FFFFFF), forma(10))
                .semantics { selected = attivo }
                .padding(horizontal = (incremento + 20).tv, vertical = (incremento / 2 + 10).tv)
            Box(modello, contentAlignment = Alignment.Center) {
                Icona(
                    glifo = "\uf004",
                    size = incremento + 28,
                    color = if (attivo) Color(0xFFE0245E) else Color.White,
                    solida = !attivo,
                )
            }
        }

        @JvmStatic
        @Composable
        fun PulsanteInLinea(testo: String, testTag: String, onClick: () -> Unit, focus: Boolean, wide: Boolean = false) {
            // The same corner radius of 40 is used for ring and clip so their outlines match.
            val modello = Modifier
                .testTag(if (focus) "$testTag-fuoco" else testTag)
                .anello(focus, 40)
                .clip(forma(40))
                .background(if (wide) Color.White else Color(0x40FFFFFF), RectangleShape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                )
                .padding(horizontal = 26.tv, vertical = 12.tv)
            Row(modello, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                T(
                    testo,
                    22,
                    if (wide) Color.Black else Color.White,
                    700,
                    maxLines = 1,
                )
            }
        }

    }
}
