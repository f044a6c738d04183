/*
 * Builds the portrait phone detail screen for a title: a hero with metadata, synopsis and action
 * pills on top, and below it tabs over an episode list and related titles. SchedaTelefono owns the
 * screen state (shown season, both list scroll states, the season sheet flag) and hands it to
 * QuadroSuperiore and QuadroInferiore. The selected tab lives in the shared QuadriScheda object,
 * which the upper tabs, the compact header tabs and the pager all write, and QuadroInferiore keeps
 * the pager in step with it. Once either list scrolls past its first item, the upper block is
 * dropped and the compact header takes its place.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

val QuadroScheda = SemanticsPropertyKey<String>("QuadroScheda")

@Composable
fun SchedaTelefono(
    app: Applicazione, t: Titolo, seduDettaglio: Boolean,
    dettaglio: SchedaServer?, row: Applicazione.InfoTitolo?, trama: String?, conTmdb: Boolean,
    scelti: List<Correlati.Correlato>, pillolaSerie: PillolaSerie.Pillola?, stato: Long?,
    stagioni: Map<String, List<Episodio>>, totaliS: List<String>, stagioneIdx: Int,
    cover: @Composable () -> Unit, a: AzioniScheda, fuoco: Boolean,
) {
    // The scale is screen width over 720, so a 360dp-wide phone gets 0.5 and every tv/tvAlto size
    // below shrinks by half.
    val cfg = LocalConfiguration.current
    // Telefono verticale: scala su 720dp.
    CompositionLocalProvider(LocalScala provides cfg.screenWidthDp / 720f) {
        // Remembered without keys, so the same tab holder survives recompositions; its argument
        // switches on whether the title is a series.
        val quadri = remember { QuadriScheda(if (seduDettaglio) 2 else 1) }
        // La stagione mostrata: parte da quella da guardare, la tendina la cambia.
        var stagione by remember { mutableIntStateOf(stagioneIdx) }
        // Both list states are hoisted here so that avvolta can read them and they outlive the
        // pager pages that show the lists.
        val statoCorrelati = rememberLazyListState()
        val statoEpisodi = rememberLazyListState()
        var tendina by remember { mutableStateOf(false) }
        // La testata compatta compare quando una delle liste non è più in cima.
        val avvolta by remember {
            // Reading firstVisibleItemIndex inside derivedStateOf means recomposition happens only
            // when the 0f/1f result flips, not on every scroll pixel.
            derivedStateOf {
                // The value is only ever 0f or 1f: index 0 means the first item (the episode
                // header row or the first related card) is still on screen.
                if (statoCorrelati.firstVisibleItemIndex > 0 || statoEpisodi.firstVisibleItemIndex > 0) 1f else 0f
            }
        }
        Column(Modifier.fillMaxSize().background(Moderno.fondo)) {
            // When collapsed the hero block is removed entirely rather than animated, giving the
            // lists the freed height.
            if (avvolta < 1f) {
                QuadroSuperiore(
                    app, t, seduDettaglio, dettaglio, row, trama, conTmdb, pillolaSerie, stato, totaliS,
                    cover, a, fuoco, quadri,
                ) { quadri.linguetta = it }
            }
            // Receives the local stagione rather than stagioneIdx, so a choice made in the sheet
            // changes which episodes are listed.
            QuadroInferiore(
                app, t, seduDettaglio, scelti, stagioni, totaliS, stagione, a, quadri,
                statoCorrelati, statoEpisodi, avvolta,
            ) { tendina = true }
        }
        if (tendina) {
            // Choosing a season both updates the shown season and closes the sheet; dismissing
            // only closes it.
            TendinaStagioni(totaliS, stagioni, stagione, { stagione = it; tendina = false }, { tendina = false })
        }
    }
}

// Stagioni sulla tendina, con il numero di episodi accanto a ciascuna.
@Composable
fun TendinaStagioni(
    totaliS: List<String>, stagioni: Map<String, List<Episodio>>,
    idx: Int, sceglie: (Int) -> Unit, chiude: () -> Unit,
) {
    // Labels and subtitles are built from totaliS in the same order, so index i in both lists
    // refers to the same season key.
    ModaleScelta(
        totaliS.map { "Stagione $it" },
        idx,
        null,
        "scheda-tendina-stagioni",
        chiude,
        sceglie,
        totaliS.map { stagioni[it]?.size ?: 0 }
            .map { "{n} episodi".replace("{n}", "$it") },
    )
}

// Pillola del telefono: superficie piena se primaria, vetro altrimenti; nessuna indicazione al tocco.
@Composable
fun PillolaTelefono(testo: String, icona: String, primaria: Boolean, modifier: Modifier, scelta: () -> Unit, tinta: Color = if (primaria) Color.Black else Color.White) {
    // A corner radius of half the 56 height turns the row into a full capsule.
    Row(modifier.height(56.tvAlto).clip(RoundedCornerShape(28.tvAlto))
        .background(if (primaria) Color.White else Color(0x40FFFFFF))
        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { scelta() },
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // The icon uses tinta, which callers can override, while the text colour below always
        // follows primaria.
        Icona(icona, 18, tinta, Modifier.padding(end = 10.tv))
        T(testo, 19, if (primaria) Color.Black else Color.White, 700, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Series get two tabs, episodes at index 0 and related at index 1; films get only related at index
 * 0, matching the pager pages in QuadroInferiore.
 */
