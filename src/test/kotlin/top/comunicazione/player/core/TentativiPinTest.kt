/*
 * Checks TentativiPin's lockout with a movable clock, and how Parentale matches a PIN against a
 * stored salted fingerprint or a plain stored value.
 */
package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Test

class TentativiPinTest {
    @Test
    fun cinqueErroriBloccanoPerTrentaSecondiEIlPinGiustoSblocca() {
        var ora = 1_000L
        val tentativi = TentativiPin { ora }
        val salvato = Parentale.impronta("1234", "ab")
        // The first four wrong PINs give ERRATO; the fifth gives ATTENDI and starts the lock.
        repeat(4) { assertEquals(TentativiPin.Esito.ERRATO, tentativi.prova("0000", listOf(salvato))) }
        assertEquals(TentativiPin.Esito.ATTENDI, tentativi.prova("0000", listOf(salvato)))
        // Locked: even the right PIN waits.
        assertEquals(TentativiPin.Esito.ATTENDI, tentativi.prova("1234", listOf(salvato)))
        // After 30000 ms the lock is over and the right PIN gives OK.
        ora += 30_000
        assertEquals(TentativiPin.Esito.OK, tentativi.prova("1234", listOf(salvato)))
    }

    @Test
    fun improntaSaleEHashEConfrontoInChiaro() {
        val salvato = Parentale.impronta("1234", "ab")
        assertEquals(true, Parentale.corrisponde("1234", salvato))
        assertEquals(false, Parentale.corrisponde("1235", salvato))
        // A stored value that is not a fingerprint is compared to the PIN as plain text.
        assertEquals(true, Parentale.corrisponde("9999", "9999"))
        // A value shaped like a fingerprint that does not match the PIN gives false.
        assertEquals(false, Parentale.corrisponde("1234", "h1\$ab"))
    }
}
