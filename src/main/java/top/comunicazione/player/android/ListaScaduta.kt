package top.comunicazione.player.android

internal suspend fun Riproduttore.listaScaduta() {
    // Si ricontrollano le connessioni; gli errori si ignorano
    try {
        // Passes true and this player; the result is not used.
        app.connessioni.controlla(true, this)
    } catch (_: Exception) {}
}
