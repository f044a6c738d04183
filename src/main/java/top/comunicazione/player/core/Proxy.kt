package top.comunicazione.player.core

/**
 * Logica del proxy: decide quali URL passano dal proxy, li avvolge sul nodo
 * attivo e interpreta i codici di risposta.
 *
 * Il nodo riceve l'URL gia' codificato con encodeURIComponent.
 */
object Proxy {

    /** codici di errore del player trattati come errori di rete */
    val ERRORI_DI_RETE = setOf(
        "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED",
        "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT",
        "ERROR_CODE_IO_UNSPECIFIED",
        "ERROR_CODE_TIMEOUT",
    )

    data class Cambio(val motivo: String, val nodo: Nodo?)

    data class Nodo(val id: String, val base: String)

    /** Un'assegnazione del server: i nodi e la scadenza dell'assegnazione */
    class Assegnazione(val nodi: List<Nodo>, val scadeA: Long) {
        /** indice del nodo attivo nella lista */
        var indice = 0
        /** fallimenti del nodo attuale; si azzera al cambio */
        val fallimenti = ArrayList<Long>()

        // Null once avanza has moved indice past the last node, since avanza never wraps or
        // clamps.
        val attivo: Nodo? get() = nodi.getOrNull(indice)
        // Clearing here keeps fallimenti counting failures of the current node only.
        internal fun avanza() { indice++; fallimenti.clear() }
    }

    /**
     * Va instradato via proxy solo se l'host dell'URL [hostFinale] e' tra gli host XUI
     * e non tra quelli dell'app. Non si instradano gli URL gia' avvolti (/r/http...)
     * ne' quelli di themoviedb.org/tmdb.org.
     */
    fun daInstradare(hostFinale: String?, hostsXui: List<String>, hostsApp: List<String>): Boolean {
        // hostDi yields "" for anything without an http or https scheme, so such URLs are never
        // routed.
        val h = hostDi(hostFinale)
        // The wrapped check runs on the full URL, where the nested scheme's colon is encoded as
        // %3A. This keeps an already wrapped URL from being wrapped twice. The app list wins over
        // the XUI list.
        return h.isNotEmpty() && !Regex("""/r/https?%3A""", RegexOption.IGNORE_CASE)
            .containsMatchIn(hostFinale ?: "") &&
            !Regex("""themoviedb\.org$|tmdb\.org$""", RegexOption.IGNORE_CASE)
                .containsMatchIn(h) &&
            !inLista(h, hostsApp) && inLista(h, hostsXui)
    }

    /**
     * Only list entries are lowercased, so host must already be lowercase, as hostDi returns it.
     */
    fun inLista(host: String, hosts: List<String>): Boolean =
        hosts.any { it.lowercase() == host }

    /** Avvolge un URL sul nodo dato */
    fun wrap(url: String, base: String): String =
        "${base.trimEnd('/')}/r/${Xui.encodeURIComponent(url)}"

    /** Percorsi dei flussi e dell'API XUI */
    val PERCORSO_APERTO = Regex("""/(live|movie|series|timeshift)/|player_api\.php""")

    enum class Esito { RIFIUTO, ACCOUNT, ACCOUNT_SE_TUTTI, NODO_DA_PROVARE, NIENTE }

    enum class TipoErrore { RETE, SERVER, ALTRO }

    /**
     * Esito di un codice di risposta: 403 e 429 contano come rifiuto solo se
     * arrivano dal proxy stesso.
     */
    fun esito(codice: Int, sulProprioProxy: Boolean): Esito = when (codice) {
        511, 512 -> Esito.ACCOUNT_SE_TUTTI
        451, 452, 453 -> Esito.ACCOUNT
        455, 456, 458 -> Esito.RIFIUTO
        502 -> Esito.NODO_DA_PROVARE
        // From any other host these codes pass through as NIENTE.
        403, 429 -> if (sulProprioProxy) Esito.RIFIUTO else Esito.NIENTE
        else -> Esito.NIENTE
    }

    /**
     * 502 and the rejection codes have no message and yield null.
     */
    fun messaggioAccount(motivo: Int): String? = when (motivo) {
        451 -> "La tua lista è scaduta: rivolgiti a chi te l'ha data"
        452 -> "Questa lista è bloccata: contatta chi fornisce il servizio"
        453 -> "Questa lista è disabilitata: contatta chi fornisce il servizio"
        511, 512 -> "Nome utente o password non validi per questa lista: contatta chi fornisce il servizio"
        else -> null
    }

    /** Estrae l'host (in minuscolo) da un URL; stringa vuota se non c'e' */
    fun hostDi(url: String?): String =
        Regex("""^https?://([^/?#:]+)""").find(url ?: "")?.groupValues?.get(1)?.lowercase() ?: ""
}
