/*
 * Dispatches a no-argument call on one Riproduttore by classId, covering playback queries, audio
 * and subtitle picks, panel toggles, aspect-ratio cycling, back navigation and load-failure
 * reporting. Several ids reach the same call, and ids outside 0 to 24 fall through to datiAudio.
 * Branches that only set state return Unit; the others return whatever the called member returns.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.launch
import top.comunicazione.player.core.Pagina

class PlayerLambda1(
    val riproduttore: Riproduttore,
    val classId: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> riproduttore.ricollegaPerPrivacy()
            1 -> riproduttore.conAudio()
            2 -> riproduttore.conSottotitoli()
            3 -> riproduttore.stato.inPausa
            4 -> riproduttore.richiestaEsplicita()
            5 -> riproduttore.conAudio()
            6 -> riproduttore.conSottotitoli()
            7 -> riproduttore.stato.inPausa
            8 -> riproduttore.conAudio()
            9 -> riproduttore.conSottotitoli()
            10 -> riproduttore.stato.inPausa
            11 -> riproduttore.conAudio()
            12 -> riproduttore.stato.inPausa
            13 -> riproduttore.richiestaEsplicita()
            14 -> riproduttore.apriConEsterno()
            15 -> {
                riproduttore.stato.tendinaAudio = false
                Unit
            }
            16 -> {
                riproduttore.stato.tendinaSottotitoli = false
                Unit
            }
            17 -> {
                riproduttore.noAlDialogo = true
                Unit
            }
            18 -> {
                // Cycles through the five modes 0 to 4 and wraps: from 4, (4 + 1) % 5 gives 0,
                // which is labelled Adatta.
                val nuova = (riproduttore.stato.proporzioni + 1) % 5
                riproduttore.stato.proporzioni = nuova
                // Both the state and the session copy are updated before applicaProporzioni runs.
                riproduttore.app.proporzioniSessione = riproduttore.stato.proporzioni
                riproduttore.applicaProporzioni()
                val modo = when (riproduttore.stato.proporzioni) {
                    1 -> "Riempi"
                    2 -> "Zoom"
                    3 -> "4:3"
                    4 -> "21:9"
                    else -> "Adatta"
                }
                // Label text and the time at which it expires
                riproduttore.etichetta.mNext = modo
                riproduttore.etichetta.mData = System.currentTimeMillis() + 2000L
                riproduttore.stato.etichettaProporzioni = modo
                // Telemetry reports the mode, the label, a scale of 1.3333334 for mode 3, 1.3125
                // for mode 4 and 1 otherwise, and resizeMode as read after applicaProporzioni.
                riproduttore.app.sonda.invia(
                    "proporzioni",
                    mapOf(
                        "modo" to riproduttore.stato.proporzioni,
                        "etichetta" to modo,
                        "scala" to when (riproduttore.stato.proporzioni) {
                            3 -> 1.3333334f
                            4 -> 1.3125f
                            else -> 1f
                        },
                        "resizeMode" to riproduttore.view.resizeMode
                    ),
                    false
                )
                // cicloProporzioni runs as a coroutine on the application scope, so this branch
                // returns before it finishes.
                riproduttore.app.scope.launch { riproduttore.cicloProporzioni() }
                Unit
            }
            19 -> {
                // An unsupported video is handed to an external app instead of toggling pause.
                if (riproduttore.stato.videoNonSupportato) riproduttore.apriConEsterno()
                else riproduttore.commutaPausa()
            }
            20 -> {
                riproduttore.stato.tendinaAudio = true
                Unit
            }
            21 -> {
                riproduttore.stato.tendinaSottotitoli = true
                Unit
            }
            22 -> riproduttore.avvioFilm
            23 -> {
                // Steps back only while the player is still open and is the current page, so a
                // late call cannot pop some other page.
                if (!riproduttore.chiuso && riproduttore.app.navigazione.corrente == Pagina.PLAYER) {
                    riproduttore.app.navigazione.indietro()
                }
                Unit
            }
            24 -> {
                // Reports failure only if no first frame was ever recorded; the message depends on
                // whether the stream is live.
                if (riproduttore.stato.primoFotogrammaMs == null) {
                    riproduttore.stato.messaggio = if (riproduttore.live) {
                        "Canale non disponibile"
                    } else {
                        "Non sono riuscito a caricare il video"
                    }
                    // The source url goes through senzaCredenziali before it is sent.
                    riproduttore.app.sonda.invia(
                        "resa",
                        mapOf("sorgente" to Riproduttore.Companion.senzaCredenziali(riproduttore.url)),
                        false
                    )
                }
                Unit
            }
            else -> riproduttore.datiAudio()
        }
    }
}
