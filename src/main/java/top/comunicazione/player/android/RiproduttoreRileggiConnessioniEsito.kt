package top.comunicazione.player.android

import top.comunicazione.player.core.ConnessioniStato

suspend fun Riproduttore.rileggiConnessioniEsito(
    sorgente: String, apertura: Int, http: Int
) {
    // Rilegge lo stato delle connessioni; gli errori sono ignorati.
    val esito = try {
        app.connessioni.controlla(true, this)
    } catch (ignorato: Exception) {
        // A failed check stops everything silently.
        return
    }
    // vale solo se la sorgente e l'apertura sono ancora quelle di partenza
    if (chiuso || url != sorgente || apertura != aperture) return
    if (esito !is ConnessioniStato.Esito.Piene) return
    // With active downloads, the full state is handled as full connections; otherwise it is only
    // measured for the stream.
    if (app.connessioni.download() > 0) {
        connessioniPiene(esito)
        return
    }
    soloMisura(esito, "flusso", http)
}
