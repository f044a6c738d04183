package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Stato dell'OSD (On-Screen Display): pulsanti in alto e al centro, una **striscia**
 * per il salto nel VOD, visibilità **temporizzata** (si nasconde dopo 5 s d'inattività
 * durante la riproduzione), **scorciatoie** telecomando dirette (canale o episodio ±1,
 * salto 10 s nel VOD), e **solo i controlli realmente disponibili**.
 *
 * La logica è **pura**: la vista Compose disegna solo ciò che questo stato dice ed
 * esegue via [Azioni].
 */
class Osd(
    val azioni: Azioni,
    val vod: Boolean = false,
    val conAudio: () -> Boolean,
    val episodi: Boolean = false,
    val attivoDi: (Pulsante) -> Boolean = { true },
    val conCuore: () -> Boolean = { false },
    val conSottotitoli: () -> Boolean = { false },
    /** Vero se il contenuto è in pausa: in pausa l'OSD non si nasconde da solo. */
    val inPausa: () -> Boolean,
) {
    /** Privacy della sessione: disponibilità, commutazione e stato in corso, impostati dal chiamante. */
    var conPrivacy: () -> Boolean = { false }
    var suPrivacy: () -> Unit = {}
    var privacyInCorso: () -> Boolean = { false }
    var privacyCommutata by mutableIntStateOf(0)
        private set
    var provaVista: Boolean = false // privacyInCorso al tick precedente
    var spostamentoMs by mutableStateOf(0L)
        private set
    private var seekA: Long = 0

    /** Tocco di un pulsante: mostra l'OSD e, se attivo, lo esegue. */
    fun toccaPulsante(p: Pulsante, ora: Long) {
        mostra(ora)
        if (!attivo(p)) return
        fuoco = p
        esegui(p)
        // The action may have disabled the touched button, so the focus returns to Play if needed.
        riallinea()
    }

    // ---- Pulsanti ----------------------------------------------------------------

    enum class Pulsante { INDIETRO, PRECEDENTE, SUCCESSIVO, PROPORZIONI, SOTTOTITOLI, AUDIO, PREFERITO, PRIVACY, PLAY_STOP, STRISCIA }

    /** Pulsanti in alto: indietro e proporzioni, poi in coda i controlli disponibili
     *  (sottotitoli, audio, preferito, privacy). */
    fun alto(): List<Pulsante> =
        ALTO + listOfNotNull(
            Pulsante.SOTTOTITOLI.takeIf { conSottotitoli() },
            Pulsante.AUDIO.takeIf { conAudio() },
            Pulsante.PREFERITO.takeIf { conCuore() },
            Pulsante.PRIVACY.takeIf { conPrivacy() },
        )

    /** Controlli centrali: sul VOD senza episodi solo play; altrimenti precedente/play/successivo. */
    fun centro(): List<Pulsante> =
        if (vod && !episodi) listOf(Pulsante.PLAY_STOP) else CENTRO_DIRETTA

    fun attivo(p: Pulsante) = attivoDi(p)

    // ---- Visibilità e temporizzazione --------------------------------------------

    var visibile by mutableStateOf(false)
    /** Focus del D-pad sui pulsanti dell'OSD. */
    var fuoco by mutableStateOf(Pulsante.PLAY_STOP)
        internal set

    private var nascondiA: Long = 0

    fun mostra(ora: Long) {
        visibile = true
        // Each call restarts the window: shown at 1_000, the OSD hides on the first tick at 6_000
        // or later.
        nascondiA = ora + NASCONDI_DOPO_MS
    }

    fun nascondi() { visibile = false }

    internal fun riallinea() {
        // PRIVACY is checked separately because attivoDi defaults to true even when privacy is
        // unavailable.
        if (!attivo(fuoco) || (fuoco == Pulsante.PRIVACY && !conPrivacy())) fuoco = Pulsante.PLAY_STOP
    }

    /** Scorciatoia telecomando (OSD visibile o no). */
    fun suTasto(tasto: Tasto, ora: Long) {
        when (tasto) {
            // Back never restarts the timer and does nothing when the OSD is already hidden.
            Tasto.INDIETRO -> { if (visibile) nascondi(); return }
            Tasto.PLAY_PAUSA -> { azioni.playStop(); mostra(ora); return }
            else -> {}
        }
        // ±10 s nel VOD: a OSD nascosto o col focus sulla striscia le frecce orizzontali
        // accumulano il salto e mostrano l'OSD; il salto parte dopo 300 ms (in aggiorna).
        if (vod && (tasto == Tasto.SINISTRA || tasto == Tasto.DESTRA)) {
            // When the OSD is shown and focus is elsewhere, the arrows fall through to button
            // navigation below.
            val liberoPerSeek = !visibile || fuoco == Pulsante.STRISCIA
            if (liberoPerSeek) {
                fuoco = Pulsante.STRISCIA; mostra(ora)
                // Opposite presses cancel out: pressing ▶, ▶, ◀ leaves 10_000 pending.
                spostamentoMs += if (tasto == Tasto.DESTRA) 10_000 else -10_000
                // Each press pushes the deadline back, so a burst of arrows becomes one jump.
                seekA = ora + 300
                return
            }
        }
        // The first key on a hidden OSD only reveals it, so OK here does not trigger Play.
        if (!visibile) { // OSD nascosto: ogni tasto lo mostra col focus su Play
            fuoco = Pulsante.PLAY_STOP; mostra(ora); return
        }
        mostra(ora)
        riallinea() // rete di sicurezza: il focus deve sempre essere su un pulsante attivo
        when (tasto) {
            Tasto.OK -> { esegui(fuoco); riallinea() }
            Tasto.SU -> fuoco = when (fuoco) { // dal centro si sale a indietro; dalla striscia al play
                Pulsante.PRECEDENTE, Pulsante.SUCCESSIVO, Pulsante.PLAY_STOP -> Pulsante.INDIETRO
                Pulsante.STRISCIA -> Pulsante.PLAY_STOP
                else -> fuoco
            }
            Tasto.GIU -> fuoco = when (fuoco) { // dal centro alla striscia (solo VOD); dall'alto al play
                // Live playback has no bar below, so ↓ from previous or next leaves the focus
                // where it is.
                Pulsante.PRECEDENTE, Pulsante.SUCCESSIVO -> if (vod) Pulsante.STRISCIA else fuoco
                Pulsante.PLAY_STOP -> if (vod) Pulsante.STRISCIA else Pulsante.PLAY_STOP
                Pulsante.STRISCIA -> fuoco // la barra è l'ultima riga: ↓ non si muove
                else -> Pulsante.PLAY_STOP
            }
            Tasto.SINISTRA -> { // ◀ ▶ scorrono la riga del focus, solo tra i pulsanti attivi
                // If the focus is not in the filtered row, the index is -1 and the focus stays.
                // The ends of the row do not wrap.
                val riga = (if (alto().contains(fuoco)) alto() else centro()).filter(::attivo)
                val i = riga.indexOf(fuoco); if (i > 0) fuoco = riga[i - 1]
            }
            Tasto.DESTRA -> {
                val riga = (if (alto().contains(fuoco)) alto() else centro()).filter(::attivo)
                val i = riga.indexOf(fuoco); if (i >= 0 && i < riga.size - 1) fuoco = riga[i + 1]
            }
            else -> {}
        }
    }

    enum class Tasto { OK, SU, GIU, SINISTRA, DESTRA, INDIETRO, PLAY_PAUSA }

    /** Tocco sullo schermo: alterna l'OSD (se visibile lo nasconde all'istante). */
    fun tocca(ora: Long) {
        // Showing by tap always resets the focus to Play. Hiding by tap ignores the timer.
        if (visibile) nascondi() else { fuoco = Pulsante.PLAY_STOP; mostra(ora) }
    }

    /**
     * Tick dell'OSD: applica il salto accumulato quando la sua attesa è scaduta e
     * [orologioLibero] lo consente, poi nasconde l'OSD scaduto (mai in pausa, durante
     * la privacy o con un salto in coda). Ritorna true se lo stato è cambiato.
     */
    fun aggiorna(ora: Long, orologioLibero: Boolean): Boolean {
        var spostato = false
        // The pending jump is sent as a single call once 300 ms pass without a new arrow and the
        // caller reports the clock free, so pressing ▶ three times sends salta(30_000).
        if (spostamentoMs != 0L && ora >= seekA && orologioLibero) {
            // The total is cleared before the call, which lets the OSD time out again from this
            // same tick.
            val cons = spostamentoMs; spostamentoMs = 0
            azioni.salta(cons); spostato = true
        }
        val pv = privacyInCorso()
        // This runs only on the tick where privacy goes from active to inactive, and restarts the
        // visible window from now.
        if (provaVista && !pv && visibile) nascondiA = ora + 5_000 // privacy appena finita: altri 5 s di OSD
        provaVista = pv
        // l'OSD non scade con un salto in coda
        if (visibile && !inPausa() && !pv && spostamentoMs == 0L && ora >= nascondiA) {
            visibile = false
            spostato = true
        }
        return spostato
    }

    /** Esegue l'azione del pulsante [p], se attivo. */
    fun esegui(p: Pulsante) {
        if (!attivo(p)) return
        when (p) {
            Pulsante.INDIETRO -> azioni.indietro()
            Pulsante.PRECEDENTE -> if (episodi) azioni.episodio(-1) else azioni.canale(-1)
            Pulsante.SUCCESSIVO -> if (episodi) azioni.episodio(1) else azioni.canale(1)
            Pulsante.PLAY_STOP -> azioni.playStop()
            Pulsante.PROPORZIONI -> azioni.proporzioni()
            Pulsante.SOTTOTITOLI -> azioni.sottotitoli()
            Pulsante.AUDIO -> azioni.audio()
            Pulsante.PREFERITO -> azioni.preferito()
            Pulsante.PRIVACY -> commutaPrivacy()
            Pulsante.STRISCIA -> azioni.playStop() // OK sulla striscia = play/pausa
        }
    }

    /** Privacy: se disponibile, conta la commutazione e la chiede al chiamante. */
    fun commutaPrivacy() {
        // When privacy is unavailable, the toggle is not counted and the caller is not called.
        if (!conPrivacy()) return
        privacyCommutata++
        suPrivacy()
    }

    // ---- Definizioni --------------------------------------------------------------

    companion object {
        val ALTO = listOf(Pulsante.INDIETRO, Pulsante.PROPORZIONI)
        val CENTRO_DIRETTA = listOf(Pulsante.PRECEDENTE, Pulsante.PLAY_STOP, Pulsante.SUCCESSIVO)
        const val NASCONDI_DOPO_MS = 5_000L
    }
}
