package top.comunicazione.player.android

/**
 * Legge le immagini delle categorie da `_bo/categorie/immagini`; con un [etag]
 * invia `If-None-Match`.
 */
suspend fun Applicazione.graficaCategorieImmagini(
    etag: String?,
): Any? {
    val url = domini.appPath() + "_bo/categorie/immagini"
    // A null etag sends no If-None-Match header, so the request is unconditional.
    val intestazioni = if (etag != null) mapOf("If-None-Match" to etag) else emptyMap()
    return domini.fetch(url, "GET", intestazioni, saltaQuotaZero = true)
}
