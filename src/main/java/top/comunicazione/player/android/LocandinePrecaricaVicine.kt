package top.comunicazione.player.android

import top.comunicazione.player.core.Precarica.Voce

/**
 * Se la precarica è accesa, annota la voce vicina e ne carica la locandina alle dimensioni indicate.
 */
internal suspend fun precaricaVicine(voce: Voce) {
    // With preloading off, nothing is noted or loaded; same tag as precarica.
    if (Locandine.precaricaAcceso) {
        Locandine.annota("precarica", voce.url)
        Locandine.carica(voce.url, voce.larghezza, voce.altezza)
    }
}
