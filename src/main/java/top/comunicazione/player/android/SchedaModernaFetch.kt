/*
 * Builds the card URL from the app path, sez and the URL-encoded id, then hands the whole request
 * to domini.fetch.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Xui

// Scheda moderna: GET condizionale (If-None-Match con l'ETag precedente), 404 accettato.
internal class SchedaModernaFetch(
    private val applicazione: Applicazione,
    private val sez: String,
    private val id: String,
) {
    /**
     * Encoding id keeps slashes or spaces in it from splitting the path; a null prevEtag sends no
     * headers at all.
     */
    suspend operator fun invoke(prevEtag: String?) = applicazione.domini.fetch(
        applicazione.domini.appPath() + "_bo/scheda/" + sez + "/" + Xui.encodeURIComponent(id),
        "GET", prevEtag?.let { mapOf("If-None-Match" to it) } ?: emptyMap(),
        saltaQuotaZero = true, oltre200 = setOf(404)
    )
}
