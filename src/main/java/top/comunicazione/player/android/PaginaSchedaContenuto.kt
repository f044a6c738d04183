/*
 * Draws a film's detail page with Jetpack Compose: a header, labelled info rows, a row of action
 * buttons, the plot, a poster with an optional 4K badge and a star rating, and an optional cast
 * strip. Values are read from the `info` map and fall back to the fields of `t`. The screen's
 * state objects are passed in from outside and read on every recomposition, so a change to any of
 * them redraws the page. Each button hands its click to `giocaFilm`, along with the shared state
 * it may change.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.res.painterResource

import com.lelegiptv.leleg_iptv.R

import kotlin.math.abs
import kotlin.math.floor

import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RigaTasti
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Tmdb
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

// Converts a raw info value to text; whole numbers are shown without a decimal part.
private fun comeTesto(valore: Any?): String? = when (valore) {
    null -> null
    is String -> valore
    is Int, is Long -> valore.toString()
    is Number -> {
        // Numbers that are not Int or Long, such as Double or Float, go through this branch.
        val d = valore.toDouble()
        // Whole values print without a fraction: 120.0 gives "120" and 7.5 stays "7.5". The 1E15
        // limit keeps the Long conversion exact, so larger values keep their Double text.
        if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
    }
    is Boolean -> valore.toString()
    else -> null
}

/**
 * Holds everything the page reads or updates. Calling the instance as a composable draws the page.
 */
