/*
 * Draws one live-channel tile in a home row. It shows programme artwork, or the channel icon when
 * there is none, under a darkening gradient with pills, the channel name, a title, a time line and
 * a progress bar. invoke runs once per lazy-list index. Focus styling appears only without touch
 * input, and a tap sends the index to the handler in suTapOra. secondiUtc turns the programme's
 * end string into epoch seconds for the "fino alle" line.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import com.lelegiptv.leleg_iptv.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Xui

class RigaDirettaItem(
    private val items: List<Diretta.Scelta>,
    private val touch: Boolean,
    private val stato: HomeStato,
    private val rowIndex: Int,
    private val larga: Int,
    private val alta: Int,
    private val suTapOra: MutableState<(Int) -> Unit>,
    private val app: Applicazione,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val scelta = items[index]
        // The && stops early, so ColonnaAttiva is never built or asked in touch mode.
        val sel = !touch && ColonnaAttiva(stato, rowIndex, index)()
        val can = scelta.voce
        val prog = can.prog
        contaMisure("tessera:${scelta.variante.id}")
        Box(
            Modifier.width(larga.tv).height(alta.tv)
                .zoomFuoco(1.06f, sel)
                .testTag(if (sel) "home-fuoco-titolo" else "home-titolo")
                .semantics { RigaDirettaSemantica(0, scelta)(this) }
                .anello(sel, 10).clip(forma(10)).background(Color(0xFF1F2430), RectangleShape)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { suTapOra.value(index) },
            contentAlignment = Alignment.TopStart,
        ) {
            // Without programme artwork, the channel icon goes in a centered box half as wide and
            // 0.42 as tall as the tile. For example, 300 by 200 gives 150 by 84, lifted by the 30
            // of bottom padding.
            if (prog?.img != null) Immagine(prog.img, prog.titolo, R.drawable.noimagefound)
            else Box(
                Modifier.align(Alignment.Center).padding(bottom = 30.tv).size((larga * 0.50f).toInt().tv, (alta * 0.42f).toInt().tv).testTag("diretta-picon"),
                contentAlignment = Alignment.TopStart,
            ) {
                Immagine(can.icona, can.nome, R.drawable.noimagefound, cover = true)
            }
            // When Xui.etichetta yields an extra label, the transparent part ends at 0.20 instead
            // of 0.45. The dark part then covers more of the tile, under the extra text line.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        (if (Xui.etichetta(can) != null) 0.20f else 0.45f) to Color.Transparent,
                        1f to Color(0xE6000000),
                    ),
                ),
            )
            // The red pill is always shown. The yellow pill is added, 8 apart, only for events.
            Row(Modifier.padding(10.tv).testTag("diretta-pillole-${scelta.variante.id}"), verticalAlignment = Alignment.CenterVertically) {
                EtichettaRossa()
                if (can.evento) {
                    Spacer(Modifier.width(8.tv))
                    EtichettaGialla()
                }
            }
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(horizontal = 12.tv, vertical = 10.tv)) {
                NomeScorrevole(can.nome, 15, sel, Modifier.fillMaxWidth().testTag("diretta-canale-${scelta.variante.id}"), Color(0xFFE5E5E5), 800)
                Xui.etichetta(can)?.let { T(it, 15, Colori.oro, 700, Modifier.fillMaxWidth().testTag("diretta-comp-${scelta.variante.id}"), max = 1, overflow = TextOverflow.Ellipsis) }
                T(prog?.titolo ?: can.nome, 22, peso = 700, modifier = Modifier.fillMaxWidth().testTag("diretta-titolo-${scelta.variante.id}"), max = 1, overflow = TextOverflow.Ellipsis)
                // A kickoff text from Xui.calcioDInizio comes first. Otherwise the end time is
                // formatted with the app's time format. "senza guida" is shown when there is no
                // programme, no end, or an end that cannot be parsed.
                Xui.calcioDInizio(can, app.archivio.formatoOra())?.let { T(it, 16, Color(0xFFDDDDDD), modifier = Modifier.testTag("diretta-calcio-${scelta.variante.id}"), max = 1) }
                    ?: T(prog?.fine?.let { s -> secondiUtc(s)?.let { "fino alle {ora}".replace("{ora}", Orologio.ora(it, app.archivio.formatoOra())) } ?: "senza guida" } ?: "senza guida", 16, Color(0xFFDDDDDD), max = 1)
            }
            // Progress of the current programme between its start and end
            val now = System.currentTimeMillis() / 1000; val glo = Xui.secondi(prog?.inizio); val ghi = Xui.secondi(prog?.fine)
            // The bar appears only when both bounds are known and the end is after the start,
            // which also keeps the divisor above zero. For start 1000, end 4600 and now 2800, the
            // fraction is 1800/3600 = 0.5, so half the bar fills. Before the start the value is
            // clamped to 0, and after the end to 1.
            if (glo != null && ghi != null && ghi > glo) { val pp = ((now - glo).toFloat() / (ghi - glo).toFloat()).coerceIn(0f, 1f); Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(5.tv).background(Color(0x55FFFFFF), RectangleShape)) { Box(Modifier.fillMaxWidth(pp).fillMaxHeight().background(Color(0xFFE50914), RectangleShape)) } }
        }
    }
}

// Parses a UTC timestamp like 2000-01-01T00:00:00Z into epoch seconds, null when it cannot be parsed
private fun secondiUtc(s: String): Long? = try {
    val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    // The quoted Z is matched as literal text, not read as a zone. So UTC must be set here, or the
    // device's own zone would be applied.
    format.timeZone = TimeZone.getTimeZone("UTC")
    val date: Date? = format.parse(s)
    // Milliseconds are divided by 1000 with integer division, which drops any fraction of a
    // second.
    date?.let { it.time / 1000 }
} catch (e: Exception) {
    // Any parse failure ends here as null, and the caller then shows "senza guida".
    null
}
