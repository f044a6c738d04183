/*
 * Reports a relay test as refused, keeping the measured time.
 */
package top.comunicazione.player.android

suspend fun Applicazione.provaRelayRifiuto(did: String, u: String, relay: String, ms: Long) =
    mandaEsitoProva(this, did, u, relay, "rifiuto_456", ms)
