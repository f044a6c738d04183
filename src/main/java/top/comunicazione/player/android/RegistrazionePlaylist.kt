/*
 * Passes the playlist details to telemetry registration and returns whatever that call returns.
 */
package top.comunicazione.player.android

suspend fun registrazionePlaylist(app: Applicazione, playlistId: String, kind: String, partnerId: String, year: Int?) =
    app.telemetria.registerPlaylist(playlistId, kind, partnerId, year)
