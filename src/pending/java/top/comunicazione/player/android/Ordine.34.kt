package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Vod

@Composable
fun RigaScaricato(s: top.comunicazione.player.core.Scaricato, kidsMode: Boolean, fuoco: ScaricatiStato.Azione?, onApri: () -> Unit, onRiprova: () -> Unit, onCestino: () -> Unit) {
    val altezza = if (kidsMode) 140 else 150
    val focusato = fuoco == ScaricatiStato.Azione.RIGA
    // The tag becomes "scaricato-fuoco" whenever any action in the row has focus, but the white
    // border and lighter background only appear for RIGA. Clip comes before background and border
    // so both follow the rounded shape. Indication is null, so focus is shown only by these
    // colours.
    Row(
        Modifier.fillMaxWidth().height(altezza.tv).testTag(if (fuoco != null) "scaricato-fuoco" else "scaricato").semantics { contentDescription = s.nome }.clip(forma(12)).background(if (focusato) Color(0x33FFFFFF) else Color(0xFF1F1F1F)).let { if (focusato) it.border(3.tv, Color.White, forma(12)) else it }.clickable(onClick = onApri, interactionSource = remember { MutableInteractionSource() }, indication = null).padding(10.tv),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
    ) {
        // Copertina: 16:9 per gli episodi, 2:3 per il resto.
        val wP = ((altezza - 20) * (if (s.episodio != null) 16f / 9f else 2f / 3f)).toInt()
        // Cover width comes from the row height minus the 10 + 10 padding. At height 150 an
        // episode gets 130 × 16/9 = 231 and anything else gets 130 × 2/3 = 86. In kids mode (140)
        // these are 213 and 80.
        Box(
            Modifier.fillMaxHeight().width(wP.tv).clip(forma(8)).background(Color(0xFF2B2B2B)),
            contentAlignment = Alignment.TopStart,
        ) {
            Immagine(s.locandina, s.nome)
        }
        Column(Modifier.weight(1f).padding(horizontal = 18.tv), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            T(Vod.titoloAVideo(s), size = if (kidsMode) 20 else 26, weight = 700, modifier = Modifier.testTag("scaricato-titolo"), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The episode name is shown only for episodes, even if nomeEpisodio is set.
            if (s.episodio != null) s.nomeEpisodio?.let { T(it, size = if (kidsMode) 15 else 18, color = Color(0xFFB3B3B3), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            // A size of zero or less yields null, and every branch then leaves the size out.
            val info = s.dimensione.takeIf { it > 0 }?.let { Rw.testoSpazio(it) }
            when (s.stato) {
                "in_corso" -> {
                    val pct = s.percentuale
                    Row(Modifier.padding(top = 10.tv), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Box(Modifier.weight(1f).height(6.tv).clip(forma(3)).background(Color(0x55FFFFFF)).testTag("scaricato-barra"), contentAlignment = Alignment.TopStart) {
                            // The fill is pct / 100 of the track, so 45 fills 0.45 of it. A null
                            // percentage leaves the track empty.
                            Box(Modifier.fillMaxWidth((pct ?: 0) / 100f).fillMaxHeight().background(Color(0xFFE50914)))
                        }
                        // With no percentage, the label falls back to Vod.testoAvanzamento instead
                        // of "N%".
                        T(pct?.let { "$it%" } ?: Vod.testoAvanzamento(s), size = if (kidsMode) 15 else 18, color = Color.White, weight = 600, modifier = Modifier.padding(start = 12.tv).testTag("scaricato-percentuale"))
                    }
                    info?.let { T(it, size = if (kidsMode) 14 else 17, color = Color(0xFF8C8C8C), modifier = Modifier.padding(top = 4.tv).testTag("scaricato-dimensione")) }
                    Vod.testoStato(s)?.let { T(it, size = if (kidsMode) 14 else 17, color = Color(0xFFE5A50A), modifier = Modifier.padding(top = 4.tv).testTag("scaricato-motivo"), maxLines = 2, overflow = TextOverflow.Ellipsis) }
                }
                "interrotto", "in_attesa", "in_attesa_connessione", "in_pausa" -> {
                    val interrotto = s.stato == "interrotto"
                    // Null parts are dropped before joining. If both are null, the line is an
                    // empty string.
                    val riga = listOfNotNull(Vod.testoStato(s), info).joinToString(" · ")
                    T(riga, size = if (kidsMode) 15 else 18, color = if (interrotto) Color(0xFFE50914) else Color(0xFFB3B3B3), weight = if (interrotto) 600 else 400, modifier = Modifier.padding(top = 8.tv).testTag("scaricato-stato"), maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Marcatore invisibile con stato e motivo, per i test.
                    Box(Modifier.size(0.tv).testTag("scaricato-stato-${s.stato}${s.motivo?.let { "-$it" } ?: ""}"))
                }
                else -> T(info ?: "", size = if (kidsMode) 15 else 18, color = Color(0xFFB3B3B3), modifier = Modifier.padding(top = 8.tv).testTag("scaricato-dimensione"))
            }
        }
        // Azioni per stato: RIPROVA negli arresti, CESTINO sempre.
        if (s.stato == "interrotto" || s.stato == "in_pausa") {
            // Retry appears only for "interrotto" and "in_pausa", not for the waiting states.
            val ok = fuoco == ScaricatiStato.Azione.RIPROVA
            Row(Modifier.height((if (kidsMode) 44 else 52).tvAlto).clip(forma(26)).background(if (ok) Color.White else Color(0xFF2B2B2B)).testTag(if (ok) "scaricato-riprova-fuoco" else "scaricato-riprova").clickable(onClick = onRiprova, interactionSource = remember { MutableInteractionSource() }, indication = null).padding(horizontal = 18.tv), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icona("\uf01e", size = if (kidsMode) 16 else 20, color = if (ok) Color.Black else Color.White)
                T("Riprova", size = if (kidsMode) 16 else 20, color = if (ok) Color.Black else Color.White, weight = 700, modifier = Modifier.padding(start = 10.tv))
            }
        }
        // The bin button is shown in every state.
        val cestinoSa = fuoco == ScaricatiStato.Azione.CESTINO
        Box(Modifier.padding(start = 12.tv).size((if (kidsMode) 44 else 56).tvAlto).clip(CircleShape).background(if (cestinoSa) Color.White else Color(0xFF2B2B2B)).testTag(if (cestinoSa) "scaricato-cestino-fuoco" else "scaricato-cestino").clickable(onClick = onCestino, interactionSource = remember { MutableInteractionSource() }, indication = null), contentAlignment = Alignment.Center) {
            Icona("\uf1f8", size = if (kidsMode) 18 else 22, color = if (cestinoSa) Color.Black else Color.White)
        }
    }
}
