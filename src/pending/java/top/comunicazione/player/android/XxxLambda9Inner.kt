package top.comunicazione.player.android

internal suspend fun xxxLambda9Inner(app: Applicazione, s: String?): FetchResponse {
    // Richiesta delle immagini: con un ETag noto si manda If-None-Match.
    return app.domini.fetch(
        "${app.domini.appPath()}_bo/xxx/categorie",
        "GET",
        extraHeaders = if (s != null) mapOf("If-None-Match" to s) else emptyMap(),
        ammettiNonModificato = true
    )
}
