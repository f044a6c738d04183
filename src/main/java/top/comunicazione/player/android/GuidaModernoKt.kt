/*
 * Draws the live TV guide: a list of channel rows, each showing the programme on air and the next
 * one, split into category sections. GuidaModerno loads guide data for the channels in the list
 * and ticks once a minute so the current time is re-read. It then picks either the phone layout or
 * the TV layout. GuidaTv keeps the playing video behind an animated panel whose content comes from
 * guidaTvContenuto. RigaGuida draws one channel row, SeparatoreGuida one category header, and
 * orario formats a programme's start and end time for the rows.
 */
package top.comunicazione.player.android

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import com.lelegiptv.leleg_iptv.R

import kotlinx.coroutines.delay

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Guida
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.GuidaFuoco
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Prestazioni
import top.comunicazione.player.core.Xui

private val SCURO_GUIDA = Color(0xFF111111)
/**
 * Width of the logo box in tv units. It also sets the indent of the empty-category message, so
 * that message lines up with the row text.
 */
val LOGO_L = 90
/**
 * Fixed width of the right-hand column that holds the next programme.
 */
val DOPO_L = 330

@Composable
fun GuidaModerno(
    app: Applicazione,
    stato: LiveStato,
    elenco: GuidaElenco,
    r: Riproduttore,
    fuoco: GuidaFuoco,
    eroico: Boolean,
    suCanale: (Canale, GuidaElenco.Riga) -> Unit,
    suAnteprima: () -> Unit,
    vaiVoce: (HomeStato.Voce) -> Unit,
    comportamento: GuidaComportamento,
    ridisegna: () -> Unit,
) {
    val filtro = app.filtro()
    val righe = elenco.righe()
    // Only rows that have a channel contribute, and duplicates are dropped. The effect below
    // restarts whenever this list differs, by content or order, from the previous composition's
    // list.
    val ids = righe.mapNotNull { it.canale?.streamId }.distinct()
    // Si carica la guida dei canali presenti nell'elenco, poi si ridisegna.
    LaunchedEffect(ids) {
        aggiornaGuidaPeriodica(app, ids, ridisegna)
    }
    var minuto by remember { mutableIntStateOf(0) }
    // Scatta a ogni cambio di minuto.
    LaunchedEffect(Unit) {
        while (true) {
            // Waits only until the next whole minute of the system clock. At 45,000 ms past the
            // minute it sleeps 15,000 ms, so each tick lands on the boundary instead of drifting
            // 60 s from when the screen opened.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
            minuto++
        }
    }
    // L'ora si rilegge a ogni scatto del minuto.
    val adesso = minuto.let { app.orologio.adesso() }
    val profilo = filtro.profilo
    // eroico selects the phone layout, which also receives the preview callback. The TV layout
    // instead receives the focus and behaviour state.
    if (eroico) {
        // La scala segue la larghezza effettiva dello schermo.
        CompositionLocalProvider(
            LocalScala provides (LocalConfiguration.current.screenWidthDp / 720f),
        ) {
            GuidaTelefono(
                app,
                stato,
                elenco,
                righe,
                r,
                profilo.avatar,
                profilo.nome,
                adesso,
                suCanale,
                suAnteprima,
                vaiVoce,
                ridisegna,
            )
        }
    } else {
        GuidaTv(
            app,
            stato,
            elenco,
            righe,
            r,
            fuoco,
            profilo.avatar,
            profilo.nome,
            adesso,
            suCanale,
            vaiVoce,
            comportamento,
            ridisegna,
        )
    }
}

