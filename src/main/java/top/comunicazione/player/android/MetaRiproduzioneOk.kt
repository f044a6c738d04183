/*
 * Builds the telemetry map for a playback that succeeded. The event name is fixed to
 * "riproduzione_ok", the two extra fields and the code are null, and the test reason comes from
 * the player. The decoder list is derived from the format's MIME type.
 */
package top.comunicazione.player.android

import androidx.media3.common.Format
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.ErrorePlayer.Ambiente
import top.comunicazione.player.core.UscitaAudio

internal class MetaRiproduzioneOk(
    private val riproduttore: Riproduttore,
    private val formato: Format?,
    private val primoFotogrammaMs: Long,
) : (
    Ambiente,
    String,
    String?,
) -> Map<String, Any?> {

    override fun invoke(
        ambiente: Ambiente,
        privacy: String,
        sorgente: String?,
    ): Map<String, Any?> {
        return ErrorePlayer.meta(
            "riproduzione_ok", null, null, null, riproduttore.motivoProva,
            riproduttore.contenuto, formato?.sampleMimeType,
            formato?.codecs,
            formato?.width ?: 0, formato?.height ?: 0,
            formato?.frameRate, riproduttore.ultimiAudio,
            Riproduttore.decoderDi(formato?.sampleMimeType),
            ambiente, privacy, sorgente,
            try {
                // A failure reading audio-output data leaves out only those fields instead of
                // failing the whole map.
                UscitaAudio.campi(riproduttore.datiAudio())
            } catch (t: Throwable) {
                emptyMap()
            },
        ).apply {
            // Added after meta returns, so the map meta gives back must be mutable for this put to
            // compile.
            put("primo_fotogramma_ms", primoFotogrammaMs)
        }
    }
}
