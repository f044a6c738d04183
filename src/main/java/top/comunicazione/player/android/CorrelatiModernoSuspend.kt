package top.comunicazione.player.android


/** Blocco sospeso di `correlatiModerno`: chiede i correlati di un percorso alla cache del dispositivo. */
internal class CorrelatiModernoSuspend(
    private val applicazione: Applicazione,
) : suspend (String) -> Any? {

    override suspend fun invoke(percorso: String): Any? {
        val cache = applicazione.cacheDispositivo
        // The cache gets the path without its "_bo/" prefix, while the request keeps the full
        // path.
        return cache.attraverso(
            percorso.removePrefix("_bo/"),
            "correlati",
            { etag -> applicazione.correlatiModerno(etag, percorso) },
            applicazione::inFondo,
            { },
        )
    }
}
