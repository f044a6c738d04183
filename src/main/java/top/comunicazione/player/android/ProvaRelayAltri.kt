package top.comunicazione.player.android

import top.comunicazione.player.core.ProvaRelay

// manda l'esito della prova per ogni altra coppia, con lo stesso tempo misurato
suspend fun Applicazione.provaRelayAltri(did: String, u: String, risultato: ProvaRelay.Risultato, altri: List<Pair<String, String>>) {
    // Every pair reuses risultato.ms, so no relay in altri gets its own timing.
    for ((relay, esito) in altri) mandaEsitoProva(this, did, u, relay, esito, risultato.ms)
}
