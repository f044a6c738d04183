/*
 * Draws the full "view all" screen as a composable: a full-size box holds the page, and the choice
 * dialog is stacked on top of it. On touch devices the header and grid are wrapped in ConCapsula,
 * with no side column. Otherwise a row puts MenuLaterale beside the same header, grid and genre
 * background. The shared VisualizzaTuttoStato drives the step indicator, menu focus and which
 * dialog is open. The dialog callbacks write the chosen pillola or ordine back into that state and
 * then close the dialog.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.PilloleGenere
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.VisualizzaTuttoStato

internal class PaginaVisualizzaTutto9(
    private val touch: Boolean,
    private val stato: VisualizzaTuttoStato,
    private val app: Applicazione,
    private val r: VisualizzaTutto.Richiesta,
    private val profilo: Profilo,
    private val sfondoOp: String?,
    private val testata: @Composable () -> Unit,
    private val griglia: @Composable (Modifier) -> Unit,
    private val voce: MutableState<HomeStato.Voce?>,
    private val pillole: MutableState<List<PilloleGenere.Pillola>>,
) {
    @Composable
    public operator fun invoke() {
        // A Box draws its children in order, so the dialog emitted after the page content is drawn
        // above it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Moderno.fondo, RectangleShape)
                .testTag("tutto"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The step indicator is drawn only on non-touch devices.
            if (!touch) SegnoPassi(stato.passi)
            if (touch) {
                // Telefono: niente colonna laterale.
                ConCapsula(
                    app,
                    voceScelta(r.scheda),
                    profilo.avatar,
                    profilo.nome,
                    { destinazione -> vaiVoce(app, destinazione, "tutto") },
                ) {
                    Box(Modifier.fillMaxSize()) {
                        SfondoGenere(sfondoOp)
                        Column(Modifier.fillMaxSize()) {
                            testata()
                            // weight(1f) lets the header take its natural height and gives the
                            // grid all the remaining height of the column.
                            griglia(Modifier.fillMaxWidth().weight(1f))
                        }
                    }
                }
            } else {
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    val scelta = voceScelta(r.scheda)
                    // The menu gets a focused entry only while the state's zone is MENU; in every
                    // other zone it gets null, so the following argument passes false.
                    val voceFuoco = if (stato.zona == VisualizzaTuttoStato.Zona.MENU) voce.value else null
                    MenuLaterale(
                        app,
                        MenuLaterale.vociPer(app),
                        scelta,
                        voceFuoco,
                        voceFuoco != null,
                        profilo.avatar,
                        profilo.nome,
                        false,
                    ) { destinazione -> vaiVoce(app, destinazione, "tutto") }
                    // The content box takes the width that is left beside the side menu.
                    Box(Modifier.fillMaxHeight().weight(1f), contentAlignment = Alignment.TopStart) {
                        SfondoGenere(sfondoOp)
                        Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
                            testata()
                            griglia(Modifier.fillMaxWidth().weight(1f))
                        }
                    }
                }
            }
            // Dialogo di scelta genere o ordine, sopra la pagina.
            when (stato.modale) {
                VisualizzaTuttoStato.Modale.GENERE -> {
                    // On touch devices the dialog gets no focused index, so only the remote or
                    // keyboard path shows a highlighted row.
                    val fuoco = if (touch) null else stato.modaleFuoco
                    // Labels and subtitles are both mapped from pillole.value, so they stay the
                    // same length and order. A count of 1 gives "1 titolo", 5 gives "5 titoli",
                    // and a null count gives an empty subtitle. Picking row i stores i itself as
                    // the pillola.
                    ModaleScelta(
                        voci = pillole.value.map { it.nome },
                        inUso = stato.pillola,
                        fuoco = fuoco,
                        tag = "modale-genere",
                        chiudi = { stato.chiudiModale() },
                        suVoce = { i ->
                            stato.pillola = i
                            stato.chiudiModale()
                        },
                        sottotitoli = pillole.value.map { p -> p.n?.let { if (it == 1) "1 titolo" else "{n} titoli".replace("{n}", it.toString()) } ?: "" },
                        intestazioni = stato.intestazioni,
                    )
                }
                VisualizzaTuttoStato.Modale.ORDINE -> {
                    val fuoco = if (touch) null else stato.modaleFuoco
                    // The current order is shown by its position in stato.ordini; indexOf returns
                    // -1 when it is absent. A pick maps the index back to the list element before
                    // the dialog closes.
                    ModaleScelta(
                        voci = stato.ordini.map { nomeOrdine(it) },
                        inUso = stato.ordini.indexOf(stato.ordine),
                        fuoco = fuoco,
                        tag = "modale-ordine",
                        chiudi = { stato.chiudiModale() },
                        suVoce = { i ->
                            stato.ordine = stato.ordini[i]
                            stato.chiudiModale()
                        },
                    )
                }
                // When no dialog is open, nothing is drawn over the page.
                null -> Unit
            }
        }
    }
}
