package top.comunicazione.player.android

/**
 * Migrazione dei profili.
 */
internal suspend fun Applicazione.avviaGiri4() {
        // Gli errori della migrazione vengono ignorati.
        try {
        // A failed migration does not stop startup and is not retried.
        archivio.migraProfili()
        } catch (e: Exception) {
        }
}
