package top.comunicazione.player

import android.app.Application
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SostitutiTest {
    @Test
    fun httpsVersoIlBackendArrivaAiSostituti() {
        SostitutiDiProva.avvia()
        val c = URL("https://portale.example/_bo/register-device").openConnection() as HttpsURLConnection
        c.connectTimeout = 10_000
        c.readTimeout = 10_000
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"hid":"prova-robolectric","platform":"android"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
        val corpo = c.inputStream.reader().readText()
        assertTrue(corpo, Regex(""""did":"\d{4}-\d{4}"""").containsMatchIn(corpo))
    }
}
