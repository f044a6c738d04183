/*
 * Suspending wrapper that passes the app, s and g unchanged to ArchivioModerno.giorno, returning
 * its result.
 */
package top.comunicazione.player.android

internal suspend fun leggiGiorno(app: Applicazione, s: String, g: String) =
    ArchivioModerno.giorno(app, s, g)
