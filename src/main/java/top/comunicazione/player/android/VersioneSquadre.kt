package top.comunicazione.player.android

/** Passa la versione squadre ricevuta a squadre; gli errori sono ignorati. */
suspend fun Applicazione.versioneSquadre(v: String) {
    // Exceptions from squadre.versione stop here; callers never see a failure.
    try {
        squadre.versione(v)
    } catch (e: Exception) {
        // errore ignorato
    }
}
