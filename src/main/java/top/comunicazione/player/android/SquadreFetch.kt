/*
 * Conditional GET of the squadre list under the app path: a previous ETag becomes If-None-Match,
 * otherwise no headers are sent.
 */
package top.comunicazione.player.android

internal class SquadreFetch(private val applicazione: Applicazione) {
    suspend operator fun invoke(prevEtag: String?) = applicazione.domini.fetch(
        applicazione.domini.appPath() + "_bo/squadre",
        "GET", prevEtag?.let { mapOf("If-None-Match" to it) } ?: emptyMap(), saltaQuotaZero = true
    )
}
