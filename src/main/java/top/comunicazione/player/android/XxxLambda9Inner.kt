package top.comunicazione.player.android

import top.comunicazione.player.core.Risposta

internal suspend fun xxxLambda9Inner(app: Applicazione, s: String?): Risposta {
    // Richiesta delle immagini: con un ETag noto si manda If-None-Match.
    return app.domini.fetch(
        "${app.domini.appPath()}_bo/xxx/categorie",
        "GET",
        headers = if (s != null) mapOf("If-None-Match" to s) else emptyMap(),
        saltaQuotaZero = true
    )
}
