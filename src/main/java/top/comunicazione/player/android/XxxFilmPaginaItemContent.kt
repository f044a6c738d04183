/*
 * Builds the row content for two lazy lists, each as a composable that takes a row index and reads
 * its data from the lists given to the factory. A film row reads its id and name at that index of
 * elenco, which must be non-null once rows are drawn. It is highlighted when inElenco is true and
 * stato.voceFilm equals the index. A "guardalo su" row is highlighted only when inElenco is false
 * and fuoco holds its index. Both rows disable the click indication and set test tags that depend
 * on the highlight.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.Elenco
import top.comunicazione.player.core.GuardaloSu
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato
import java.util.ArrayList

/**
 * Contenuto di una voce della lista dei film: titolo ed eventuale
 * etichetta "Riprendi" se c'è una posizione salvata.
 */
fun xxxFilmVoce(
    elenco: Elenco?,
    inElenco: Boolean,
    stato: XxxStato,
    app: Applicazione,
    suTitolo: (Elenco, Int) -> Unit,
    touch: Boolean
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val elencoPieno = elenco!!
    val id = elencoPieno.ids[index].toString()
    val nome = elencoPieno.nomi[index] ?: ""
    val fuoco = inElenco && stato.voceFilm == index
    val riprendi = XxxRicerca.Cercati.daMs(app.memoria, id) > 0L
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(if (fuoco) "xxx-fuoco-voce" else "xxx-voce")
            .semantics { contentDescription = id }
            .clip(forma(10))
            .background(if (fuoco) Color.White else Color.Transparent, RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { suTitolo(elencoPieno, index) }
            )
            .padding(horizontal = 18.tv, vertical = (if (touch) 14 else 10).tv),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Focus inverts the row: black text on the white background set above, at weight 700
        // instead of 500.
        val colore = if (fuoco) Color.Black else Color.White
        val peso = if (fuoco) 700 else 500
        // Both branches give the title weight(1f), so it fills the remaining width and the badge
        // keeps its size; the non-touch branch also passes TextOverflow.Ellipsis.
        if (touch) {
            Tsp(nome, 16, colore, peso, Modifier.weight(1f))
        } else {
            T(nome, 26, colore, peso, Modifier.weight(1f), 1, TextOverflow.Ellipsis)
        }
        // riprendi is true only for a saved value strictly above 0, so a stored 0 shows no badge.
        if (riprendi) {
            Box(
                modifier = Modifier
                    .padding(start = 10.tv)
                    .clip(forma(6))
                    .background(Color(0xFFE50914), RectangleShape)
                    .padding(horizontal = 10.tv, vertical = 3.tv)
                    .testTag("xxx-riprendi")
            ) {
                T("Riprendi", 16, Color.White, 700, maiuscolo = true)
            }
        }
    }
}

/**
 * Contenuto di una voce della lista "guardalo su": intestazione del canale
 * (solo in modalità touch) e riga selezionabile con nome e categoria.
 */
fun guardaloSuVoce(
    voci: ArrayList<GuardaloSu.Voce>,
    inElenco: Boolean,
    fuoco: MutableIntState,
    touch: Boolean,
    chiudi: () -> Unit,
    suVoce: (GuardaloSu.Voce) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val voce = voci[index]
    val selezionata = !inElenco && index == fuoco.intValue
    Column {
        // Only touch mode shows a heading, and only above items flagged primaDelCanale; a null
        // canale prints as empty text, but its tag ends in "null".
        if (touch && voce.primaDelCanale) {
            val canale = voce.canale
            val inizio = 30.tv
            val fine = 24.tv
            // The first item gets a top padding of 2 and any later heading gets 12, so the list
            // does not open with a gap.
            val sopra = if (index == 0) 2.tv else 12.tv
            T(
                canale ?: "", 18, Colori.grigio, 700,
                Modifier
                    .padding(start = inizio, top = sopra, end = fine, bottom = 2.tv)
                    .testTag("guardalo-canale-" + canale),
                1
            )
        }
        // The outer padding is applied before the clip, so a margin of 12 stays outside the
        // 52-high row. The clip comes before the background, so the white fill takes the clipped
        // shape. A tap calls chiudi first and then suVoce.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.tv, vertical = 3.tv)
                .height(52.tv)
                .clip(forma(26))
                .background(if (selezionata) Color.White else Color.Transparent, RectangleShape)
                .testTag((if (selezionata) "guardalo-fuoco-" else "guardalo-voce-") + voce.variante.id)
                .semantics { contentDescription = voce.nome }
                .focusProperties { canFocus = true }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        chiudi()
                        suVoce(voce)
                    }
                )
                .padding(horizontal = 18.tv),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val nome = voce.nome
            val categoria = voce.categoria
            // For example, "Film" with category "Drama" gives "Film · Drama"; a null or blank
            // category leaves just the name.
            val testo = if (!categoria.isNullOrBlank()) nome + " · " + categoria else nome
            val inUso = voce.inUso
            // A selected row gets Color(0xFF111111) at weight 700. An in-use row that is not
            // selected gets Colori.oro at 700. Any other row gets white at 400.
            NomeScorrevole(
                testo, 22, selezionata,
                Modifier.weight(1f).testTag("guardalo-testo-" + voce.variante.id),
                if (selezionata) Color(0xFF111111) else if (inUso) Colori.oro else Color.White,
                if (!selezionata && !inUso) 400 else 700
            )
            // The mark shows only on the in-use item, dark when selected and oro otherwise,
            // matching the text colour.
            if (inUso) {
                Icona(
                    "\uf00c", 20,
                    if (selezionata) Color(0xFF111111) else Colori.oro,
                    Modifier.testTag("guardalo-in-uso-" + voce.variante.id)
                )
            }
        }
    }
}
