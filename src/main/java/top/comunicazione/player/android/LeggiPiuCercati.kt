package top.comunicazione.player.android

/** Se la versione segnalata e' nuova (o manca l'elenco) rileggi il dataset; gli errori sono ignorati. Suspend: usa leggi(). */
suspend fun Applicazione.leggiPiuCercati(versione: String?) {
    try {
        // A null or blank version never triggers a reload, even when elenco is missing.
        if (versione.isNullOrBlank()) return
        // rileggi solo se e' una versione nuova o manca l'elenco
        val letta = piuCercati.memoria.get("piu_cercati_v")
        if (versione != letta || piuCercati.elenco == null) piuCercati.leggi(versione, letta)
    } catch (e: Exception) {
        // errore ignorato
    }
}
