package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.delay
import top.comunicazione.player.core.HomeStato

/**
 * Per ogni [stato] avvia un effetto che lavora su [motori] con le ultime [telecamere] e [hoContenuto].
 */
@Composable
fun PrecaricaVicine(
    stato: HomeStato,
    telecamere: ArrayList<Telecamera>,
    motori: MutableMap<String, PosterCamera>,
    hoContenuto: (Telecamera) -> Boolean,
) {
    val densita = LocalDensity.current
    // The preload window edges are converted to pixels once per composition, using the current
    // density.
    val avvioPx = with(densita) { 230.tv.roundToPx() }
    val finePx = with(densita) { 345.tv.roundToPx() }
    // L'effetto resta vivo finché non cambia stato: legge sempre gli ultimi valori.
    val telecamere = rememberUpdatedState(telecamere)
    val hoContenuto = rememberUpdatedState(hoContenuto)
    // The lambda is remembered, so every loop pass hands the same key function to the engines.
    val chiave = remember { { camera: Telecamera -> camera.id } }
    // The loop lasts until stato changes or the composable leaves, because delay is where
    // cancellation lands. The telecamere and hoContenuto it sees are always the latest, through
    // rememberUpdatedState.
    LaunchedEffect(stato) {
        while (true) {
            val vicinanza = motoreVivoIndispensabile(
                stato, telecamere.value, motori, chiave, avvioPx, finePx
            ) { camera -> hoContenuto.value(camera) }
            if (StatoPreload.motoreInPreloadSelettivo(stato, vicinanza)) {
                // A null from eseguiPrior skips the full pass for this round. The loop tries again
                // after the pause.
                PriorContratto.slot(PriorContratto.Classe.PosterPreload).eseguiPrior()?.let { pass ->
                    try {
                        // The pass is closed in finally, so it is released even if the work throws
                        // or the coroutine is cancelled.
                        motoreIndispensabile(stato, telecamere.value, motori, chiave, avvioPx, finePx)
                    } finally {
                        pass.close()
                    }
                }
            }
            // Each camera lacking content adds 20 ms, capped at 999. For example, 3 missing
            // cameras give 60.
            val mancanza =
                minOf(999L, indispensabileSenzaContenuto(stato, telecamere.value, avvioPx, finePx, hoContenuto.value) * 20L)
            // If content is missing, the loop polls faster: 3 missing cameras give 40 + 60 = 100
            // ms. With none missing, the wait is 280 ms. The 1000 ms cap only applies above 48
            // missing cameras, since 40 + 999 = 1039.
            val pausa = (if (mancanza > 0) 40L + mancanza else 280L).coerceAtMost(1000L)
            delay(pausa)
        }
    }
    DisposableEffect(stato) {
        onDispose { }
    }
}
