package top.comunicazione.player.android

import android.app.Application
import androidx.work.Configuration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Identita
import kotlin.coroutines.cancellation.CancellationException

class Applicazione : Application(), Configuration.Provider {
    lateinit var accesso: Accesso
    val scope = MainScope()

    // At startup, realigns the disabled DNS state; reports a change with the current server info.
    private suspend fun dnsDisattivoAllAvvio(): Boolean {
        // Read before realigning, so the reported info is the state from before any change.
        val info = archivio.serverInfo()
        val cambiato = try {
            accesso.riallineaDnsDisattivo()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        if (cambiato) {
            dnsCambiato("avvio_dns_non_attivo", info)
        }
        return cambiato
    }

    private fun dopoRegistrazione(esito: Identita.Esito) {
        if (esito.cambiato) {
            scope.launch { riregistraListe() }
        }
        scope.launch { controllaStato() }
        mpdElencoSeVecchio()
        val telemetria = telemetria
        val bloccato = esito.bloccato
        // Captured before the overwrite below; otherwise the comparison could never see a
        // difference.
        val prima = telemetria.bloccato
        telemetria.bloccato = bloccato
        // Notify only when the blocked state actually changes.
        if (prima != bloccato) {
            telemetria.suBlocco(bloccato)
        }
    }
}
