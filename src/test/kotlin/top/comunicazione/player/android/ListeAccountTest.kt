package top.comunicazione.player.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import top.comunicazione.player.core.Pagina

/** J6: le liste dell'account del backoffice (famiglia/famiglia123), aggiunte e tolte dalle Impostazioni. */
class ListeAccountTest : ProvaUi() {
    /** I nomi delle liste dell'account [account] sul backoffice del sostituto. */
    @Suppress("UNCHECKED_CAST")
    private fun listeSulBackoffice(account: String): List<Any?> =
        ((sostituti.Dati.backend["account"] as List<Map<String, Any?>>).first { it["username"] == account }["liste"] as List<Map<String, Any?>>)
            .toList().map { it["name"] }

    private fun campi(v: View): List<EditText> =
        if (v is EditText) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { campi(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun unaListaAggiuntaDalBackofficeArrivaEToltaSparisceAncheDalBackoffice() {
        // Le liste dell'account tornano come nei dati alla fine (i sostituti vivono per tutta la JVM).
        @Suppress("UNCHECKED_CAST")
        val liste = (sostituti.Dati.backend["account"] as List<Map<String, Any?>>).first { it["username"] == "famiglia" }["liste"] as MutableList<Any?>
        val prima = liste.toList()
        try {
            aggiuntaETolta()
        } finally {
            liste.clear()
            liste.addAll(prima)
        }
    }

    private fun aggiuntaETolta() {
        entra("famiglia", "famiglia123")
        // La lista non ha profili: l'app chiede il primo; da lì si va alle Impostazioni.
        aspetta { app.navigazione.corrente == Pagina.PROFILO }
        regola.runOnIdle { app.navigazione.vai(Pagina.IMPOSTAZIONI, false) }
        tocca("impostazioni-sezione-playlist")
        tocca("imp-aggiungi")
        aspetta { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        val c = campi(dialogo.window!!.decorView)
        // L'account e la sua password vengono dalla lista in uso.
        assertEquals(listOf("famiglia", "famiglia123"), c.take(2).map { it.text.toString() })
        c[2].setText("https://config.example")
        c[3].setText("altrove")
        c[4].setText("altrove123")
        c[5].setText("Ufficio")
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        aspetta { app.archivio.lista().any { it.playlistName == "Ufficio" } }
        assertEquals(listOf("Casa", "Ufficio"), listeSulBackoffice("famiglia"))

        // Esci → Disconnetti toglie la lista in uso, qui e sul backoffice (dopo che l'app ha preso le liste nuove).
        lascia(3000)
        val tolta = app.archivio.selezionata()!!.playlistName
        regola.runOnIdle { app.navigazione.vai(Pagina.IMPOSTAZIONI, false) }
        tocca("impostazioni-sezione-esci")
        tocca("imp-disconnetti")
        aspetta { testoPresente("Sì") }
        regola.onNodeWithText("Sì").performClick()
        aspetta { tolta !in listeSulBackoffice("famiglia") }
        assertFalse(app.archivio.lista().any { it.playlistName == tolta })
    }
}
