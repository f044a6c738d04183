package top.comunicazione.player.android

/** Passa la versione campionati ricevuta a squadre; gli errori sono ignorati. */
suspend fun Applicazione.versioneCampionati(v: String) {
    // Exceptions from versioneCampionati stop here; callers never see a failure.
    try {
        squadre.versioneCampionati(v)
    } catch (e: Exception) {
        // errore ignorato
    }
}
