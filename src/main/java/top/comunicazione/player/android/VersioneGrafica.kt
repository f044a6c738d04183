package top.comunicazione.player.android

/** Passa la versione categorie-grafica ricevuta a graficaCategorie; gli errori sono ignorati. */
suspend fun Applicazione.versioneGrafica(v: String) {
    // Exceptions from graficaCategorie.versione stop here; callers never see a failure.
    try {
        graficaCategorie.versione(v)
    } catch (e: Exception) {
        // errore ignorato
    }
}
