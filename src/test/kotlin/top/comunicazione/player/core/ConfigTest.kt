/*
 * Checks how Config spaces its re-reads after a failure. Domini gets a network with no client, so
 * every refresh fails and returns null. Each round clears lastRefresh and prossimoTentativo so
 * that the next refresh really tries, then records attesaGuasto. The last step checks that a
 * refresh called before prossimoTentativo skips the attempt.
 */
package top.comunicazione.player.core

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import top.comunicazione.player.ConISostituti
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config as ConfigRobolectric
import top.comunicazione.player.android.Applicazione

/** Le riletture della config dopo un guasto. */
@RunWith(ConISostituti::class)
@ConfigRobolectric(application = Application::class)
class ConfigTest {
    @Test
    fun ogniGuastoRaddoppiaLAttesaDaSeiMinutiAMezzOra() = runBlocking {
        val memoria = KeyValueStore(RuntimeEnvironment.getApplication().getSharedPreferences("config-test", 0))
        // Una rete senza client: ogni lettura fallisce.
        val domini = Domini(Applicazione.ReteUnica(), memoria, Orologio(), CatenaDomini(Domini.HARDCODED, emptyList(), null)) { emptyMap<String, Any>() }
        val config = Config(domini, memoria, Orologio(), {}, { emptyMap() }, null)
        // Five failures in a row: 360000 doubles to 720000 and then to 1440000. The next doubling
        // would give 2880000, but it is held at 1800000, and it stays there.
        val attese = (1..5).map {
            config.lastRefresh = 0L
            config.prossimoTentativo = 0L
            assertNull(config.refresh(false))
            config.attesaGuasto
        }
        assertEquals(listOf(360_000L, 720_000L, 1_440_000L, 1_800_000L, 1_800_000L), attese)
        // Prima del prossimo tentativo non si prova nemmeno: l'attesa resta.
        config.lastRefresh = 0L
        // prossimoTentativo still holds the value set by the fifth failure, so refresh returns
        // null without trying, and the wait does not double again.
        assertNull(config.refresh(false))
        assertEquals(1_800_000L, config.attesaGuasto)
    }
}
