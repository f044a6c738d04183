package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.Tema

/** Pillola CERCA: compatta = sola icona in un cerchio, altrimenti icona + «Ricerca». */
@Composable
fun PillolaCerca(fuoco: Boolean, compatta: Boolean, suTap: () -> Unit) {
    if (compatta) {
        Box(
            modifier = Modifier
                .testTag(if (fuoco) "dash-fuoco-CERCA" else "dash-cerca")
                .padding(end = 18.tv)
                .size(64.tv)
                .clip(forma((32))) // compatta = un cerchio chiuso
                .background(Color(0x33000000), androidx.compose.ui.graphics.RectangleShape)
                .border(if (fuoco) 4.tv else 1.tv, if (fuoco) Colori.oro else Color(0x33FFFFFF), forma((32)))
                .clickable(remember { MutableInteractionSource() }, null, onClick = suTap)
                .semantics { },
            contentAlignment = Alignment.Center
        ) { Icona("\uf002", (26), if (fuoco) Colori.oro else Color.White) }
        // The compact circle replaces the Row entirely.
        return
    }
    // The padding comes after clickable, so the whole padded pill is tappable. The rectangular
    // background is cut to the rounded shape by the earlier clip.
    Row(
        modifier = Modifier
            .testTag(if (fuoco) "dash-fuoco-CERCA" else "dash-cerca")
            .padding(end = 18.tv)
            .clip(forma((40)))
            .background(Color(0x33000000), androidx.compose.ui.graphics.RectangleShape)
            .border(if (fuoco) 4.tv else 1.tv, if (fuoco) Colori.oro else Color(0x33FFFFFF), forma((40)))
            .clickable(remember { MutableInteractionSource() }, null, onClick = suTap)
            .padding(
                horizontal = 20.tv,
                vertical = 12.tv
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icona("\uf002", (24), if (fuoco) Colori.oro else Color.White)
        T("Ricerca", (22), Color.White, 700, Modifier.padding(start = 10.tv))
    }
}

/**
 * Pillola privacy: icona con la "A" sovrapposta se AUTOMATICA o barrata se DIRETTO,
 * seguita dal testo dello stato. Non compare se [ricordaPrivacyVisibile] dice di no.
 */
@Composable
fun PillolaPrivacy(
    pillola: StatoPillola,
    attiva: Boolean,
    visibile: Boolean,
    modifier: Modifier,
    ricordaAzione: () -> Unit,
    fuoco: Boolean,
    onTap: (() -> Unit)?,
    destra: Boolean,
    soglia: Int
) {
    // The empty lambda is remembered so the same instance reaches ricordaPrivacyVisibile on every
    // recomposition.
    val azione: () -> Unit = remember { {} }
    // Returns before any layout, so a hidden pill emits nothing and takes no space.
    if (!ricordaPrivacyVisibile(attiva, visibile, azione, destra, soglia)) return
    // Colours follow the enum's declaration order, not its names: ordinals 0 and 1 get oro, 2 gets
    // COLORE_OFF, and any further ordinal throws. Reordering StatoPillola changes the colours.
    val colore = when (pillola.ordinal) {
        0, 1 -> Colori.oro
        2 -> PillolaPrivacy.COLORE_OFF
        else -> throw NoWhenBranchMatchedException()
    }
    var sfondo = modifier
        .anelloFuori(Tema.osd.fuoco, 12, fuoco)
        .background(Color(0x99000000), forma((12)))
    // Tap handling is attached only when onTap is given. The null indication means no ripple, so
    // focus shows only through anelloFuori.
    if (onTap != null) {
        sfondo = sfondo.clickable(remember { MutableInteractionSource() }, null) { onTap() }
    }
    Row(
        modifier = sfondo
            .padding(
                horizontal = 16.tv,
                vertical = Tema.osd.pulsantePadding[0].tv
            )
            .testTag("pillola-privacy-${pillola.name.lowercase()}${if (fuoco) "-fuoco" else ""}"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The "A" or the red bar is stacked centred over the icon.
        Box(Modifier, contentAlignment = Alignment.Center) {
            Icona("\uf3ed", (26), colore)
            if (pillola == StatoPillola.AUTOMATICA) {
                T("A", (14), Color.Black, 800)
            }
            if (pillola == StatoPillola.DIRETTO) {
                Box(
                    modifier = Modifier
                        .width(33.tv)
                        .height(3.tv)
                        .graphicsLayer(rotationZ = 0f)
                        .background(Color(0xFFE50914), androidx.compose.ui.graphics.RectangleShape)
                )
            }
        }
        T(
            PillolaPrivacy.testo(pillola), (26), colore, 600,
            Modifier.padding(start = 12.tv)
        )
    }
}
