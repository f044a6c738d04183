/*
 * Builds the vertical Settings screens in Compose: the main settings screen, the category table,
 * and the shared row, arrow and page scaffold they are made from. ImpostazioniVerticali reads
 * st.pila to choose between the section list and an open subpage, and its back handler pops that
 * stack down to st.fondo before handing back to app.navigazione. PaginaVerticale supplies every
 * screen's header and body column, and RigaVerticale and FrecciaVerticale are the tappable pieces
 * placed inside it. Sizes pass through v and then getTv or getTvAlto before becoming Dp.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.round
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.altoAMano

// Schermate Impostazioni verticali: Impostazioni principale e Categorie, con
// riga, freccia, divisore e pagina verticali.

// Grigio secondario e linea di separazione delle tabelle verticali.
val GRIGIO_V = Color(0xFFB3B3B3)
val LINEA_V = Color(0x1FFFFFFF)

// Riconverte una misura scalata in misura grezza.
@Composable
fun v(valore: Int): Int {
    // The current scale divides the value, and round then snaps it to a whole unit; with a scale
    // of 1.5, v(13) gives round(8.67) = 9.
    val s = LocalScala.current.toFloat()
    return round(valore / s).toInt()
}

// Le misure grezze di [v] riportate in Dp, sulla larghezza ([tv]) o sull'altezza del testo ([tvAlto]).
@Composable
private fun getTv(valore: Int): Dp = valore.tv
@Composable
private fun getTvAlto(valore: Int): Dp = valore.tvAlto

// Tabella categorie verticale: un tocco spegne o riaccende la categoria, le
// frecce la spostano.
@Composable
fun CategorieVerticali(
    titolo: String,
    nomiSezioni: List<String>,
    sezione: Int,
    caricando: Boolean,
    conto: String,
    righe: List<Categorie.Riga>,
    indietro: () -> Unit,
    apriSezione: (Int) -> Unit,
    commuta: (Categorie.Riga) -> Unit,
    sposta: (Categorie.Riga, Boolean) -> Unit,
    xxx: Boolean?,
    commutaXxx: () -> Unit,
) {
    // The category table only renders state: toggling, moving and switching sections all go
    // through the caller's callbacks, so the rows change only when the caller supplies new righe.
    TelaModerno(true) {
        // Scrolling is turned off here because the LazyColumn below takes the remaining height
        // with weight, and Compose does not allow a LazyColumn nested inside a verticalScroll
        // column, since it would be measured with unbounded height.
        PaginaVerticale(titolo, "categorie-verticale", indietro, false) {
            // Section rows use a tick instead of an arrow, and only the row whose index equals
            // sezione shows it as active.
            nomiSezioni.forEachIndexed { indice, nome ->
                RigaVerticale(nome, "sezione-verticale-$indice", null, freccia = false, spunta = indice == sezione) {
                    apriSezione(indice)
                }
            }
            // A null xxx hides the row entirely, while true or false shows it with the tick on or
            // off.
            if (xxx != null) {
                RigaVerticale("XXX", "categorie-xxx", null, freccia = false, spunta = xxx, azione = commutaXxx)
            }
            T("Seleziona una categoria per spegnerla o riaccenderla; con le frecce la sposti", v(13), GRIGIO_V,
                modifier = Modifier.padding(vertical = getTv(v(8))))
            // The count text is left out while loading, rather than showing a value that may be
            // stale.
            if (!caricando) {
                T(conto, v(13), GRIGIO_V)
            }
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                itemsIndexed(righe) { index, r ->
                    // Posizione tra le sole categorie accese; le spente non hanno numero.
                    val pos = if (!r.off) righe.subList(0, index).count { !it.off } + 1 else null
                    Column(
                        modifier = Modifier.fillMaxWidth().testTag("categoria-verticale-${r.cat.id}"),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = remember(commuta, r) { { commuta(r) } },
                                )
                                .padding(vertical = getTv(v(10))),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            T(pos?.toString() ?: "—", v(15),
                                if (r.off) GRIGIO_V else Colori.oro, peso = 700,
                                modifier = Modifier.width(getTv(v(36))))
                            T(r.cat.nome, v(15), if (r.off) GRIGIO_V else Color.White,
                                modifier = Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                            // Rows that are off show a label instead of arrows, so only lit
                            // categories can be moved.
                            if (r.off) {
                                T("spenta", v(13), GRIGIO_V,
                                    modifier = Modifier.padding(start = getTv(v(8))))
                            } else {
                                // The arrows are always drawn, and when the move is not allowed
                                // the arrow is disabled rather than hidden, so the row layout
                                // stays stable.
                                val puoSu = Categorie.puoSalire(righe, r.cat)
                                FrecciaVerticale("▲", puoSu, "freccia-su-${r.cat.id}",
                                    remember(sposta, r) { { sposta(r, true) } })
                                val puoGiu = Categorie.puoScendere(righe, r.cat)
                                FrecciaVerticale("▼", puoGiu, "freccia-giu-${r.cat.id}",
                                    remember(sposta, r) { { sposta(r, false) } })
                            }
                        }
                        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(LINEA_V))
                    }
                }
            }
        }
    }
}

// Freccia circolare verticale con stato disabilitato.
@Composable
fun FrecciaVerticale(label: String, enabled: Boolean, testTag: String, onClick: () -> Unit) {
    // Padding comes before size, so the gap stays outside the circle; clip comes before
    // background, so the fill is round.
    Box(
        modifier = Modifier.padding(start = getTv(v(6))).size(getTvAlto(v(44)))
            .testTag(testTag).clip(CircleShape).background(Color(0x22FFFFFF))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = { onClick() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        T(label, v(13), if (enabled) Color.White else Color(0x55FFFFFF))
    }
}

// Padre delle viste Impostazioni verticali: indietro risale la pila delle
// sottopagine fino al fondo, poi lascia le impostazioni.
@Composable
fun ImpostazioniVerticali(app: Applicazione, chat: List<SezioneImp>, st: ImpostazioniVerticaliStato, imps: List<SezioneImp>) {
    TelaModerno(true) {
        // With fondo 1 and two pages on the stack, one press pops back to a single page; the next
        // press leaves settings. A stack at or below fondo always leaves.
        fun indietro() {
            if (st.pila.size > st.fondo) st.pila = st.pila.dropLast(1)
            else app.navigazione.indietro()
        }
        // Una sotto-pagina aperta (una sezione, anche fra [imps], o un'opzione con la sua pagina)
        // la disegna PaginaProfiloVNomeLambda; la pila vuota mostra l'elenco delle sezioni.
        if (st.pila.isNotEmpty()) PaginaProfiloVNomeLambda(st, ArrayList(chat), imps, app)()
        else PaginaVerticale("Impostazioni", "impostazioni-verticale", ::indietro) {
            // This is a different PaginaVerticale overload, taking the section list, app and
            // state, not a recursive call of the scaffold.
            PaginaVerticale(ArrayList(chat), app, st)
        }
    }
}


// Scaffold di una pagina verticale: intestazione con tasto indietro e titolo,
// contenuto in scroll se richiesto.
@Composable
fun PaginaVerticale(
    titolo: String,
    tag: String,
    indietro: () -> Unit,
    scroll: Boolean = true,
    corpo: @Composable ColumnScope.() -> Unit,
) {
    // The whole page is pushed down by the top inset that altoAMano returns, so the header starts
    // below it.
    val topPad = altoAMano()
    Column(
        modifier = Modifier.fillMaxSize().background(Moderno.fondo).testTag(tag).padding(top = topPad),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header's start padding comes from the back button's own margin, and its minimum
        // height keeps it from collapsing when the title is short.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = TastoIndietroTelefono.margine(), end = getTv(v(16)),
                    top = getTv(v(8)), bottom = getTv(v(8)))
                .heightIn(min = getTvAlto(v(56))),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TastoIndietroTelefono(tag = "verticale-indietro", onClick = indietro)
            TitoloUnaRiga(titolo, v(22), Color.White, margine = Modifier.padding(start = v(12).tv), tag = "verticale-titolo")
        }
        // With scroll on, the body scrolls with the state from ricordaScorrimento and gets extra
        // bottom padding; with scroll off, corpo must handle its own overflow, as the category
        // table does with its weighted LazyColumn.
        if (scroll) {
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f).verticalScroll(ricordaScorrimento())
                    .padding(start = getTv(v(16)), end = getTv(v(16)), bottom = getTv(v(40))),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { corpo() }
        } else {
            Column(
                modifier = Modifier.fillMaxWidth().weight(1f)
                    .padding(start = getTv(v(16)), end = getTv(v(16))),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { corpo() }
        }
    }
}

// Riga verticale essenziale con testo, spunta opzionale e freccia di
// navigazione. Il tocco resta attivo anche quando non mostra la freccia.
@Composable
fun RigaVerticale(
    titolo: String,
    tag: String,
    stato: String?,
    valore: String? = null,
    freccia: Boolean = true,
    colore: Color = Color.White,
    spunta: Boolean? = null,
    valoreVoce: String? = null,
    azione: () -> Unit,
) {
    val spuntaAttiva = spunta
    // A blank status is treated as absent, so no empty secondary line is drawn.
    val stato2 = if (stato.isNullOrBlank()) null else stato
    Column(
        modifier = Modifier.fillMaxWidth().testTag(tag)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { azione() },
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When spunta is null, no leading column is drawn. When it is false, an empty box of the
        // same width keeps the titles aligned with ticked rows.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = getTv(v(12))),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (spuntaAttiva != null) {
                Box(
                    modifier = Modifier.width(getTv(v(32))),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (spuntaAttiva) {
                        Icona("\uF00C", v(15), colore,
                            modifier = Modifier.testTag("spunta-$tag"))
                    }
                }
            }
            Column(
                modifier = Modifier.weight(1f).padding(vertical = getTv(v(4))),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val etichetta = @Composable {
                    // A ticked row also gets a heavier title weight, 600 instead of 400.
                    T(titolo, v(16), colore, peso = if (spuntaAttiva == true) 600 else 400,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // When valoreVoce is given, the title and value are laid out together by
                // RigaEtichettaValore; otherwise the title stands alone.
                if (valoreVoce != null) {
                    RigaEtichettaValore(
                        Modifier.fillMaxWidth(), getTv(v(16)), getTv(v(2)),
                        etichetta = etichetta,
                        valore = { T(valoreVoce, v(15), GRIGIO_V, maxLines = 3, overflow = TextOverflow.Ellipsis) },
                    )
                } else {
                    etichetta()
                }
                if (stato2 != null) {
                    T(stato2, v(13), GRIGIO_V,
                        modifier = Modifier.padding(top = getTv(v(2))),
                        maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
            }
            // The trailing value is kept to one line at the row's end, before the arrow if there
            // is one.
            if (valore != null) {
                T(valore, v(15), GRIGIO_V,
                    modifier = Modifier.padding(start = getTv(v(12))),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (freccia) {
                Icona("\uF054", v(13), GRIGIO_V,
                    modifier = Modifier.padding(start = getTv(v(12))))
            }
        }
        // The divider sits inside the clickable column, so it is part of the tap area, and it
        // stays 1dp thick regardless of scale.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(LINEA_V))
    }
}
