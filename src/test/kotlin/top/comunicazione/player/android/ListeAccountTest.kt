package top.comunicazione.player.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import top.comunicazione.player.core.Pagina

/** Le liste dell'account del backoffice (famiglia/famiglia123), aggiunte e tolte dalle Impostazioni. */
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

    /** Dalla pagina dei profili, il pulsante Impostazioni; poi la sezione Playlist. */
    private fun allaPlaylistDaiProfili() {
        aspetta { app.navigazione.corrente == Pagina.PROFILI && ce("profili-pulsante-1") }
        tocca("profili-pulsante-1")
        aspetta { app.navigazione.corrente == Pagina.IMPOSTAZIONI && testoPresente("Playlist") }
        regola.onNodeWithText("Playlist").performClick()
    }

    private fun aggiuntaETolta() {
        entra("famiglia", "famiglia123")
        primoProfilo("moderno")
        tocca("home-barra-profilo")
        allaPlaylistDaiProfili()
        aspetta { testoPresente("Aggiungi una playlist") }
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
        // Solo l'esito dell'aggiunta: la lista grezza "famiglia", sostituita dalle liste dell'account, non va al backoffice.
        aspetta { ShadowToast.showedToast("Liste aggiornate: 2. Puoi cambiarle da Impostazioni.") }
        assertFalse(ShadowToast.showedToast("Playlist non collegata a un account"))

        // Le liste dell'account arrivano senza profili: l'app chiede il primo, indietro porta ai
        // profili. La lista nuova si sceglie lì: "+" chiede in quale lista, il primo profilo di
        // "Ufficio" la mette in uso.
        aspetta { app.navigazione.corrente == Pagina.PROFILO && ce("nuovo-nome-campo") }
        tasto(KeyEvent.KEYCODE_BACK)
        tocca("profilo-nuovo")
        aspetta { testoPresente("In quale lista?") }
        regola.onNodeWithText("Ufficio").performClick()
        primoProfilo("moderno", "Lavoro", conPin = false)
        assertEquals("Ufficio", app.archivio.selezionata()!!.playlistName)

        // La cartella dei download scelta per il profilo di "Ufficio" si dimentica con la lista.
        val profilo = app.scarica.profilo()!!
        regola.runOnIdle { Registrazioni(app, app.scope).applica("pubblica:download") }
        assertEquals("pubblica:download", app.scarica.cartellaScelta(profilo))

        // Disconnetti toglie la lista in uso, qui e sul backoffice.
        tocca("home-barra-profilo")
        allaPlaylistDaiProfili()
        aspetta { testoPresente("Disconnetti") }
        regola.onNodeWithText("Disconnetti").performClick()
        aspetta { testoPresente("Sì") }
        regola.onNodeWithText("Sì").performClick()
        aspetta { "Ufficio" !in listeSulBackoffice("famiglia") }
        // Un DELETE solo: le liste ricaricate dall'account lasciano in uso la prima.
        aspetta { ShadowToast.showedToast("Liste aggiornate: 1. Puoi cambiarle da Impostazioni.") && app.archivio.selezionata() != null }
        lascia(1_000)
        assertFalse(ShadowToast.showedToast("Operazione non riuscita (HTTP 404)"))
        assertEquals(listOf("Casa"), app.archivio.lista().map { it.playlistName })
        assertNull(app.scarica.cartellaScelta(profilo))
        assertFalse(profilo in app.scarica.registro())
    }
}
