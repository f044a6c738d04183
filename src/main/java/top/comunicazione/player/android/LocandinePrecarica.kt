package top.comunicazione.player.android

import top.comunicazione.player.core.Precarica.Voce

/**
 * Se la precarica è accesa, annota la voce e ne carica la locandina alle dimensioni indicate.
 */
internal suspend fun precarica(voce: Voce) {
    if (Locandine.precaricaAcceso) {
        // Noted before loading, so the entry is recorded even if carica throws.
        Locandine.annota("precarica", voce.url)
        Locandine.carica(voce.url, voce.larghezza, voce.altezza)
    }
}
