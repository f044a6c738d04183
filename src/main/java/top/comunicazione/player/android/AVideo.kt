package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.core.RigheAVideo

/** Se vero, una riga resta spenta finché non è comparsa a video. */
internal val LocalSoloAVideo = compositionLocalOf { false }

/** Chiave semantica con l'id della riga. */
internal val RigaAVideoId = SemanticsPropertyKey<String>("RigaAVideoId")

/** Il registro delle righe già viste; se manca, ogni riga ne ricorda uno suo. */
internal val LocalRigheAVideo = compositionLocalOf<RigheAVideo?> { null }

/**
 * Il contenuto di una riga che gioca la sua parte sulla scala "A video".
 *
 * Con l'A video acceso la riga nasce spenta ([visibile] = false) finché non
 * compare nella finestra con larghezza e altezza non nulle; da lì resta segnata
 * come vista. Fuori dall'A video la riga è sempre accesa.
 */
@Composable
internal fun RigaAVideo(id: String, contenuto: @Composable (visibile: Boolean) -> Unit) {
    val soloAVideo = LocalSoloAVideo.current
    // Without a shared registry, each row keeps its own, so its seen state does not outlive this
    // composition.
    val righe = LocalRigheAVideo.current ?: remember { RigheAVideo() }
    // A row is lit at once when the "A video" mode is off; otherwise only after its id is marked
    // true, and no code here resets it to false.
    val visibile = !soloAVideo || (righe.viste[id] == true)
    // The callback is attached only while the row is still off, so it stops firing once the row is
    // marked.
    Box(
        Modifier
            .semantics { set(RigaAVideoId, id) }
            .quandoAVideo(soloAVideo && !visibile) {
                // Segna la riga come vista, una volta sola.
                if (righe.viste[id] != true) righe.viste[id] = true
            },
        contentAlignment = Alignment.TopStart,
    ) { contenuto(visibile) }
}

/** Se [attivo], esegue [azione] quando l'elemento è posizionato nella finestra
 *  con larghezza e altezza non nulle. */
internal fun Modifier.quandoAVideo(attivo: Boolean, azione: () -> Unit): Modifier =
    if (!attivo) this else this.onGloballyPositioned { c ->
        val r = c.boundsInWindow()
        // A row outside the window has clipped bounds with zero size, so it is not marked as seen.
        if (r.width > 0f && r.height > 0f) azione()
    }
