package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.StringReader

/**
 * Orchestrazione COLLEGA-DISPOSITIVO lato device (TV): chiede un codice di collegamento
 * e ne controlla lo stato con la cadenza decisa dal server, finché il dispositivo non
 * risulta collegato.
 */
class DeviceLinkPoller(
    val orologio: Orologio,
    val rete: ReteCollega
) {

    /** Fase del collegamento. */
    enum class Fase { ATTESA, COLLEGATA, RIPROVO, BLOCCATO }

    // Stato osservabile dalla UI (Compose).
    var fase by mutableStateOf(Fase.ATTESA)
    var codice by mutableStateOf<String?>(null)
    var url by mutableStateOf<String?>(null)
    var da by mutableStateOf<String?>(null)

    /** Conteggio dei cambi del codice. */
    var cambi by mutableStateOf(0)

    /** Se false, i tick e le risposte in arrivo vengono ignorati. */
    var viva = true

    /** Cadenza del polling in ms, da `ogni_s` della risposta al codice (predefinita 10 s). */
    var ogniMs = 10_000L

    var scadeA = 0L
    var prossimoA = System.currentTimeMillis()

    /** Se false, il controllo dello stato viene rimandato al prossimo intervallo. */
    var visibile: () -> Boolean = { true }

    /** Numero di richieste di stato inviate. */
    var richiesteStato = 0
        private set

    var suProgramma: () -> Unit = {}
    var suCollegata: (String?) -> Unit = {}
    var suRifiutato: () -> Unit = {}

    /** Codice nuovo (`/codice`). 200 → attesa, 403 → rifiutato + riprovo, 423 → bloccato per 60 s, altro → riprovo. */
    suspend fun chiediCodice() {
        val r = try {
            rete.codice()
        } catch (_: Exception) {
            riprovo()
            return
        }
        // The call suspends, so viva may have turned false meanwhile; the late response is then
        // dropped.
        if (!viva) return
        when (r.status) {
            200 -> {
                val d: Map<*, *>? = try {
                    (Json.Lettore(StringReader(r.body)).valore() as? Map<*, *>)
                } catch (_: Exception) {
                    null
                }
                val c = Vod.normalizza((d?.get("c") as? String) ?: (d?.get("codice") as? String))
                if (c == null) {
                    riprovo()
                    return
                }
                val ora = System.currentTimeMillis()
                // Solo un codice diverso dal precedente incrementa `cambi`.
                if (c != codice) {
                    codice = c
                    cambi = cambi + 1
                }
                url = (d?.get("url") as? String) ?: ("https://player.example/collega?c=$c")
                // Missing or non-positive scade_s falls back to 604800 s; scade_s 300 gives scadeA
                // = ora + 300000.
                scadeA = ora + ((d?.get("scade_s") as? Number)?.toLong()?.takeIf { it > 0 } ?: 604_800L) * 1000L
                ogniMs = ((d?.get("ogni_s") as? Number)?.toLong()?.takeIf { it > 0 } ?: 10L) * 1000L
                fase = Fase.ATTESA
                prossimoA = ora + ogniMs
            }
            403 -> {
                // A failing callback is swallowed so riprovo still runs.
                try { suRifiutato() } catch (_: Exception) {}
                riprovo()
            }
            423 -> {
                fase = Fase.BLOCCATO
                prossimoA = System.currentTimeMillis() + 60_000L
            }
            else -> riprovo()
        }
    }

    /** Tick del polling: rispetta cadenza dal server + conteggio richieste. */
    suspend fun giro() {
        if (!viva) return
        val ora = System.currentTimeMillis()
        if (ora < prossimoA) return // cadenza decisa dal server, non forzata dal player
        // Once linked, prossimoA is pushed to Long.MAX_VALUE so later ticks return at the first
        // check.
        if (fase == Fase.COLLEGATA) {
            prossimoA = Long.MAX_VALUE
            return
        }
        val c = codice
        // A blocked state or an expired code goes back to asking for a new code instead of
        // checking status.
        if (c == null || fase == Fase.BLOCCATO || ora >= scadeA) {
            chiediCodice()
            return
        }
        // While hidden, the check is postponed by one interval and not counted.
        if (!visibile()) {
            prossimoA = ora + ogniMs
            return
        }
        // Counted before the call, so failed or thrown requests are included too.
        richiesteStato++
        val r = try {
            rete.stato(c)
        } catch (_: Exception) {
            riprovo()
            return
        }
        // The call suspends, so viva may have turned false meanwhile; the late response is then
        // dropped.
        if (!viva) return
        val d: Map<*, *>? = try {
            (Json.Lettore(StringReader(r.body)).valore() as? Map<*, *>)
        } catch (_: Exception) {
            null
        }
        when (r.status) {
            200 -> {
                if (d?.get("stato") == "usato") {
                    fase = Fase.COLLEGATA
                    val via: String? = d?.get("da") as? String
                    da = via
                    prossimoA = Long.MAX_VALUE
                    try { suCollegata(via) } catch (_: Exception) {}
                    return
                }
                (d?.get("scade_s") as? Number)?.let { scadeA = ora + it.toLong() * 1000L }
                fase = Fase.ATTESA
                // Example: prossimoA 1000, ogniMs 10000, ora 50000 gives 50000, so one check runs
                // on the next tick and the normal cadence resumes after it.
                prossimoA = maxOf(prossimoA + ogniMs, ora) // nessun recupero a raffica dopo lunghe pause
            }
            404, 410 -> { chiediCodice() } // codice sconosciuto o scaduto: ne chiede uno nuovo
            403 -> {
                try { suRifiutato() } catch (_: Exception) {}
                riprovo()
            }
            else -> riprovo()
        }
    }

    /** Errore di rete/risposta: fase RIPROVO e nuovo tentativo dopo 30 s. */
    fun riprovo() {
        fase = Fase.RIPROVO
        prossimoA = System.currentTimeMillis() + 30_000L
    }
}
