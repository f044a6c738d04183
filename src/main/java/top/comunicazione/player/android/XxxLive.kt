/*
 * Draws the live channel screen in two layouts: a phone layout with a 16:9 preview above a
 * scrolling channel list, and a TV layout with full-screen video under an animated channel panel.
 * Both layouts read the channel list and the previewed channel from LiveStato, and read the
 * loading spinner and message flags from the player's stato. RigaXxxLive draws each phone row. The
 * row whose channel equals inAnteprima is drawn as focused. Taps are handed back through the
 * suCanale and suAnteprima callbacks, and the code here changes no state itself.
 */
package top.comunicazione.player.android

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lelegiptv.leleg_iptv.R

import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Prestazioni
import top.comunicazione.player.core.XxxStato


/** Voce di un canale XXX: logo a sinistra, nome a destra (su tv scorre se non entra). */
@Composable
fun RigaXxxLive(
    canale: Canale,
    fuoco: Boolean,
    verticale: Boolean,
    azione: () -> Unit,
) {
    // Con il fuoco su tv: sfondo oro e testo scuro.
    val sfondo = when {
        // Focus looks different per layout: on TV the whole row turns gold, while on the phone it
        // gets only a faint translucent white fill.
        fuoco && !verticale -> Colori.oro
        fuoco -> Color(0x26FFFFFF)
        else -> Color.Transparent
    }
    // Dark text is used only on the gold TV highlight; a focused phone row keeps white text on its
    // translucent fill.
    val testo = if (fuoco && !verticale) Color(0xFF111111) else Color.White
    // Modifier order matters here: clip comes before background so the fill takes the rounded
    // shape, and the last padding sits inside the clickable area. The ripple is turned off, so the
    // sfondo colour is the only visual feedback for focus.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = if (verticale) 0.tv else 3.tv)
            .testTag(if (fuoco) "xxx-fuoco-voce" else "xxx-voce")
            // Etichetta per l'accessibilità: il nome del canale.
            .semantics { contentDescription = canale.aVideo }
            .clip(forma(10))
            .background(sfondo)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { azione() },
            )
            .padding(horizontal = 18.tv, vertical = if (verticale) 10.tv else 10.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Logo, a sinistra.
        Box(
            Modifier
                .then(if (verticale) Modifier.size(56.dp) else Modifier.size(90.tv, 56.tv))
                .clip(forma(8))
                .background(Color(if (!verticale && fuoco) 0x33000000 else 0x33FFFFFF))
                .padding(4.tv)
                .testTag("xxx-picon"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The channel logo is drawn square, with R.drawable.noimagefound passed as the
            // placeholder image.
            Immagine(
                url = canale.logo, descrizione = canale.aVideo,
                segnaposto = R.drawable.noimagefound, quadrata = true,
            )
        }
        // Both branches tag the name with "xxx-voce-nome", so tests find it the same way on phone
        // and TV; only the TV branch gets a larger size and heavier weight when focused.
        if (verticale) {
            // Telefono: nome su una riga.
            Tsp(
                canale.aVideo, 17, testo, peso = 600,
                modifier = Modifier.padding(start = 16.dp).weight(1f).testTag("xxx-voce-nome"),
            )
        } else {
            // Tv: nome su una riga che scorre se non entra.
            NomeScorrevole(
                canale.aVideo,
                tag = if (fuoco && !verticale) 28 else 24,
                aFuoco = fuoco,
                modifier = Modifier.padding(start = 20.tv).weight(1f).testTag("xxx-voce-nome"),
                colore = testo,
                peso = if (fuoco && !verticale) 800 else 600,
            )
        }
    }
}


/**
 * Live XXX per telefono: in alto l'anteprima del canale scelto, sotto l'elenco dei canali.
 */