@Composable
fun Linguette(
    serie: Boolean, selezionata: Int, modifier: Modifier,
    selezioneAvvio: String = "scheda-linguetta-", sceglie: (Int) -> Unit,
) {
    val schede = if (serie) {
        listOf("episodi" to "Episodi", "correlati" to "Potrebbe piacerti anche")
    } else {
        listOf("correlati" to "Potrebbe piacerti anche")
    }
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(28.tv), verticalAlignment = Alignment.Top,
    ) {
        schede.forEachIndexed { indice, (chiave, etichetta) ->
            val attiva = indice == selezionata
            // IntrinsicSize.Max makes the column as wide as its label, so the underline below
            // spans exactly the text.
            Column(
                Modifier.width(IntrinsicSize.Max)
                    .testTag(selezioneAvvio + (if (attiva) "attiva-" else "") + chiave)
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                        sceglie(indice)
                    },
            ) {
                T(etichetta, 20, if (attiva) Color.White else Color(0xFF9A9A9A), 700, maxLines = 1)
                // Sottolineatura della linguetta attiva.
                Box(Modifier.padding(top = 6.tv).fillMaxWidth().height(3.tv)
                    .background(if (attiva) Colori.oro else Color.Transparent))
            }
        }
    }
}

@Composable
fun QuadroSuperiore(
    app: Applicazione, t: Titolo, seduDettaglio: Boolean,
    dettaglio: SchedaServer?, row: Applicazione.InfoTitolo?, trama: String?, conTmdb: Boolean,
    pillolaSerie: PillolaSerie.Pillola?, stato: Long?, totaliS: List<String>,
    cover: @Composable () -> Unit, a: AzioniScheda, fuoco: Boolean, quadri: QuadriScheda,
    sceglie: (Int) -> Unit,
) {
    // The hero source order is server backdrop, then row backdrop, then the blurred fallback.
    val bd = dettaglio?.bd
    val backdrop = row?.backdrop
    // Sfondo dell'eroe: prima quello del server, poi quello di XUI, altrimenti sfocato.
    val fonte = when {
        !bd.isNullOrBlank() -> HeroModerno.Fonte.SERVER
        !backdrop.isNullOrBlank() -> HeroModerno.Fonte.XUI
        else -> HeroModerno.Fonte.SFOCATA
    }
    // The image URL uses the server backdrop resized to w780 when aMisura yields one, otherwise
    // the row backdrop.
    val sfondo = Vod.aMisura(dettaglio?.bd, "w780") ?: row?.backdrop
    Column(Modifier.fillMaxWidth().background(Moderno.fondo)) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            QuadroSuperioreTelefono(fonte, t, sfondo, a, cover)
        }
        Column(Modifier.fillMaxWidth().padding(horizontal = 24.tv)) {
            // Only series count seasons: the server season list wins when non-empty, otherwise the
            // keys in totaliS; films get 0.
            val stagioni = if (seduDettaglio) (dettaglio?.stagioni?.size?.takeIf { it > 0 } ?: totaliS.size) else 0
            // Films only: a positive server duration in minutes is preferred, otherwise the row
            // duration string is formatted.
            val durata = if (seduDettaglio) null
            else dettaglio?.durataMin?.takeIf { it > 0 }?.let { Vod.durata(it.toString()) } ?: Vod.durata(row?.durata)
            // Server genre names are used only when the server data has conTmdb and the joined
            // text is not blank; otherwise the row genre is used.
            val genere = dettaglio?.takeIf { it.conTmdb }?.nomiGeneri?.joinToString(", ")?.takeIf { it.isNotBlank() }
                ?: row?.genere
            val segni = Vod.riga(
                if (seduDettaglio) "Serie" else "Film",
                genere,
                when {
                    // Plural wording: 3 gives "3 stagioni", 1 gives "1 stagione", and 0 drops the
                    // season field from the line.
                    stagioni > 1 -> "{n} stagioni".replace("{n}", "$stagioni")
                    stagioni == 1 -> "1 stagione"
                    else -> null
                },
                durata, dettaglio?.anno ?: row?.anno, Vod.qualita(t), dettaglio?.voto ?: Vod.voto(row?.voto),
            )
            T(segni, 18, Color(0xFFB3B3B3), 600, modifier = Modifier.padding(top = 6.tv).testTag("scheda-dati"),
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (trama != null) {
                T(trama, 19, Color(0xFFEEEEEE),
                    modifier = Modifier.padding(top = 14.tv, bottom = 20.tv).testTag("scheda-trama"),
                    maxLines = 6, overflow = TextOverflow.Ellipsis, interlinea = 1.3f)
            }
            // For series pillolaSerie must be non-null, since the !! throws otherwise; for films a
            // saved position in stato turns the label into "Riprendi".
            PillolaTelefono(
                if (seduDettaglio) Vod.testo(pillolaSerie!!)
                else if (stato != null) "Riprendi" else "Guarda ora", "\uf04b", true,
                Modifier.fillMaxWidth().testTag("scheda-pillola-guarda"), a.guarda,
            )
            Row(
                Modifier.fillMaxWidth().padding(top = 12.tv),
                horizontalArrangement = Arrangement.spacedBy(12.tv), verticalAlignment = Alignment.Top,
            ) {
                // The heart icon turns red while fuoco is true; the label stays white.
                PillolaTelefono("Preferiti", "\uf004", false,
                    Modifier.weight(1f).testTag("scheda-pillola-preferiti"), a.preferiti, if (fuoco) Color(0xFFE50914) else Color.White)
                if (conTmdb) PillolaTelefono("Trailer", "\uf03d", false,
                    Modifier.weight(1f).testTag("scheda-pillola-trailer"), a.trailer)
                // The download pill appears only when a download action is supplied; its label and
                // glyph both come from the state returned by voce for this title.
                a.scarica?.let { sc ->
                    val scaricato = voce(app, idFilm(t))
                    PillolaTelefono(testo(scaricato), glifo(scaricato), false,
                        Modifier.weight(1f).testTag("scheda-pillola-scarica"), sc)
                }
            }
            // The tap callback comes from SchedaTelefono and only writes quadri.linguetta; the
            // pager in QuadroInferiore then follows it.
            Linguette(seduDettaglio, quadri.linguetta, Modifier.padding(top = 18.tv, bottom = 10.tv), sceglie = sceglie)
        }
    }
}

