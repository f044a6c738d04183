/*
 * Captures an event's fields, its video format and its decoder list when built. Each time it is
 * invoked with environment, privacy and source, it builds the telemetry map through
 * ErrorePlayer.meta, reading the player's content, recent audio and audio-output data only at call
 * time.
 */
package top.comunicazione.player.android

import androidx.media3.common.Format
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.ErrorePlayer.Ambiente
import top.comunicazione.player.core.UscitaAudio

/** Telemetria di un evento prodotto dal riproduttore, con lo stato corrente del video. */
internal class MetaEvento(
    private val evento: String,
    private val campo2: String?,
    private val campo3: String?,
    private val codice: Int?,
    private val motivoProva: String?,
    private val riproduttore: Riproduttore,
    private val formato: Format?,
    private val decoder: List<ErrorePlayer.Decoder>,
) : (
    Ambiente,
    String,
    String?,
) -> Map<String, Any?> {

    /**
     * A null format gives null MIME type, codecs and frame rate, and 0 for width and height.
     */
    override operator fun invoke(
        ambiente: Ambiente,
        privacy: String,
        sorgente: String?,
    ): Map<String, Any?> =
        ErrorePlayer.meta(
            evento, campo2, campo3, codice,
            motivoProva, riproduttore.contenuto,
            formato?.sampleMimeType, formato?.codecs,
            formato?.width ?: 0, formato?.height ?: 0,
            formato?.frameRate, riproduttore.ultimiAudio,
            decoder, ambiente, privacy, sorgente,
            try {
                // Any Throwable while reading audio-output data drops only those fields, so the
                // map is still built.
                UscitaAudio.campi(riproduttore.datiAudio())
            } catch (t: Throwable) {
                emptyMap()
            },
        )
}
