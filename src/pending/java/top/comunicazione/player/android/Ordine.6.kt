package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.core.Scaricato

/** Freccia di navigazione di una riga, con etichetta di accessibilita'. */
@Composable
fun FrecciaRiga(testo: String, attiva: Boolean, selezionata: Boolean, etichetta: String, onClick: () -> Unit) {
    val isTouch = LocalTouch.current
    val altezza = if (isTouch) 30 else 44
    val fs = if (isTouch) 16 else 22
    // The focus border is drawn only in the non-touch layout.
    Box(
        Modifier.padding(start = 10.tv).semantics { contentDescription = etichetta; selected = selezionata }.width((if (isTouch) 40 else 56).tv)
            .height(altezza.tv).clip(forma(8))
            .background(if (selezionata) Color(0x33E7A101) else Color(0x22FFFFFF))
            .bordoFuoco(selezionata && !isTouch, 4f.tv, Color(0xFFE7A101), forma(8))
            // Nessuna indicazione visiva del clic; disattivata se la freccia non e' attiva.
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, enabled = attiva, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // An inactive arrow stays dim even when it is selected.
        T(testo, fs, if (!attiva) Color(0x55FFFFFF) else if (selezionata) Colori.oro else Color.White)
    }
}

/** Freccia di download di un episodio, con l'icona o la percentuale dello scaricamento. */
@Composable
fun FrecciaScarica(scaricato: Scaricato?, fuoco: Boolean, dimensione: Int, modifier: Modifier, suTap: () -> Unit) {
    // Having no download and any unlisted state both show the down arrow.
    val simbolo = when (scaricato?.stato) {
        "in_corso" -> null                  // al suo posto la percentuale
        "finito" -> "\uf00c" // spunta
        "in_attesa", "in_attesa_connessione", "in_pausa" -> "\uf017" // orologio
        null -> "\uf019" // freccia giu'
        else -> "\uf019" // ogni altro stato: stessa freccia
    }
    Box(modifier.size(dimensione.tvAlto).clip(CircleShape).background(if (fuoco) Color.White else Color(0x99333333))
        .testTag(if (fuoco) "scheda-episodio-scarica-fuoco" else "scheda-episodio-scarica")
        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = suTap),
        Alignment.Center
    ) {
        val colore = if (fuoco) Color.Black else Color.White
        if (scaricato?.stato == "in_corso") {
            // A missing percentage shows as 0%. The text is 30% of the size, so a size of 40 gives
            // 12.
            T("${scaricato.percentuale ?: 0}%", fs = (dimensione * 0.3f).toInt(), colore = colore, peso = 700, maxLines = 1)
        } else {
            // simbolo is null only for "in_corso", which the branch above handles, so the empty
            // fallback is not reached here. The icon is 42% of the size, so 40 gives 16. The green
            // tick is used only without focus, when the background is dark.
            Icona(simbolo ?: "", fs = (dimensione * 0.42f).toInt(), colore = if (scaricato?.stato == "finito" && !fuoco) Color(0xFF46D369) else colore)
        }
        // Marcatore invisibile che espone lo stato dello scaricamento ai test.
        Box(Modifier.size(0.tv).testTag("scheda-episodio-scarica-stato-${scaricato?.stato ?: "nessuno"}"))
    }
}

/** Fumetto dorato sopra un elemento, con uno spazio in piu' riservato sotto. */
@Composable
fun FumettoSopra(testo: String, modifier: Modifier) {
    val coda = 12.tv
    Box(modifier.ombraForte().layout { misura, vincoli ->
        val p = misura.measure(vincoli)
        // The reported height adds the gap below the content while the content stays at the
        // top-left, so the reserved space stays empty; with content 40 px tall, the gap adds 12.tv
        // in pixels on top of that.
        layout(p.width, p.height + coda.roundToPx()) { p.placeRelative(0, 0) }
    }, contentAlignment = Alignment.TopStart) {
        Box(Modifier.clip(forma(10)).background(Colori.oro).padding(horizontal = 18.tv, vertical = 8.tv)) {
            T(testo, 24, Color.Black, 600, maxLines = 1)
        }
    }
}
