package top.comunicazione.player.android

import java.io.IOException
import top.comunicazione.player.core.Xui

/**
 * Chiede a `_bo/epg/ora` la guida in onda per le serie [stagioni], identificando
 * il dispositivo con il suo DID; le risposte 400 e 403 sono ammesse.
 */
suspend fun Applicazione.guidaEpg(stagioni: List<String>): Any? {
    // Without a DID no request is made; the caller gets IOException.
    val did = identita.did() ?: throw IOException("senza did")
    val path = domini.appPath()
    val url = path + "_bo/" +
        "epg/ora?did=${Xui.encodeURIComponent(did)}&s=" +
            stagioni.joinToString(",") {
                Xui.encodeURIComponent(it)
            }
    return domini.fetch(url, "GET", segretoHeader(), oltre200 = setOf(400, 403))
}