@Composable
fun GuidaTv(
    applicazione: Applicazione,
    stato: LiveStato,
    elenco: GuidaElenco,
    righe: ArrayList<GuidaElenco.Riga>,
    riproduttore: Riproduttore,
    fuoco: GuidaFuoco,
    avatar: String,
    nome: String,
    adesso: Long,
    suCanale: (Canale, GuidaElenco.Riga) -> Unit,
    vaiVoce: (HomeStato.Voce) -> Unit,
    comportamento: GuidaComportamento,
    ridisegna: () -> Unit,
) {
    val formato = applicazione.archivio.formatoOra()
    // Computed once here, outside the animated content, and passed down.
    val indiceFuoco = elenco.indiceFuoco(righe)
    Box(Modifier.fillMaxSize().background(FONDO).testTag("guida")) {
        Box(Modifier.fillMaxSize()) {
            VistaVideo(riproduttore, Modifier.fillMaxSize())
            // Senza anteprima il video resta coperto dal fondo.
            if (stato.inAnteprima == null) {
                Box(Modifier.fillMaxSize().background(FONDO))
            }
        }
        // Starting from false and only then setting the target makes the panel animate in on first
        // display, rather than appear already visible. It hides while comportamento.scendendo is
        // true.
        val visibile = remember { MutableTransitionState(false) }
        visibile.targetState = !comportamento.scendendo
        // At full performance the panel slides in from below by its full height while fading, over
        // 350 ms. Otherwise it only fades, over 150 ms.
        val durata = if (Prestazioni.piene) 350 else 150
        val entrataPiena = slideInVertically(tween(durata)) { it } + fadeIn(tween(durata))
        val entrataLeggera = fadeIn(tween(durata))
        val entrata = if (Prestazioni.piene) entrataPiena else entrataLeggera
        val uscitaPiena = slideOutVertically(tween(durata)) { it } + fadeOut(tween(durata))
        val uscitaLeggera = fadeOut(tween(durata))
        AnimatedVisibility(
            visibleState = visibile,
            modifier = Modifier.fillMaxSize(),
            enter = entrata,
            exit = if (Prestazioni.piene) uscitaPiena else uscitaLeggera,
        ) {
            // guidaTvContenuto returns a function, which is applied to the AnimatedVisibility
            // scope received here as this.
            guidaTvContenuto(
                riproduttore,
                applicazione,
                fuoco,
                avatar,
                nome,
                vaiVoce,
                elenco,
                stato,
                ridisegna,
                indiceFuoco,
                righe,
                adesso,
                formato,
                suCanale,
            )(this)
        }
    }
}

