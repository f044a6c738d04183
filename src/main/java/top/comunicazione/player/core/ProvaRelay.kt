package top.comunicazione.player.core

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * La prova della Privacy: il backend (`_bo/privacy/prova`) indica i nodi; per ciascuno si chiede
 * user_info della lista passando dal nodo ([Proxy.wrap]) e se ne legge l'esito.
 */
object ProvaRelay {
    enum class Esito { OK, LISTA_NON_ACCETTA, CANALE_FALLITA, NODI_IRRAGGIUNGIBILI, NESSUN_NODO, CANALE_NON_INCLUSA, RETE }

    /** Quel che chiede il backend: i nodi da provare e se la lista include la Privacy. */
    data class Prova(val nodi: List<Proxy.Nodo>, val inclusa: Boolean)

    /** L'esito, lo stato HTTP che l'ha deciso, la durata e per ogni nodo provato l'esito da mandare. */
    data class Risultato(
        val esito: Esito,
        val codice: Int? = null,
        val ms: Long = 0L,
        val esiti: List<Pair<String, String>> = emptyList(),
    )

    /** La prova dalla risposta del backend: `{"inclusa": bool, "nodes": [{"id", "base"}]}`. */
    fun daRisposta(m: Map<*, *>?): Prova = Prova(
        Xui.arr(m?.get("nodes")).orEmpty().mapNotNull { n ->
            Xui.obj(n)?.let { o -> Xui.stringa(o["base"])?.takeIf { it.isNotBlank() }?.let { Proxy.Nodo(Xui.stringa(o["id"]).orEmpty(), it) } }
        },
        m?.get("inclusa") != false,
    )

    private suspend fun stato(url: String): Int? = withContext(Dispatchers.IO) {
        try {
            val c = URL(url).openConnection() as HttpURLConnection
            try {
                c.connectTimeout = 8_000; c.readTimeout = 8_000
                c.responseCode
            } finally { c.disconnect() }
        } catch (e: Exception) { null }
    }

    /**
     * Prova i nodi in ordine sui DNS della lista: il primo che risponde decide. 200 è OK; 455,
     * 456 e 458 sono un rifiuto della lista; 451-453, 511 e 512 un problema dell'account; rete
     * assente o 502 fanno passare al DNS o al nodo seguente.
     */
    suspend fun esegui(
        prova: Prova, dns: List<String>, utente: String, password: String,
        aggiorna: suspend () -> Any?, attendiRete: suspend () -> Any?,
    ): Risultato {
        if (!prova.inclusa) return Risultato(Esito.CANALE_NON_INCLUSA)
        if (prova.nodi.isEmpty()) return Risultato(Esito.NESSUN_NODO)
        attendiRete()
        val inizio = System.currentTimeMillis()
        val esiti = ArrayList<Pair<String, String>>()
        for (nodo in prova.nodi) {
            for (d in dns) {
                val codice = stato(Proxy.wrap(Xui.buildUrl(d, utente, password), nodo.base))
                val ms = System.currentTimeMillis() - inizio
                when (codice?.let { Proxy.esito(it, true) }) {
                    null, Proxy.Esito.NODO_DA_PROVARE -> { esiti.add(nodo.id to (codice?.let { "http_$it" } ?: "rete")); continue }
                    Proxy.Esito.RIFIUTO -> { esiti.add(nodo.id to "rifiuto_$codice"); return Risultato(Esito.LISTA_NON_ACCETTA, codice, ms, esiti) }
                    Proxy.Esito.ACCOUNT, Proxy.Esito.ACCOUNT_SE_TUTTI -> { esiti.add(nodo.id to "account_$codice"); return Risultato(Esito.CANALE_FALLITA, codice, ms, esiti) }
                    Proxy.Esito.NIENTE -> if (codice in 200..299) {
                        esiti.add(nodo.id to "ok"); aggiorna(); return Risultato(Esito.OK, codice, ms, esiti)
                    } else { esiti.add(nodo.id to "http_$codice"); continue }
                }
            }
        }
        return Risultato(Esito.NODI_IRRAGGIUNGIBILI, null, System.currentTimeMillis() - inizio, esiti)
    }

    /** Una seconda prova quando la prima non arriva ai nodi; [primo] riceve la prima, da segnalare. */
    suspend fun conRipetizione(giro: suspend () -> Risultato, primo: suspend (Risultato) -> Unit): Risultato {
        val r = giro()
        if (r.esito != Esito.NODI_IRRAGGIUNGIBILI && r.esito != Esito.RETE) return r
        primo(r)
        return giro()
    }

    /** Le coppie (nodo, esito) da mandare al backend. */
    fun esitiDaMandare(r: Risultato): List<Pair<String, String>> = r.esiti.filter { it.first.isNotEmpty() }

    /** L'esito in breve, per il diario. */
    fun testoEsito(r: Risultato): String = r.esito.name.lowercase() + (r.codice?.let { " ($it)" } ?: "") + " in ${r.ms} ms"
}
