/*
 * Composables for a team page: RigaPaginaItem draws titled row i with a horizontal LazyRow filled
 * by PaginaSquadraRigheLazyRow, and CardRiga draws one card, taking its data from dirette,
 * registrazioni or prossime by row id. Both read the shared SquadraStato for focus, which is shown
 * only outside touch mode, and a card click writes the row and column back into it through
 * EsitoRigaAzione.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Vod

/**
 * Renders the card at position index of row i; the row data and every value the click handler
 * needs are passed in at construction.
 */
internal class CardRiga(
    private val stato: SquadraStato,
    private val i: Int,
    private val touch: Boolean,
    private val n: Int,
    private val riga: RigaPagina,
    private val larga: Int,
    private val alta: Int,
    private val righe: ArrayList<RigaPagina>,
    private val dirette: List<Diretta.Scelta>,
    private val app: Applicazione,
    private val registrazioni: List<Squadre.Registrazione>,
    private val formatoOra: String,
    private val squadra: Squadre.Squadra,
    private val prossime: List<Squadre.Partita>,
    private val scegliSu: MutableState<Diretta.Scelta?>,
    private val catLive: MutableState<Set<String>?>,
    private val ammessoLive: MutableState<((String) -> Boolean)?>,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // d is true only when this card has the focus outside touch mode; derivedStateOf
        // recomposes only when that answer changes.
        val d by remember(stato, i, index, touch, n) { derivedStateOf(FuocoRigaCalcolo(touch, stato, i, index)) }
        // Focused cards get the tag squadra-fuoco-<id>, e.g. squadra-fuoco-diretta; anello comes
        // before clip, so whatever it draws is not cut by the rounded clip.
        val modifier =
            Modifier
                .width(larga.tv)
                .height(alta.tv)
                .testTag((if (d) "squadra-fuoco-" else "squadra-") + riga.id)
                .anello(d, 10)
                .clip(forma(10))
                .background(Color(0xFF1F2430))
        val interazione = remember { MutableInteractionSource() }
        // The handler is rebuilt only when a key changes; scegliSu, catLive and ammessoLive are
        // not keys, so it keeps the holders it was built with.
        val clic =
            remember(stato, i, index, righe, dirette, app, registrazioni, formatoOra, squadra) {
                EsitoRigaAzione(
                    stato, i, index, righe, dirette, app, registrazioni,
                    scegliSu, catLive, ammessoLive, formatoOra, squadra,
                )
            }
        // A null indication means no ripple on click; the focus look comes only from d.
        val base = modifier.clickable(interazione, null, onClick = clic)
        // Any other row id draws nothing for this position.
        when (riga.id) {
            "diretta" -> {
                // getOrNull turns a position past the end of the list into an empty slot instead
                // of an exception.
                val scelta = dirette.getOrNull(index)
                if (scelta != null) {
                    // The channel text falls back from the entry's first channel to the variant's
                    // channel, then to the variant's name.
                    TesseraPartita(
                        base.semantics { contentDescription = scelta.voce.nome },
                        squadra,
                        scelta.voce.prog?.titolo ?: scelta.voce.nome,
                        scelta.voce.comp,
                        scelta.voce.canali.firstOrNull()
                            ?: scelta.variante.canale
                            ?: scelta.variante.nome,
                        true,
                        null,
                        null,
                    )
                }
            }
            "registrazioni" -> {
                val reg = registrazioni.getOrNull(index)
                if (reg != null) {
                    val modifierReg = base.semantics { contentDescription = reg.t }
                    val data = reg.i.dataOra(formatoOra)
                    // durataS seconds become whole minutes, 5400 giving 90 and 59 giving 0; null
                    // or non-positive values are left out, and only the parts present are joined.
                    val durata = reg.durataS?.takeIf { it > 0 }?.let { Vod.durata((it / 60).toString()) }
                    TesseraPartita(
                        modifierReg,
                        squadra,
                        reg.t,
                        reg.comp,
                        null,
                        false,
                        listOfNotNull(data, durata).joinToString(" \u00b7 "),
                        reg.img,
                    )
                }
            }
            "prossime" -> {
                val partita = prossime.getOrNull(index)
                if (partita != null) {
                    // The channel text tries the match's first channel, then the first variant's
                    // first channel, then that variant's t.
                    TesseraPartita(
                        base.semantics {
                            // Only these cards report a collection position, as a column index
                            // within a single row.
                            collectionItemInfo = CollectionItemInfo(0, 1, index, 1)
                        },
                        squadra,
                        partita.t,
                        partita.comp,
                        partita.canali.firstOrNull()
                            ?: partita.varianti.firstOrNull()?.canali?.firstOrNull()
                            ?: partita.varianti.firstOrNull()?.t,
                        false,
                        partita.i.dataOra(formatoOra),
                        null,
                    )
                }
            }
        }
    }
}

