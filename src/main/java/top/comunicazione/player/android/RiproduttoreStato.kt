/*
 * Holds the player screen's state as Compose mutable state, so every assignment is observed by
 * composables that read it.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.Tracce

class RiproduttoreStato {
    var rotella by mutableStateOf(false)
    var messaggio by mutableStateOf<String?>(null)

    var inPausa by mutableStateOf(false)

    var proporzioni by mutableStateOf(0)

    /**
     * Read by the reconnect callback, together with the player's dash source, to choose the DASH
     * fallback.
     */
    var dash by mutableStateOf(false)

    var primoFotogrammaMs by mutableStateOf<Long?>(null)

    var sorgente by mutableStateOf("")

    /**
     * Set from the attempt number of each reconnect request.
     */
    var tentativi by mutableStateOf(0)

    var etichettaProporzioni by mutableStateOf<String?>(null)

    var videoNonSupportato by mutableStateOf(false)

    var privacyMuta by mutableStateOf(false)

    /** Tracce audio del player corrente. */
    var tracceAudio by mutableStateOf<List<Tracce.Audio>>(emptyList())

    /**
     * Starts at -1, outside any list index, until a track is chosen; tracciaSottotitoli uses the
     * same start value.
     */
    var tracciaAudio by mutableStateOf(-1)
    var tendinaAudio by mutableStateOf(false)
    var etichetteAudio by mutableStateOf<List<String>>(emptyList())

    /** Tracce dei sottotitoli, quella scelta e la tendina. */
    var tracceSottotitoli by mutableStateOf<List<Tracce.Sottotitolo>>(emptyList())
    var tracciaSottotitoli by mutableStateOf(-1)
    var tendinaSottotitoli by mutableStateOf(false)
    /** Il testo dei sottotitoli da mostrare ora. */
    var testoSottotitoli by mutableStateOf("")
}
