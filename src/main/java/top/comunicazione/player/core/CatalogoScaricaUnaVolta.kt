package top.comunicazione.player.core

import java.io.IOException
import java.io.OutputStream

/** Scarica u nello stream (timeout 6s); uno status fuori da 2xx diventa IOException. */
internal suspend fun Catalogo.scaricaUnaVoltaStream(stream: OutputStream, u: String) {
    val status = http.dentro.scarica(u, stream, 6000L)

    // Any status outside 200..299, including 304 and redirects, throws here.
    if (status !in 200..299) throw IOException("http $status")
}
