package top.comunicazione.player.android

/**
 * Chiede l'elenco delle squadre una volta sola, se non è già stato chiesto,
 * non è in corso e non è già stato letto. Gli errori vengono ignorati.
 */
suspend fun aggiornaSquadre(app: Applicazione) {
    try {
        val sq = app.squadre
        if (sq.chiesto || sq.inVolo) return
        // chiesto is set before the call, so later calls never retry a failed request.
        sq.chiesto = true
        if (sq.elenco != null) return
        sq.aggiorna()
    } catch (e: java.util.concurrent.CancellationException) { throw e } catch (e: Exception) { }
}