/**
 * Quadro inferiore della scheda: una testata compatta che si apre con [avvolta], poi
 * le correlate o, per le serie, un pager tra episodi e correlate.
 */
@Composable
fun QuadroInferiore(
    app: Applicazione,
    t: Titolo, seduDettaglio: Boolean,
    correlati: List<Correlati.Correlato>, stagioni: Map<String, List<Episodio>>, totaliS: List<String>, stagioneIdx: Int,
    a: AzioniScheda, quadri: QuadriScheda, statoCorrelati: LazyListState, statoEpisodi: LazyListState,
    avvolta: Float, apriStagioni: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val linguetta = quadri.linguetta
    // Initial page is read once from the shared tab; the page count matches the number of tabs in
    // Linguette.
    val quadro = rememberPagerState(initialPage = linguetta) { if (seduDettaglio) 2 else 1 }
    // Pager e linguetta restano allineati in entrambe le direzioni.
    LaunchedEffect(quadro.currentPage) { quadri.linguetta = quadro.currentPage }
    // The currentPage check stops a page change from re-triggering an animation to the page
    // already shown; quadri.cambi re-runs the effect even when the tab index is unchanged.
    LaunchedEffect(quadri.linguetta, quadri.cambi) {
        if (quadro.currentPage != quadri.linguetta) quadro.animateScrollToPage(quadri.linguetta)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Since avvolta is 0 or 1 here, the header is either zero height and clipped away or a
        // full 108 tvAlto tall.
        val h = 108.tvAlto * avvolta.coerceIn(0f, 1f)
        Box(Modifier.fillMaxWidth().height(h).clipToBounds().testTag("scheda-testata")) {
            // Anchored to the bottom so that any partial height reveals the tabs first.
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth()) {
                Box(Modifier.fillMaxWidth().height(64.tvAlto).padding(horizontal = 14.tv)) {
                    // The 76 side padding keeps the centred title clear of the back button drawn
                    // on its left.
                    T(t.nome, 24, peso = 700,
                        modifier = Modifier.align(Alignment.Center).padding(horizontal = 76.tv).testTag("scheda-testata-titolo"),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    TastoIndietroTelefono(Modifier.align(Alignment.CenterStart), "scheda-indietro", a.indietro)
                }
                // Tapping here sets the shared tab and scrolls the pager directly in a coroutine
                // from this composition's scope.
                Linguette(seduDettaglio, quadri.linguetta, Modifier.padding(horizontal = 24.tv).height(44.tvAlto),
                    selezioneAvvio = "scheda-linguetta-sotto-") { indice ->
                    quadri.linguetta = indice
                    scope.launch { quadro.animateScrollToPage(indice) }
                }
            }
        }
        // Films have no pager and show the related list directly.
        if (!seduDettaglio) {
            ListaCorrelati(correlati, statoCorrelati, a.correlato)
        } else {
            // One page beyond the viewport stays composed, so swiping to the neighbour page shows
            // it without first building it.
            HorizontalPager(
                quadro,
                modifier = Modifier.fillMaxSize().testTag("scheda-pager"),
                beyondViewportPageCount = 1,
            ) { pagina ->
                when (pagina) {
                0 -> ListaEpisodi(app, t, stagioni, totaliS, stagioneIdx, statoEpisodi, apriStagioni, a.episodio, a.scaricaEpisodio)
                else -> ListaCorrelati(correlati, statoCorrelati, a.correlato)
                }
            }
        }
    }
}

