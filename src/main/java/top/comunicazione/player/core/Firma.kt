/*
 * Holds an IOException for rejected signatures and a signed document with data, key id, issue and
 * expiry times, and a time-validity flag.
 */
package top.comunicazione.player.core

import java.io.IOException

object Firma {

    class Rifiutata(message: String?) : IOException(message)

    /** Documento firmato: dati, chiave, emissione, scadenza e validità temporale. */
    class Documento(
        val dati: Map<String, Any?>,
        val kid: String,
        val iat: Long?,
        val exp: Long?,
        val inTempo: Boolean,
        val v2: Map<String, Any?>,
    )
}
