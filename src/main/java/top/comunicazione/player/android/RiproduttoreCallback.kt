/*
 * Splits one two-argument callback into two actions chosen by caso. With 0, a reconnect request
 * either falls back from DASH, or records the attempt, sends a "riaggancio" event, may start DNS
 * rescue and rebuilds the player. Any other value launches the URL update for a DNS server change
 * on the app scope.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.launch
import top.comunicazione.player.core.Proxy
import top.comunicazione.player.core.ServerInfo

/**
 * [caso] 0: richiesta di riaggancio (tentativo, motivo); altrimenti cambio di server DNS (prima, dopo).
 */
internal class RiproduttoreCallback(
    private val riproduttore: Riproduttore,
    private val caso: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        if (caso == 0) {
            val tentativo = p1 as Int
            val motivo = p2 as String
            if (!riproduttore.chiuso) {
                // With a DASH source in use, the reconnect becomes a fallback and nothing is
                // counted or rebuilt.
                if (riproduttore.dash != null && riproduttore.stato.dash) {
                    riproduttore.ripiegaDaDash("riaggancio ($motivo)")
                    return
                }

                riproduttore.stato.tentativi = tentativo
                riproduttore.app.sonda.invia(
                    "riaggancio",
                    mapOf(
                        "tentativo" to tentativo,
                        "attesa_ms" to riproduttore.riaggancio.ultimaAttesaMs,
                        "motivo" to motivo,
                        "sorgente" to Riproduttore.senzaCredenziali(riproduttore.url),
                    ),
                    false,
                )
                // DNS rescue runs only for error-driven reconnects whose last error was a network
                // one.
                if (motivo.startsWith("errore") && riproduttore.ultimoErrore == Proxy.TipoErrore.RETE) {
                    riproduttore.app.soccorsoDns("player")
                }
                riproduttore.ricostruisci()
            }
        } else {
            riproduttore.app.scope.launch { riproduttore.aggiornaUrlDns(p1 as ServerInfo, p2 as ServerInfo) }
        }
    }
}