@Composable
fun XxxLiveTelefono(
    app: Applicazione,
    stato: XxxStato,
    vitaLive: LiveStato,
    r: Riproduttore,
    modDevTelefono: Boolean,
    suCanale: (Canale) -> Unit,
    suAnteprima: () -> Unit,
) {
    val spazio = LocalSpazioCapsula.current
    // A null anteprima means no channel is being previewed. It drives the hint text, the live
    // badge and which list row is drawn as focused.
    val anteprima = vitaLive.inAnteprima
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Anteprima del canale: toccandola si chiama suAnteprima.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Color.Black)
                .testTag("xxx-anteprima")
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { suAnteprima() },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The video is drawn first, so every later child of this Box stacks on top of it in
            // declaration order.
            VistaVideo(r, Modifier.fillMaxSize())
            if (anteprima == null)
                // The hint shows only when no channel is previewed, and it sits on top of the
                // video surface.
                T("Scegli un canale da riprodurre", 24, GRIGIO, modifier = Modifier.align(Alignment.Center))
            // Rotella mentre il riproduttore carica.
            if (r.stato.rotella)
                // The spinner follows r.stato.rotella alone, so it can show with or without a
                // previewed channel.
                CircularProgressIndicator(color = Colori.oro, modifier = Modifier.align(Alignment.Center))
            // Sfumatura scura in basso.
            Box(
                Modifier.fillMaxSize().background(Brush.verticalGradient(0.6f to Color.Transparent, 1f to Color(0xCC000000))),
            )
            // The message box is drawn after the gradient so it stays readable. It appears only
            // while r.stato.messaggio is non-null and wraps to at most two lines.
            r.stato.messaggio?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 16.tv).clip(forma(10)).background(Color(0xCC000000)).padding(horizontal = 18.tv, vertical = 10.tv).testTag("guida-messaggio"), Alignment.TopStart) { T(msg, 22, Color.White, 600, righe = 2) }
            }
            // The badge row needs a previewed channel; inside this block anteprima is smart-cast
            // to non-null for the name text.
            if (anteprima != null) {
                Row(
                    Modifier.align(Alignment.BottomStart).padding(18.tv),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.clip(forma(6)).background(Color(0xFFE50914)).padding(horizontal = 10.tv, vertical = 3.tv), Alignment.TopStart) {
                        T("In diretta", 16, Color.White, 700, maiuscolo = true)
                    }
                    // The two leading spaces separate the name from the badge, and the name is cut
                    // to one line with an ellipsis.
                    T("  ${anteprima.aVideo}", 22, Color.White, 700, righe = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // Messaggio quando l'elenco è vuoto.
        val lista = vitaLive.lista
        // The empty-list text is picked in order: a category error wins, then the dev flag,
        // otherwise the loading text. For example, if erroreCategoria is set and modDevTelefono is
        // true, the retry message still shows.
        if (lista.isEmpty())
            Tsp(
                if (vitaLive.erroreCategoria != null) "Non riesco a caricare i canali. Riprova"
                else if (modDevTelefono) "Nessun titolo in questa pagina" else "Carico…",
                15, GRIGIO,
                modifier = Modifier.padding(horizontal = 28.tv, vertical = 20.tv).testTag("xxx-vuoto"),
            )
        // Elenco dei canali sotto l'anteprima.
        val statoLista = ricordaLista("xxx-live")
        // weight(1f) gives the list whatever height is left below the 16:9 preview and the
        // optional empty message. Its scroll state comes from ricordaLista under the key
        // "xxx-live".
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).testTag("xxx-elenco-live"),
            state = statoLista,
        ) {
            // A row is focused when its channel equals anteprima under ==. The phone layout always
            // passes verticale = true, and a tap reports that row's channel through suCanale.
            items(lista) { canale ->
                RigaXxxLive(canale, canale == anteprima, true) { suCanale(canale) }
            }
        }
    }
}

/**
 * Live XXX per TV: video a schermo intero e sopra, animato, il pannello dei canali, nascosto mentre
 * [GuidaComportamento.scendendo].
 */
@Composable
fun XxxLiveTv(
    app: Applicazione,
    stato: XxxStato,
    vitaLive: LiveStato,
    r: Riproduttore,
    guida: GuidaComportamento,
    modDevTv: Boolean,
    avatar: String,
    nomeProfilo: String,
    vRadice: HomeStato.Voce,
    suVoce: (HomeStato.Voce) -> Unit,
    intestazioneExtra: @Composable () -> Unit,
    finestraExtra: (@Composable () -> Unit)?,
    suCanale: (Canale) -> Unit,
) {
    // The same background colour fills the whole screen and also covers the video whenever no
    // channel is previewed.
    val fondoLive = Moderno.fondo
    Box(Modifier.fillMaxSize().background(fondoLive).testTag("xxx-live-tv"), contentAlignment = Alignment.TopStart) {
        // Video a schermo intero sotto il pannello.
        Box(Modifier.fillMaxSize()) {
            VistaVideo(r, Modifier.fillMaxSize())
            // This cover box hides the video surface until a channel is in preview.
            if (vitaLive.inAnteprima == null)
                // Senza canale in anteprima, solo lo sfondo.
                Box(Modifier.fillMaxSize().background(fondoLive))
        }
        // Pannello canali sopra il video; scorrimento solo con prestazioni piene, altrimenti solo dissolvenza.
        val visibile = remember { MutableTransitionState(false) }
        // The target is reassigned on every recomposition from guida.scendendo. Because the state
        // starts at false, the panel animates in on first display when the guide is not scrolling
        // down, and it animates out while scendendo is true.
        visibile.targetState = !guida.scendendo
        // Full performance uses 350 ms transitions; otherwise 150 ms is used, and the slide is
        // also dropped, leaving only a fade.
        val durata = if (Prestazioni.piene) 350 else 150
        // The offset lambda returns the full height, so the panel slides in from below by its own
        // height; the full exit slides it down by the same distance.
        val entrataPiena = slideInVertically(tween(durata)) { it } + fadeIn(tween(durata))
        val entrataLieve = fadeIn(tween(durata))
        val entrata = if (Prestazioni.piene) entrataPiena else entrataLieve
        val uscitaPiena = slideOutVertically(tween(durata)) { it } + fadeOut(tween(durata))
        val uscitaLieve = fadeOut(tween(durata))
        AnimatedVisibility(
            visibleState = visibile,
            modifier = Modifier.fillMaxSize(),
            enter = entrata,
            exit = if (Prestazioni.piene) uscitaPiena else uscitaLieve,
        ) {
            // The panel content is drawn by XxxLiveTvContent, which receives every parameter of
            // this function except guida.
            XxxLiveTvContent(r, app, vRadice, avatar, nomeProfilo, suVoce, intestazioneExtra, finestraExtra, vitaLive, stato, modDevTv, suCanale)
        }
    }
}