@Composable
fun ListaCorrelati(scelti: List<Correlati.Correlato>, lista: LazyListState, suTap: (Titolo) -> Unit) {
    // The first visible index leaving 0 here is one of the two triggers for the collapsed header
    // in SchedaTelefono.
    LazyColumn(state = lista, modifier = Modifier.fillMaxSize().testTag("scheda-correlati"),
        contentPadding = PaddingValues(start = 24.tv, top = 12.tv, end = 24.tv, bottom = 40.tv),
        verticalArrangement = Arrangement.spacedBy(16.tv)) {
        // A tap passes up only the related item's Titolo.
        items(scelti) { item ->
            CorrelatoCard(item) { suTap(item.titolo) }
        }
    }
}

@Composable
fun ListaEpisodi(
    app: Applicazione,
    t: Titolo,
    stagioni: Map<String, List<Episodio>>,
    totaliS: List<String>,
    stagioneIdx: Int,
    stato: LazyListState,
    apriStagioni: () -> Unit,
    suEpisodio: (Episodio) -> Unit,
    suScarica: ((Episodio) -> Unit)?,
) {
    val chiaviS = totaliS
    // The index is clamped into the season range: with 3 keys an index of 5 becomes 2; with no
    // keys the range is 0..0 and getOrNull returns null, giving an empty episode list.
    val idxS = stagioneIdx.coerceIn(0, (chiaviS.size - 1).coerceAtLeast(0))
    val chiave = chiaviS.getOrNull(idxS)
    val episodiLista = chiave?.let { stagioni[it] } ?: emptyList()

    LazyColumn(state = stato, modifier = Modifier.fillMaxSize().testTag("scheda-lista-episodi"),
        contentPadding = PaddingValues(start = 24.tv, top = 12.tv, end = 24.tv, bottom = 40.tv),
        verticalArrangement = Arrangement.spacedBy(18.tv)) {
        // The season header is item 0, so the first episode sits at index 1 and the collapse
        // trigger fires once this header scrolls out.
        item { ListaEpisodiContenuto(apriStagioni, 0, chiave)(this) }
        // Only the index is passed on; EpisodioRiga gets the whole list and picks the episode by
        // that index.
        itemsIndexed(episodiLista) { indice, _ ->
            EpisodioRiga(episodiLista, app, t, suEpisodio, suScarica).invoke(this, indice)
        }
    }
}