internal class RigaPaginaItem(
    private val items: ArrayList<RigaPagina>,
    private val touch: Boolean,
    private val stato: SquadraStato,
    private val bordo: Int,
    private val dirette: List<Diretta.Scelta>,
    private val prossime: List<Squadre.Partita>,
    private val registrazioni: List<Squadre.Registrazione>,
    private val alta: Int,
    private val larga: Int,
    private val righe: ArrayList<RigaPagina>,
    private val app: Applicazione,
    private val formatoOra: String,
    private val squadra: Squadre.Squadra,
    private val scegliSu: MutableState<Diretta.Scelta?>,
    private val catLive: MutableState<Set<String>?>,
    private val ammessoLive: MutableState<((String) -> Boolean)?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val riga = items[i]
        // accesa is read directly for SeguiIlFuoco, while the title colour gets a derived state
        // from RigaAccesa so it can update on its own.
        val accesa = !touch && stato.zona == SquadraStato.Zona.RIGHE && stato.riga == i
        val accesaStato = remember(stato, i, touch) { derivedStateOf(RigaAccesa(touch, stato, i, 0)) }
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 18.tv)
                .testTag("squadra-riga-${riga.id}"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TDisegno(
                riga.titolo,
                if (touch) 30 else 32,
                coloreTitoloRiga(accesaStato),
                700,
                Modifier.padding(start = rientroMenu() + bordo.tv, bottom = 10.tv),
                1,
            )
            val lista = ricordaLista(riga.id, 0, if (touch) 0 else 3)
            // Card keys are recomputed only when the row id, its count or one of the three data
            // lists changes.
            val chiaviRiga = remember(riga.id, riga.n, dirette, prossime, registrazioni) {
                Ordine.uniche(riga.n, ChiaveRigaSelettore(riga, dirette, prossime, registrazioni))
            }
            if (!touch) {
                // The column is read through a lambda, so SeguiIlFuoco gets the current value at
                // each call rather than the one at composition.
                val colonnaAttuale = remember(stato, i) { { stato.colonna(i) } }
                SeguiIlFuoco(lista, accesa, true, colonnaAttuale)
            }
            // Height is the card height plus 16 (200 gives 216), and the start padding matches the
            // title's so cards line up under it.
            LazyRow(
                modifier = Modifier.fillMaxWidth().height((alta + 16).tv),
                state = lista,
                contentPadding = PaddingValues(start = rientroMenu() + bordo.tv, end = bordo.tv),
                horizontalArrangement = Arrangement.spacedBy(14.tv),
                verticalAlignment = Alignment.CenterVertically,
                content = remember(riga.n, chiaviRiga, stato, i, touch, riga, larga, alta, righe, dirette, app, registrazioni, formatoOra, squadra, prossime) {
                    // The content lambda is remembered so LazyRow gets the same instance until a
                    // key changes.
                    PaginaSquadraRigheLazyRow(riga.n, chiaviRiga, stato, i, touch, riga, larga, alta, righe, dirette, app, registrazioni, formatoOra, squadra, prossime, scegliSu, catLive, ammessoLive)
                },
            )
        }
    }
}
