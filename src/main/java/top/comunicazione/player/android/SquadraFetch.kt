/*
 * Builds the team path from the code and the device did, appends a giorni query parameter when one
 * is given, then sends a GET with segretoHeader.
 */
package top.comunicazione.player.android

import java.io.IOException
import top.comunicazione.player.core.Xui

suspend fun Applicazione.squadraFetch(s: String, giorni: Int? = null): Any? {
    // Without a did no path can be built, so this throws IOException before any request is made.
    val d = identita.did() ?: throw IOException("senza did")
    return domini.fetch(
        domini.appPath() + Xui.percorsoSquadra(s, d, null) + (giorni?.let { "&giorni=$it" } ?: ""),
        "GET", segretoHeader(), oltre200 = setOf(400, 403, 404)
    )
}
