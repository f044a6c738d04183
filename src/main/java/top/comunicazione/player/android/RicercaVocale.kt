/*
 * Draws a round microphone button for search fields and builds the action that starts dictation
 * through the system speech recognizer. ricordaAscolto registers an activity-result launcher and
 * returns a remembered lambda that sends the recognition intent through it. The launcher's result
 * goes to a helper built from the app, the field name and the text callback. TastoMicrofono only
 * draws the button and reports taps, so the caller passes the lambda as its onClick.
 */
package top.comunicazione.player.android

import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

/** Il tasto del microfono accanto a un campo di ricerca; [campo] dà il nome al tag. */
@Composable
fun TastoMicrofono(campo: String, altezza: Dp, iconaPt: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The test tag comes from campo, so a field named "cerca" is tagged "cerca-microfono". The
    // clip comes before the background, so the grey fill stays inside the circle. The null
    // indication means taps show no ripple.
    Box(
        modifier
            .size(altezza)
            .testTag("$campo-microfono")
            .clip(CircleShape)
            .background(Color(0xFF333333))
            .clickable(remember { MutableInteractionSource() }, null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icona("\uf130", iconaPt, Color.White) }
}

/** La dettatura: la funzione restituita apre il riconoscimento vocale, il testo capito va a [suTesto]. */
@Composable
fun ricordaAscolto(app: Applicazione, campo: String, suTesto: (String) -> Unit): () -> Unit {
    // The launcher has to be registered during composition. Its callback passes the raw
    // ActivityResult to the object built from app, campo, suTesto and 0.
    val lanciatore = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        RicercaVocaleLambda0(app, campo, suTesto, 0)(it)
    }
    // Keyed on the launcher, so the same lambda is returned across recompositions until the
    // launcher changes.
    return remember(lanciatore) {
        {
            try {
                // The free-form language model asks for general dictation.
                lanciatore.launch(
                    Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                )
            } catch (e: ActivityNotFoundException) {
                // This exception means no installed app handles the intent. The failure is
                // reported through app.azione under the field name and is not rethrown.
                app.azione(campo, "voce non disponibile")
            }
        }
    }
}
