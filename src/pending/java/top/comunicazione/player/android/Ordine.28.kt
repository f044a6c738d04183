@file:JvmName("Ordine")

package top.comunicazione.player.android

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import java.util.concurrent.atomic.AtomicBoolean
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Trailer

/**
 * Shows the trailer page: loading text, the back button and the trailer view.
 */
@Composable
fun PaginaTrailer(app: Applicazione, activity: MainActivity) {
    val trailerId = app.trailerId
    // Until an id exists nothing else is composed. The loader starts once each time this branch
    // enters composition, because it is keyed on Unit.
    if (trailerId == null) {
        LaunchedEffect(Unit) { caricaIdTrailer(app) }
        return
    }
    val stato = remember {
        Trailer.Stato().apply {
            // Starting in CARICAMENTO makes the loading hint show from the first frame.
            fase = Trailer.Fase.CARICAMENTO
            codiceErrore = -1
            apertaA = -1L
        }
    }
    val stile = remember { mutableIntStateOf(0) }
    val contenuto = remember { mutableStateOf<View?>(null) }
    // This flag is an AtomicBoolean because it is shared with the view factory and the disposal
    // cleanup.
    val cancellato = remember { AtomicBoolean(false) }
    val errore = remember { mutableStateOf(false) }

    // The cleanup gets the same remembered objects that the view factory and the loader use. Keep
    // them in remember so all three share one instance.
    DisposableEffect(Unit) { onDispose { paginaVodEffetto(app, activity, contenuto, stato, stile, cancellato) } }
    // Keyed on Unit, so a later change of trailerId does not restart loading.
    LaunchedEffect(Unit) { caricaTrailer(app, trailerId, stato, stile, errore, contenuto) }

    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { context -> creaVistaTrailer(context, app, cancellato, activity, stato, stile, contenuto, trailerId) },
            modifier = Modifier.fillMaxSize(),
        )

        // Read so the page recomposes when the value changes.
        stile.intValue
        // Back button.
        when {
            // This branch must stay first, since the plain touch branch below also matches. With
            // no touch input, no back button is drawn at all.
            LocalTouch.current && app.stileModerno.acceso -> {
                TastoIndietroTelefono(
                    modifier = Modifier.align(Alignment.TopStart).windowInsetsPadding(WindowInsets.displayCutout)
                        .padding(TastoIndietroTelefono.margine()),
                    descrizione = "trailer-indietro",
                    azione = remember(app) { { onBack(app) } }
                )
            }

            LocalTouch.current -> {
                val margineTv = 30.tv
                PulsanteOsd(
                    testo = "\uF060",
                    descrizione = "Indietro",
                    selezionato = false,
                    modifier = Modifier.align(Alignment.TopStart).padding(start = 40.tv, top = margineTv).clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = remember(app) { { onBack(app) } },
                    ),
                )
            }
        }

        // Loading hint.
        val fase = stato.fase
        // In any other phase the hint is hidden.
        if (fase == Trailer.Fase.CARICAMENTO || fase == Trailer.Fase.PRONTO || fase == Trailer.Fase.ATTESA_OK) {
            Box(
                modifier = Modifier.align(Alignment.BottomCenter).padding(40.tv)
                    .background(Color(0x99000000), forma(12))
                    .padding(
                        horizontal = Tema.osd.pulsantePadding[1].tv,
                        vertical = Tema.osd.pulsantePadding[0].tv,
                    ),
                contentAlignment = Alignment.TopStart,
            ) { T("Carico il trailer…", 26, Colori.oro, 600) }
        }
    }
}
