package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.TastieraStato

@Composable
fun TastieraNostra(t: TastieraStato, attiva: Boolean, larghezza: Int = 520, suTasto: (Int, Int) -> Unit) {
    Column(
        Modifier.width(larghezza.tv).testTag("home-tastiera"),
        verticalArrangement = Arrangement.spacedBy(8.tv),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.tv),
            verticalAlignment = Alignment.Top,
        ) {
            t.comandi.forEachIndexed { colonna, comando ->
                val acceso = attiva && t.riga == 0 && t.colonna == colonna
                val etichetta = when (comando) {
                    "maiusc" -> "Maiusc"
                    "svuota" -> "Svuota"
                    "cancella" -> "Cancella"
                    "simboli" -> if (t.simboli) "Lettere" else "Simboli"
                    "spazio" -> "Spazio"
                    else -> "Voce"
                }
                // && binds tighter than ||, so this reads as (maiusc and shift on) or (simboli and
                // symbols on).
                val evidenziaTasto = comando == "maiusc" && t.maiuscole || comando == "simboli" && t.simboli
                Box(
                    Modifier
                        .weight(1f)
                        .height(60.tv)
                        .testTag(if (acceso) "tasto-fuoco-$comando" else "tasto-$comando")
                        .clip(forma(8))
                        .background(if (acceso) Color.White else Color(0xFF2B2B2B))
                        .then(if (evidenziaTasto && !acceso) Modifier.border(3.tv, Colori.oro, forma(8)) else Modifier)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                            suTasto(colonna, 1)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Marcatore invisibile che segnala ai test un tasto attivo
                    if (evidenziaTasto) {
                        // The marker stays present even while focused, so tests see the toggle
                        // state whatever the focus.
                        Box(Modifier.size(0.dp).testTag("tasto-acceso-$comando"))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (comando == "voce") {
                            Icona("\uf130", 20, if (acceso) Color.Black else Color.White, Modifier.padding(end = 8.tv))
                        }
                        T(etichetta, 20, if (acceso) Color.Black else Color.White, 700, maxLines = 1)
                    }
                }
            }
        }

        val cifre = t.modo == TastieraStato.Modo.CIFRE
        t.righe.forEachIndexed { rigaVisiva, caratteri ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.tv), verticalAlignment = Alignment.Top) {
                caratteri.forEachIndexed { colonna, carattere ->
                    val acceso = attiva && t.riga == rigaVisiva + 1 && t.colonna == colonna
                    val lettera = when {
                        // Lowercase is shown only in ACCESSO mode with shift off. Every other mode
                        // shows uppercase.
                        t.modo == TastieraStato.Modo.ACCESSO && !t.maiuscole -> carattere.toString()
                        else -> carattere.uppercase()
                    }
                    Box(
                        Modifier
                            .weight(1f)
                            .height(if (cifre) 84.tv else 72.tv)
                            .testTag(if (acceso) "tasto-fuoco-$carattere" else "tasto-$carattere")
                            .clip(forma(8))
                            .background(if (acceso) Color.White else Color(0xFF2B2B2B))
                            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                                suTasto(colonna, rigaVisiva + 1)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        T(lettera, if (cifre) 34 else 28, if (acceso) Color.Black else Color.White, 700)
                    }
                }
                // Digit rows shorter than three keys are padded with empty weighted slots, so keys
                // keep the width of a full row. For example, a one-key row gets two spacers and
                // its key takes one third. Rows of three or more get none.
                if (cifre) repeat(3 - caratteri.length) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
