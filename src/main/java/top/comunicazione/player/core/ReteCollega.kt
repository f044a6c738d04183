package top.comunicazione.player.core

import top.comunicazione.player.android.Applicazione

/**
 * La rete del collegamento fra telefono e TV, sul backend (`_bo/collega/...`): dalla TV il
 * codice e il suo stato ([DeviceLinkPoller]), dal telefono l'anteprima e la conferma ([Collega]).
 * Gli stati di errore che i chiamanti distinguono tornano come risposte, non come eccezioni.
 */
class ReteCollega(private val app: Applicazione, private val did: String?) {
    private val attesi = setOf(400, 403, 404, 409, 410, 423, 429)

    private suspend fun chiedi(percorso: String, metodo: String = "GET", corpo: String? = null): Risposta =
        app.domini.fetch(app.domini.appPath() + "_bo/collega/" + percorso, metodo,
            app.segretoHeader() + (if (corpo != null) mapOf("Content-Type" to "application/json") else emptyMap()),
            corpo, oltre200 = attesi)

    /** Un codice nuovo per questa TV: `{c, url, scade_s, ogni_s}`. */
    suspend fun codice(): Risposta = chiedi("codice?did=" + Xui.encodeURIComponent(did))

    /** Lo stato del codice [c]: `{stato: "attesa"|"usato", da, scade_s}`; 404/410 codice perso, 403, 423. */
    suspend fun stato(c: String): Risposta =
        chiedi("stato?did=" + Xui.encodeURIComponent(did) + "&c=" + Xui.encodeURIComponent(c))

    /** Dal telefono: l'anteprima della TV col codice [c] e della lista scelta. */
    suspend fun anteprima(c: String, lista: String?): Risposta =
        chiedi("anteprima?c=" + Xui.encodeURIComponent(c) + (lista?.let { "&lista=" + Xui.encodeURIComponent(it) } ?: ""))

    /** Dal telefono: collega alla TV del codice [c] la lista [lista] (con il suo codice e versione). */
    suspend fun conferma(c: String, lista: String?, codice: String?, versione: Int?): Risposta =
        chiedi("conferma", "POST", Xui.serializza(mapOf("c" to c, "did" to did, "lista" to lista, "code" to codice, "v" to versione)))
}
