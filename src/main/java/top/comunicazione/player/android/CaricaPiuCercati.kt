package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato

// Carica i più cercati una sola volta, alla prima entrata nella scheda Cerca:
// oltre all'elenco ancora vuoto conta lettoUnaVolta, così la lettura non si
// ripete a ogni nuova entrata.
internal suspend fun caricaPiuCercati(stato: HomeStato, app: Applicazione) {
    if (stato.scheda == HomeStato.Scheda.CERCA) {
        val ci = app.piuCercati
        if (ci.elenco == null && !ci.lettoUnaVolta) {
            // The flag is set before reading, so a failed or empty read is not retried on
            // re-entry.
            ci.lettoUnaVolta = true
            ci.leggi(null, null)
        }
    }
}
