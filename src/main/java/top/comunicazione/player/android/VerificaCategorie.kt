package top.comunicazione.player.android

/** Controlla le categorie XXX, ignorando gli errori. */
suspend fun verificaCategorie(app: Applicazione) {
    // Any Exception stops here, cancellation included, so this function never throws one to its
    // caller.
    try { app.sappiCategorieXxx() } catch (_: Exception) {}
}
