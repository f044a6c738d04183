/*
 * Offers two service calls: a JSON POST under the app path carrying the secret header, and a
 * per-season card read through the device cache, fetched by SchedaModernaFetch only when the cache
 * supplies nothing.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.CacheDispositivo

internal class CacheRigheTre(private val app: Applicazione) {
    /**
     * The URL is appPath() plus path; statuses 400, 403, 404, 410 and 429 go to fetch as oltre200.
     */
    suspend fun richiesta(path: String, body: String): Any? = app.domini.fetch(
        app.domini.appPath() + path, "POST",
        mapOf("Content-Type" to "application/json") + app.segretoHeader(), body,
        oltre200 = setOf(400, 403, 404, 410, 429),
    )

    /** Scheda per stagione, nella cache del dispositivo con chiave `scheda/<id>/<stagione>`. */
    suspend fun scheda(id: String, stagione: String): Any? = app.cacheDispositivo.attraverso(
        "scheda/$id/$stagione",
        null,
        buscaDa = SchedaModernaFetch(app, id, stagione)::invoke,
        avvia = app::inFondo,
        propagaA = { CacheDispositivo.RISORSE },
    )
}
