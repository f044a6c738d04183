/*
 * Triggers best-effort revalidation of a known section's categories key in app.catalogo.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Catalogo

private suspend fun rivalidaCategorieSezione(app: Applicazione, sezione: String) {
    try {
        val catalogo = app.catalogo
        // Sections missing from Catalogo.SEZIONI return without revalidating. Any Exception thrown
        // in this block is swallowed by the catch.
        val sez = Catalogo.SEZIONI[sezione] ?: return
        catalogo.rivalidaCategorie(sezione)
    } catch (e: Exception) {
        // Best-effort: gli errori della rivalidazione vengono ignorati.
    }
}
