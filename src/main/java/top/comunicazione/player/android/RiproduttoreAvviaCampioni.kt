/*
 * Runs an endless one-second loop that drives the reconnect watchdog from the player's position
 * and the first-frame flag, and reports position outside live mode. It returns only once the
 * player is closed, and skips ticks with no player or with a player built for an older opening.
 * The watchdog is handled in phases: waiting after a retry, not yet started, and running. Each
 * phase decides whether the spinner shows and when cade is called with a reason.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.delay

/**
 * Ogni secondo aggiorna il riaggancio con la posizione del player e, fuori dalla diretta,
 * notifica posizione e durata.
 */
internal suspend fun Riproduttore.avviaCampioni() {
    while (true) {
        delay(1000)
        if (chiuso) return
        val player = player
        if (player == null || aperturaDelPlayer != aperture) continue

        val posizioneMs = player.currentPosition
        // Local copies keep one watchdog and one first-frame value for the whole tick.
        val okRiaggancio = riaggancio
        val ora = System.currentTimeMillis(); val primo = primoFotogramma
        // A closed or given-up watchdog is left alone, but position reporting below still runs.
        if (!okRiaggancio.chiuso && !okRiaggancio.arreso) {
            if (posizioneMs > 0) {
                okRiaggancio.ultimaPosizioneNota = posizioneMs
            }
            if (okRiaggancio.pausaUtente) {
                okRiaggancio.rotella(false)
            } else if (okRiaggancio.inAttesa) {
                // Waiting ends only once started, with a first frame, and with a position that
                // differs from the last one recorded, for example 4000 ms moving to 5000 ms.
                if (okRiaggancio.partito && primo && okRiaggancio.ultimaPosizione >= 0 && posizioneMs != okRiaggancio.ultimaPosizione) {
                    okRiaggancio.inAttesa = false
                    okRiaggancio.ultimaPosizione = posizioneMs
                    okRiaggancio.avanzatoA = ora
                    okRiaggancio.rotella(false)
                } else {
                    // Before the first start the spinner shows at once; afterwards it shows only
                    // after 2 s without progress.
                    val stallo = !okRiaggancio.partito ||
                            ora - okRiaggancio.avanzatoA >= 2000L
                    okRiaggancio.rotella(stallo)
                    okRiaggancio.esegui(ora)
                }
            } else if (!okRiaggancio.partito) {
                if (primo) {
                    okRiaggancio.partito = true; okRiaggancio.saneDa = ora
                    okRiaggancio.ultimaPosizione = posizioneMs; okRiaggancio.avanzatoA = ora
                    okRiaggancio.rotella(false)
                } else if (okRiaggancio.sorgenteAperta &&
                    ora - okRiaggancio.sorgenteDa >= 30000L
                ) {
                    // Resetting sorgenteDa makes the next drop wait a further 30 s instead of
                    // firing every tick.
                    okRiaggancio.sorgenteDa = ora
                    okRiaggancio.cade(ora, "nessun primo fotogramma in 30 s")
                }
            } else {
                if (posizioneMs != okRiaggancio.ultimaPosizione) {
                    val ripresa =
                        okRiaggancio.ultimaPosizione >= 0 && primo
                    okRiaggancio.ultimaPosizione = posizioneMs
                    okRiaggancio.avanzatoA = ora
                    okRiaggancio.rotella(false)
                    if (ripresa && okRiaggancio.saneDa == 0L) {
                        okRiaggancio.saneDa = ora
                    }
                    // After 300000 ms (5 minutes) of healthy progress, the retry count and the
                    // last wait are cleared.
                    if (okRiaggancio.saneDa > 0 && ora - okRiaggancio.saneDa >= 300000L && okRiaggancio.tentativi > 0) {
                        okRiaggancio.tentativi = 0; okRiaggancio.ultimaAttesaMs = 0
                    }
                } else {
                    val stallo = ora - okRiaggancio.avanzatoA >= 2000L
                    okRiaggancio.rotella(stallo)
                    if (ora - okRiaggancio.avanzatoA >= 12000L) {
                        // Moving avanzatoA forward spaces repeated drops 12 s apart.
                        okRiaggancio.avanzatoA = ora
                        okRiaggancio.cade(ora, "posizione ferma da 12 s")
                    }
                }
            }
        }
        // Position is reported only off live and when the duration is known.
        if (!live && player.duration != androidx.media3.common.C.TIME_UNSET) {
            suPosizione(player.currentPosition, player.duration)
        }
    }
}
