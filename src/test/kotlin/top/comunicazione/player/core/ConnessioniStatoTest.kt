/*
 * Checks the verdict ConnessioniStato.controlla gives before a stream opens. Each verdict is
 * worked out from a user_info reply, which the lambda passed to the constructor returns together
 * with the label "diretta". The helper builds a 200 reply from a maximum, an active count, an
 * expiry in seconds and a status. Verdicts are Scaduta (expired by status or by date), Piene
 * (connections full) and Parte.
 */
package top.comunicazione.player.core

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** I verdetti della protezione connessioni prima di aprire un flusso. */
class ConnessioniStatoTest {
    /**
     * Expiry one hour from now, in Unix seconds rather than milliseconds, to match exp_date.
     */
    private val tra1h = System.currentTimeMillis() / 1000 + 3600

    private fun stato(max: Int, attive: Int, exp: Long?, status: String = "Active") = ConnessioniStato(Orologio()) {
        // A null exp writes the JSON literal null for exp_date; any other value goes in as a
        // quoted string, as in the other user_info fields.
        Risposta(200, body = """{"user_info":{"max_connections":"$max","active_cons":"$attive","exp_date":${exp?.let { "\"$it\"" }},"status":"$status"}}""") to "diretta"
    }

    @Test
    fun scadutaPerStatoOPerData() = runBlocking {
        assertTrue(stato(2, 0, tra1h, "Expired").controlla(tantoVivo = true) is ConnessioniStato.Esito.Scaduta)
        // tra1h - 7200 is one hour in the past, so the date alone makes it Scaduta even with
        // status Active. With no date at all the stream starts.
        assertTrue(stato(2, 0, tra1h - 7200).controlla(tantoVivo = true) is ConnessioniStato.Esito.Scaduta)
        assertEquals(ConnessioniStato.Esito.Parte, stato(2, 0, null).controlla(tantoVivo = true))
    }

    @Test
    fun pienaQuandoLeConnessioniArrivanoAlMassimo() = runBlocking {
        // At 2 active of 2 the limit is reached and the result is Piene; at 1 of 2 the stream
        // starts.
        assertTrue(stato(2, 2, tra1h).controlla(tantoVivo = true) is ConnessioniStato.Esito.Piene)
        assertEquals(ConnessioniStato.Esito.Parte, stato(2, 1, tra1h).controlla(tantoVivo = true))
        // max 0: nessun limite.
        assertEquals(ConnessioniStato.Esito.Parte, stato(0, 9, tra1h).controlla(tantoVivo = true))
        // Il download in corso conta come una connessione.
        val conDownload = stato(1, 0, tra1h).also { it.downloadInCorso = { true } }
        // With max 1 and 0 active, the running download counts as the one allowed connection,
        // which makes 1 of 1 and gives Piene.
        assertTrue(conDownload.controlla(tantoVivo = true) is ConnessioniStato.Esito.Piene)
    }

    @Test
    fun senzaLetturaSiLasciaAndare() = runBlocking {
        // When the reader returns no reply, the check does not block the stream.
        val muto = ConnessioniStato(Orologio()) { null to "diretta" }
        assertEquals(ConnessioniStato.Esito.Parte, muto.controlla(tantoVivo = true))
    }
}
