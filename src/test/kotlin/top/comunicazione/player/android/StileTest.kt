/*
 * Checks that `.tv` and `.tvAlto` sizes scale with the composition locals, and that the carousel
 * snap target `destinazione` lands on the expected card and stays within the card range. `misure`
 * composes the three sizes inside a real activity with the given scales and returns what the
 * composition read. The two tests do not share any state.
 */
package top.comunicazione.player.android

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import top.comunicazione.player.ConISostituti
import org.robolectric.annotation.Config
import top.comunicazione.player.core.destinazione

@RunWith(ConISostituti::class)
@Config(application = Application::class)
class StileTest {
    /** Le misure `.tv` di [scala] (LocalScala) e `.tvAlto` con [testo] (LocalScalaTesto). */
    private fun misure(scala: Float, testo: Float): List<Dp> {
        var lette = emptyList<Dp>()
        // Robolectric builds the activity and drives it through its lifecycle, so `setContent` has
        // a live window to compose into.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CompositionLocalProvider(LocalScala provides scala, LocalScalaTesto provides testo) {
                // Worked example: with scala 1.5 and testo 2, `12.tv` is 18dp and `10.tvAlto` is
                // 10 × 1.5 × 2 = 30dp.
                lette = listOf(12.tv, 12.5f.tv, 10.tvAlto)
            }
        }
        // The test relies on draining the main looper so that the content lambda has run before
        // `lette` is returned.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        return lette
    }

    @Test
    fun tvSegueLaScalaDelTelecomandoEDelTocco() {
        // Sulla TV la scala e' il lato corto / 720 (1080 righe: 1.5); al tocco 1.
        assertEquals(listOf(18.dp, 18.75.dp, 15.dp), misure(1.5f, 1f))
        assertEquals(listOf(12.dp, 12.5.dp, 10.dp), misure(1f, 1f))
        // I testi seguono anche LocalScalaTesto.
        assertEquals(30.dp, misure(1.5f, 2f)[2])
    }

    @Test
    fun loScattoDelCaroselloSiFermaSullaCardGiusta() {
        // From card 3 at position 3.2, velocity -900 moves forward to 4 and +900 moves back to 2.
        // With no velocity, 3.4 stays on 3.
        assertEquals(4, destinazione(3, 3.2f, -900f, 10))
        assertEquals(2, destinazione(3, 3.2f, 900f, 10))
        assertEquals(3, destinazione(3, 3.4f, 0f, 10))
        // Mai fuori dalle card.
        assertEquals(9, destinazione(9, 9f, -900f, 10))
        assertEquals(0, destinazione(0, 0f, 900f, 10))
        assertEquals(0, destinazione(0, 0f, 0f, 0))
    }
}
