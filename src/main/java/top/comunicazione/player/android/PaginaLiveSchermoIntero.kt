package top.comunicazione.player.android

import top.comunicazione.player.core.LiveStato

/** Riporta nell'applicazione se la live è a schermo intero. */
internal suspend fun aggiornaSchermoIntero(
    app: Applicazione,
    stato: LiveStato,
) {
    // This copies the value once, so later changes need another call.
    app.liveSchermoIntero = stato.schermoIntero
}
