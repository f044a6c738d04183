package top.comunicazione.player.android

/**
 * Rivalida le categorie della sezione live; gli errori vengono ignorati.
 */
internal suspend fun rivalidaCategorieLive(app: Applicazione) {
    // Any exception, including one from reading the catalogue, is swallowed.
    try {
        val c = app.catalogo
        c.rivalidaCategorie("live")
    } catch (e: Exception) {
    }
}
