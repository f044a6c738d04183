package top.comunicazione.player.android

class InSecondoPiano(private val riproduttore: Riproduttore) {

    /**
     * Torna in primo piano: se il player era stato chiuso in secondo piano, riparte dal punto
     * salvato.
     */
    fun riprendi() {
        val r = riproduttore.ripresa ?: return
        // Cleared before the closed check, so a saved point is used at most once, even if the
        // player is still open.
        riproduttore.ripresa = null
        if (!riproduttore.chiuso) return
        riproduttore.app.azione(
            "player",
            "primo piano: riparte" + if (r.live) "" else " da ${r.daMs / 1000} s",
        )
        riproduttore.apri(r.url, r.live, r.daMs, r.contenuto, r.chiesta)
    }

    /**
     * Passa in secondo piano: salva il punto di ripresa e chiude il player. Ritorna true se il
     * player è stato chiuso.
     */
    fun sospendi(): Boolean {
        // Player già chiuso o senza sorgente: non c'è niente da fare
        if (riproduttore.chiuso || riproduttore.url.isEmpty()) return false
        // Only the download-pause message allows a resume; any other message or unsupported video
        // releases without one.
        if (riproduttore.stato.videoNonSupportato ||
            (riproduttore.stato.messaggio != null && riproduttore.stato.messaggio !=
                "Download in pausa: il video parte appena la connessione si libera, pu\u00f2 servire un minuto")
        ) {
            // Il video non si legge o c'è un altro messaggio: si libera il player senza ripresa
            riproduttore.dash = null
            riproduttore.rilasciaPlayer()
            return false
        }

        // A failing hook must not stop the suspension.
        try { riproduttore.suSospensione() } catch (_: Exception) {}

        // Punto di ripresa: la posizione attuale, o quella iniziale se non è ancora nota
        val l =
            if (riproduttore.live) 0L
            else riproduttore.posizione().first.takeIf { it > 0 } ?: riproduttore.posizioneIniziale
        riproduttore.ripresa = Riproduttore.Ripresa(
            riproduttore.url, riproduttore.live, l, riproduttore.contenuto, riproduttore.ultimaChiesta,
        )
        // A position of 95000 ms is logged as 95 s.
        riproduttore.app.azione(
            "player",
            "secondo piano: player fermo" + if (riproduttore.live) "" else " a ${l / 1000} s",
        )

        // Set before releasing, so code checking chiuso sees the suspension.
        riproduttore.chiuso = true
        riproduttore.dash = null
        riproduttore.prova?.cancel()
        riproduttore.prova = null
        riproduttore.campioni?.cancel()
        riproduttore.campioni = null
        riproduttore.riaggancio.chiuso = true
        riproduttore.riaggancio.inAttesa = false
        riproduttore.riaggancio.rotella(false)

        riproduttore.rilasciaPlayer()

        // Se lo schermo era stato segnalato come attivo, lo si disattiva
        if (riproduttore.schermo.buildCalled) {
            riproduttore.schermo.buildCalled = false
            @Suppress("UNCHECKED_CAST")
            (riproduttore.schermo.flags as (Boolean) -> Unit)(false)
        }

        riproduttore.stato.rotella = false
        // The pause message is dropped, since the player reopens from the saved point.
        if (riproduttore.stato.messaggio ==
            "Download in pausa: il video parte appena la connessione si libera, pu\u00f2 servire un minuto"
        ) {
            riproduttore.stato.messaggio = null
        }
        return true
    }
}
