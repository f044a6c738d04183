package top.comunicazione.player.android

import java.io.IOException
import top.comunicazione.player.core.Xui

/** Blocchi sospesi condivisi: con [classId] 0 si chiede l'EPG della diretta per il did
 *  del dispositivo, altrimenti si fa verificare il blocco alla telemetria. */
internal class DirettaSuspend(
    private val applicazione: Applicazione,
    private val classId: Int,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        when (classId) {
            0 -> {
                // Without a did no request is made, and the IOException reaches the caller.
                val did = applicazione.identita.did() ?: throw IOException("senza did")
                val domini = applicazione.domini
                // The did is URI-encoded because it is sent as a query parameter.
                val indirizzo = applicazione.domini.appPath() + "_bo/epg/diretta?did=" + Xui.encodeURIComponent(did)
                return domini.fetch(indirizzo, "GET", applicazione.segretoHeader(), oltre200 = setOf(400, 403))
            }
            else -> {
                // This branch serves every classId other than 0.
                applicazione.telemetria.verificaBlocco()
                return Unit
            }
        }
    }
}