@Composable
fun RigaGuida(
    canale: Canale,
    guidaCanale: Guida.Canale?,
    inFuoco: Boolean,
    adesso: Long,
    formato: String,
    suClic: () -> Unit,
) {
    // The current and next programme; both are null when guidaCanale is null.
    val ora = guidaCanale?.ora
    val dopo = guidaCanale?.dopo
    val colore = if (inFuoco) SCURO_GUIDA else Color.White
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 3.tv)
            .testTag(if (inFuoco) "guida-fuoco-canale" else "guida-canale")
            .semantics { contentDescription = canale.aVideo }
            .clip(forma(10))
            .background(if (inFuoco) Colori.oro else Color.Transparent)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { suClic() }
            .padding(horizontal = 18.tv, vertical = if (inFuoco) 16.tv else 8.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(LOGO_L.tv, (LOGO_L * 0.62f).toInt().tv)
                .clip(forma(8))
                .background(if (inFuoco) Color(0x33000000) else Color(0x33FFFFFF))
                .padding(4.tv),
        ) {
            Immagine(canale.logo, canale.aVideo, R.drawable.noimagefound, true)
        }
        Column(Modifier.weight(1f).padding(start = 20.tv, end = 16.tv)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Falls back to the channel name when there is no current programme.
                val titolo = guidaCanale?.ora?.titolo ?: canale.aVideo
                val pesoTitolo = Modifier.weight(1f)
                NomeScorrevole(
                    titolo,
                    if (inFuoco) 28 else 24,
                    inFuoco,
                    if (inFuoco) pesoTitolo.testTag("guida-titolo") else pesoTitolo,
                    colore,
                    if (inFuoco) 800 else 600,
                )
                // Only the focused row shows the time range of the programme on air.
                if (inFuoco && ora != null) {
                    T(orario(ora, formato), 18, colore, 700, Modifier.padding(start = 14.tv), 1)
                }
            }
            if (ora != null) {
                val sottotitolo = if (guidaCanale?.ora == null) "senza guida" else canale.aVideo
                T(
                    sottotitolo,
                    18,
                    if (inFuoco) SCURO_GUIDA else GRIGIO,
                    if (inFuoco) 700 else 400,
                    Modifier.testTag("guida-riga-canale"),
                    1,
                    TextOverflow.Ellipsis,
                )
            }
            if (ora == null) {
                // Unfocused rows show just the no-guide notice. The focused row puts the channel
                // name in front of it.
                T(
                    if (inFuoco) canale.aVideo + " \u00b7 senza guida" else "senza guida",
                    18,
                    if (inFuoco) SCURO_GUIDA else GRIGIO,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } else if (inFuoco) {
                // The description appears only on the focused row and is cut to two lines.
                ora.descrizione?.let { descrizione ->
                    T(
                        descrizione,
                        19,
                        SCURO_GUIDA,
                        modifier = Modifier.padding(top = 4.tv).testTag("guida-trama"),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Avanzamento del programma in onda, fra 0 e 1.
                val progresso = Xui.secondi(ora.inizio)?.let { inizio ->
                    Xui.secondi(ora.fine)?.let { fine ->
                        if (fine > inizio) ((adesso - inizio).toFloat() / (fine - inizio)).coerceIn(0f, 1f) else null
                    }
                }
                // progresso is the elapsed share of the programme. With inizio 1000, fine 4600 and
                // adesso 2800 it is 1800 / 3600 = 0.5. Times before the start or after the end
                // clamp to 0 or 1. An unreadable or non-increasing range leaves it null, so no bar
                // is drawn.
                if (progresso != null) {
                    Box(
                        Modifier
                            .padding(top = 10.tv)
                            .width(360.tv)
                            .height(5.tv)
                            .clip(forma(3))
                            .background(Color(0x33000000)),
                    ) {
                        // The inner bar fills that fraction of the 360-wide track.
                        Box(Modifier.fillMaxWidth(progresso).fillMaxHeight().background(SCURO_GUIDA))
                    }
                }
            }
        }
        if (inFuoco) {
            // Vertical divider between the current and next programme, drawn only on the focused
            // row.
            Box(Modifier.width(2.tv).height(64.tv).background(Color(0x66000000)))
        }
        // The column keeps its fixed width even when dopo is null, so the current-programme column
        // ends at the same place in every row.
        Column(Modifier.width(DOPO_L.tv).padding(start = 20.tv)) {
            if (dopo != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The focused row allows two lines for the next title, other rows one.
                    T(
                        dopo.titolo,
                        22,
                        if (inFuoco) SCURO_GUIDA else GRIGIO,
                        700,
                        Modifier.weight(1f),
                        if (inFuoco) 2 else 1,
                        TextOverflow.Ellipsis,
                    )
                    if (inFuoco) {
                        T(orario(dopo, formato), 16, SCURO_GUIDA, 700, Modifier.padding(start = 10.tv), 1)
                    }
                }
            }
        }
    }
}

@Composable
fun SeparatoreGuida(riga: GuidaElenco.Riga, stato: LiveStato) {
    val vuota = riga.vuota
    val categoria = riga.categoria
    if (vuota) {
        // The error text appears only when stato.erroreCategoria equals this category's id.
        // Otherwise the category is reported as having no channels.
        val testo = if (stato.erroreCategoria == categoria.id) {
            "Non riesco a caricare i canali. Riprova"
        } else {
            "Nessun canale in questa categoria"
        }
        T(
            testo,
            20,
            GRIGIO,
            modifier = Modifier
                .padding(start = (LOGO_L + 38).tv, top = 10.tv, bottom = 10.tv)
                .testTag("guida-vuota"),
            maxLines = 1,
        )
        // Empty rows draw only the message, with no category header.
        return
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 18.tv, top = 18.tv, bottom = 8.tv)
            .testTag("guida-separatore-" + categoria.id),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        T(categoria.nome, 18, Color.White, 400, Modifier.padding(end = 14.tv), 1, TextOverflow.Ellipsis)
        // The rule takes all the width left after the category name.
        Box(Modifier.weight(1f).height(2.tv).background(Color(0xB3FFFFFF)))
    }
}

/**
 * Returns "" when the start can't be read, and only the start time when the end can't be read.
 * Otherwise it returns "start – end" joined by an en dash, each part formatted by Orologio.ora
 * with the given pattern.
 */
fun orario(prog: Diretta.Prog, formato: String): String {
    val inizio = Xui.secondi(prog.inizio) ?: return ""
    val fine = Xui.secondi(prog.fine) ?: return Orologio.ora(inizio, formato)
    return Orologio.ora(inizio, formato) + " \u2013 " + Orologio.ora(fine, formato)
}