class PaginaSchedaContenuto(
    private val scorrimento: ScrollState,
    private val vociMenuScheda: ArrayList<VoceMenu>,
    private val app: Applicazione,
    private val t: Titolo,
    private val menuTcScheda: MenuTelecomando,
    private val info: MutableState<Map<String, Any?>>,
    private val piu: Int,
    private val tipiPulsanti: List<Vod.Pulsante>,
    private val riga: RigaTasti,
    private val activity: MainActivity,
    private val preferito: MutableState<Boolean>,
    private val ripresa: Ripresa?,
    private val scegliVersione: MutableState<Boolean>,
    private val zonaEpisodi: MutableState<Boolean>,
    private val zonaCast: MutableState<Boolean>,
    private val cast: MutableState<List<Tmdb.Attore>>,
    private val touchScheda: Boolean,
    private val iCast: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.fillMaxSize().padding(horizontal = 60.tv, vertical = 0.dp).verticalScroll(scorrimento), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The list is cleared before it is filled, so repeated recompositions never add the
            // same entries twice. It must be filled before `Intestazione` receives it on the next
            // line.
            vociMenuScheda.clear()
            vociMenuScheda.addAll(menuSezione(app, Pagina.FILM))
            // The title prefers the `name` from `info` over `t.nome`.
            Intestazione(comeTesto(info.value["name"]) ?: t.nome, Orologio.adesso(app), vociMenuScheda, menuTcScheda.suPuntini, menuTcScheda,)
            Row(Modifier.fillMaxWidth().padding(top = 40.tv), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(0.65f), horizontalAlignment = Alignment.Start) {
                    // These rows keep the order shown here. A value of a type `comeTesto` does not
                    // handle, such as a list, becomes null and its row is skipped.
                    listOf("Genere:" to info.value["genre"], "Durata:" to info.value["duration"], "Uscita:" to info.value["releasedate"], "Regia:" to info.value["director"],).forEach { (k, v) ->
                        val s = comeTesto(v)
                        if (!s.isNullOrEmpty()) {
                            Row(Modifier.fillMaxWidth().padding(bottom = 30.tv), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                // The label takes weight 0.45 against the value's 1, about a third
                                // of the row. The value is cut to one line with an ellipsis.
                                T(k, piu + 35, peso = 600, modifier = Modifier.weight(0.45f))
                                T(s, piu + 35, Colori.scheda, modifier = Modifier.weight(1f), maxRighe = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                    }
                    // Each button kind gets its text and visual type. The list index is also
                    // passed into `giocaFilm`.
                    val buttons = tipiPulsanti.mapIndexed { idx, p ->
                        val testo = when (p) {
                            // If `versioneInUso` is null, the label ends at "Versione: " with
                            // nothing after it.
                            Vod.Pulsante.VERSIONE -> "Versione: ${t.versioneInUso?.let { Rw.nomeVersione(it) } ?: ""}"
                            Vod.Pulsante.PLAY -> "Play"
                            Vod.Pulsante.RIPRENDI -> "Riprendi"
                            Vod.Pulsante.RICOMINCIA -> "Ricomincia"
                            Vod.Pulsante.TRAILER -> "Trailer"
                            // The favourite button has no text. It uses the heart type, and
                            // `preferito.value` is passed in for it.
                            Vod.Pulsante.CUORE -> ""
                        }
                        val tipo = when (p) {
                            Vod.Pulsante.VERSIONE -> TastoScheda.Tipo.STAGIONE
                            Vod.Pulsante.CUORE -> TastoScheda.Tipo.CUORE
                            else -> TastoScheda.Tipo.TESTO
                        }
                        // The lambda is rebuilt only when `app`, `p`, `idx`, `t`, `activity` or
                        // `ripresa` changes. The other values it captures, such as `riga`, come
                        // from the composition that built it.
                        val azione = remember(app, p, idx, t, activity, ripresa) {
                            { riga.indice = idx; Ordine.paginaSchedaEsegui(app, t, ripresa, activity, scegliVersione, info, preferito, p) }
                        }
                        TastoScheda(testo, tipo, preferito.value, p == Vod.Pulsante.VERSIONE, null, azione)
                    }
                    // While focus is in the episodes area, the cast strip or the dots menu, -1 is
                    // passed instead of `riga.indice`.
                    RigaTastiScheda(buttons, if (zonaEpisodi.value || zonaCast.value || menuTcScheda.suPuntini) -1 else riga.indice)
                    // The text falls back from the plot to the description, then to a fixed
                    // placeholder.
                    T(Xui.stringa(info.value["plot"]) ?: Xui.stringa(info.value["description"]) ?: "Nessuna descrizione", piu + 35, Colori.scheda, modifier = Modifier.padding(top = 30.tv), moltRiga = 1.35f)
                }
                // Together with the 0.65 weight on the left column, this gives the poster column
                // about a third of the row.
                Box(Modifier.weight(0.35000002f), contentAlignment = Alignment.TopEnd) {
                    Column(Modifier.width(300.tv), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.fillMaxWidth().height(400.tv).clip(forma(5)).background(Color.Transparent), contentAlignment = Alignment.TopStart) {
                            // The poster prefers `movie_image` over `t.locandina`. The drawable is
                            // passed as a third argument.
                            Immagine(Xui.stringa(info.value["movie_image"]) ?: t.locandina, t.nome, R.drawable.noimagefound)
                            val text = Xui.stringa(info.value["name"]) ?: t.nome
                            // The word-boundary match marks "Film 4K" or "Film uhd" but not
                            // "4Kids".
                            val etichetta = if (Regex("\\b(4K|UHD|2160p)\\b", RegexOption.IGNORE_CASE).containsMatchIn(text ?: "")) "4K" else ""
                            if (etichetta.isNotEmpty()) Ordine.Etichetta4K(Modifier.align(Alignment.TopEnd).padding(8.tv))
                        }
                        val rating = Xui.stringa(info.value["rating"]) ?: t.voto
                        // A rating that is missing or not numeric becomes 0.0, so no stars are
                        // shown.
                        val num = rating?.toDoubleOrNull() ?: 0.0
                        // The value is floored and clamped to 0..5. For example, "3.6" gives 3
                        // stars, "7.8" gives 5 and "-2" gives 0.
                        val stars = minOf(floor(num).toInt(), 5).coerceAtLeast(0)
                        if (stars > 0) {
                            Row(Modifier.padding(top = 10.tv), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                repeat(stars) {
                                    Image(painterResource(R.drawable.start_icon), null, Modifier.size(33.tv).padding(end = 4.tv))
                                }
                            }
                        }
                    }
                }
            }
            // The cast strip is drawn only when the cast list has entries.
            if (cast.value.isNotEmpty()) Box(Modifier.fillMaxWidth().padding(top = 50.tv, bottom = 50.tv), contentAlignment = Alignment.TopStart) {
                // The cast index is passed only in focus mode while the cast zone is active. In
                // touch mode, or when focus is elsewhere, -1 is passed.
                FilaCast(cast.value, if (touchScheda) -1 else if (zonaCast.value) iCast.intValue else -1)
            }
        }
    }
}
