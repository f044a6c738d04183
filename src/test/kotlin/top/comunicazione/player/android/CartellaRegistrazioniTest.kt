package top.comunicazione.player.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** La cartella delle registrazioni scelta col selettore di sistema, dalle Impostazioni (al tocco). */
class CartellaRegistrazioniTest : ProvaUi() {
    @Test
    fun laCartellaSceltaColSelettoreDiventaQuellaDelleRegistrazioni() {
        entra()
        primoProfilo("tradizionale")
        tocca("puntini")
        aspetta { testoPresente("Impostazioni") }
        regola.onNodeWithText("Impostazioni").performClick()
        tocca("impostazioni-sezione-dispositivo")
        tocca("imp-download")
        // Al tocco "Cartella" apre il selettore di sistema; la cartella scelta torna all'activity.
        tocca("imp-reg-cartella")
        var richiesta: Intent? = null
        scenario.onActivity { richiesta = shadowOf(it).nextStartedActivityForResult?.intent }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, richiesta?.action)
        val albero = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ARegistrazioni")
        scenario.onActivity { shadowOf(it).receiveResult(richiesta, Activity.RESULT_OK, Intent().setData(albero)) }
        aspetta { app.scarica.cartellaInUso() == "saf:$albero" }
        // La riga della cartella mostra la scelta.
        aspetta { testoPresente("Memoria interna, Registrazioni") }
    }
}
