package top.comunicazione.player.android

// Legge l'elenco dei più cercati una sola volta, se non è già presente.
suspend fun letturaPiuCercati(app: Applicazione) {
    if (app.piuCercati.elenco == null && !app.piuCercati.lettoUnaVolta) {
        // Set before reading, so no second read happens even if elenco stays null.
        app.piuCercati.lettoUnaVolta = true
        app.piuCercati.leggi(null, null)
    }
}
