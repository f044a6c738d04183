package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performSemanticsAction
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** Dal telefono si collega una TV scrivendo il codice che la TV mostra sotto il QR. */
class CollegaTest : ProvaUi() {
    /** Una chiamata della TV al backend del sostituto: lo stato e il corpo JSON (vuoto con 204). */
    private fun tv(percorso: String, segreto: String? = null, corpo: String? = null): Pair<Int, JSONObject> {
        val c = URL("https://portale.example/_bo/$percorso").openConnection() as HttpsURLConnection
        segreto?.let { c.setRequestProperty("X-Device-Secret", it) }
        if (corpo != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(corpo.toByteArray()) }
        }
        val testo = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText().orEmpty()
        return c.responseCode to JSONObject(testo.ifEmpty { "{}" })
    }

    /** Scrive [codice] con la tastiera delle cifre della pagina e lo conferma. */
    private fun scrivi(codice: String) {
        tocca("collega-codice")
        aspetta { ce("home-tastiera") }
        // I tasti col loro clic (il pannello della tastiera sta sopra la pagina).
        regola.onNodeWithTag("tasto-svuota").performSemanticsAction(SemanticsActions.OnClick)
        codice.forEach { regola.onNode(hasTestTag("tasto-$it") or hasTestTag("tasto-fuoco-$it")).performSemanticsAction(SemanticsActions.OnClick) }
        regola.onNodeWithTag("nome-conferma").performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun unaTvSiCollegaColSuoCodiceDopoUnCodiceSbagliato() {
        // La TV: un altro dispositivo, registrato sul backend, che chiede il suo codice.
        val registrata = tv("register-device", corpo = """{"hid":"tv-di-prova","platform":"android","model":"TV di prova"}""").second
        val (did, segreto) = registrata.getString("did") to registrata.getString("secret")
        val codice = tv("collega/codice?did=$did", segreto).second.getString("c")

        entra()
        // Il primo profilo, poi le Impostazioni dal menu dei puntini.
        primoProfilo("tradizionale")
        dalleImpostazioni()
        tocca("impostazioni-sezione-dispositivo")
        tocca("imp-collega")
        aspetta { ce("collega-codice") }
        scrivi(if (codice == "11111111") "22222222" else "11111111")
        aspetta { ce("collega-errore") }
        scrivi(codice)
        aspetta { testoPresente("TV di prova", true) }
        tocca("collega-conferma")
        aspetta { ce("collega-fatto") }
        // La TV riceve la lista del telefono al suo prossimo giro dell'attivazione.
        val (stato, consegna) = tv("attivazione?did=$did", segreto)
        assertEquals(200, stato)
        assertEquals("attivo", consegna.getString("username"))
    }
}
