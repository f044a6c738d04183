/*
 * Issues a GET for the vetrine path under the app path, made conditional when an etag is known.
 */
package top.comunicazione.player.android

suspend fun caricaVetrine(app: Applicazione, etag: String?) = app.domini.fetch(
    app.domini.appPath() + "_bo/vetrine", "GET",
    etag?.let { mapOf("If-None-Match" to "\"$it\"") } ?: emptyMap(),
    saltaQuotaZero = true,
)
