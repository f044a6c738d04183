package top.comunicazione.player.core

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections

/** La rete delle dirette DASH: manifest e segmenti con i biscotti che il server imposta. */
object DashRete {

    /** Una risposta aperta: il [corpo] si legge finché non si chiude, poi [suChiusa]. */
    class Aperta(
        val codice: Int,
        val motivo: String?,
        val intestazioni: Map<String, List<String>>,
        val lunghezza: Long,
        val finale: String,
        val corpo: Any,
        val suChiusa: () -> Unit,
    )

    /** I biscotti della sessione, mandati ai percorsi che li coprono. */
    class Biscotti {
        class Uno(val nome: String, val valore: String, val percorso: String, val scadeA: Long?)

        private val tutti = ArrayList<Uno>()

        /** Legge le intestazioni Set-Cookie di una risposta. */
        @Synchronized fun prendi(intestazioni: Map<String?, List<String>>) {
            val ora = System.currentTimeMillis()
            intestazioni.entries.filter { it.key.equals("Set-Cookie", true) }.flatMap { it.value }.forEach { riga ->
                val parti = riga.split(';').map { it.trim() }
                val (nome, valore) = parti[0].split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                val attributi = parti.drop(1).associate { it.substringBefore('=').lowercase() to it.substringAfter('=', "") }
                val scadeA = attributi["max-age"]?.toLongOrNull()?.let { ora + it * 1000 }
                tutti.removeAll { it.nome == nome }
                tutti += Uno(nome, valore, attributi["path"]?.ifEmpty { null } ?: "/", scadeA)
            }
            tutti.removeAll { ProxyLambda(ora, 4)(it) as Boolean }
        }

        /** L'intestazione Cookie per [percorso], i percorsi più lunghi prima; null se nessuno. */
        @Synchronized fun per(percorso: String): String? = tutti
            .filter { percorso.startsWith(it.percorso) && !(ProxyLambda(System.currentTimeMillis(), 4)(it) as Boolean) }
            .sortedWith(VodEpisodiComparator(5))
            .joinToString("; ") { GuidaLambda(15)(it) as String }.ifEmpty { null }
    }

    /** Una sessione di rete per una diretta: tiene i biscotti e le connessioni aperte. */
    class Sessione(private val ua: String) {
        val aperte: MutableSet<HttpURLConnection> = Collections.synchronizedSet(HashSet())
        val biscotti = Biscotti()

        /** Il corpo di una risposta. */
        class Corpo(private val flusso: InputStream) {
            fun read(buffer: ByteArray, offset: Int, n: Int) = flusso.read(buffer, offset, n)
            fun close() = flusso.close()
        }

        /** Che cosa si chiede: il manifest, un pezzo o il seguito di un pezzo. */
        fun tipo(manifest: Boolean, url: String, posizione: Long) =
            if (manifest || url.substringBefore('?').endsWith(".mpd")) "manifest" else if (posizione > 0) "seguito" else "pezzo"

        /** Apre [url] da [posizione] per [lunghezza] byte (-1: fino in fondo). */
        fun richiedi(tipo: String, url: String, posizione: Long, lunghezza: Long, gzip: Boolean): Aperta {
            val c = URL(url).openConnection() as HttpURLConnection
            aperte += c
            c.connectTimeout = 8_000
            c.readTimeout = if (tipo == "manifest") 8_000 else 15_000
            c.setRequestProperty("User-Agent", ua)
            if (!gzip) c.setRequestProperty("Accept-Encoding", "identity")
            if (posizione > 0 || lunghezza >= 0) {
                c.setRequestProperty("Range", "bytes=$posizione-" + if (lunghezza >= 0) "${posizione + lunghezza - 1}" else "")
            }
            biscotti.per(c.url.path.ifEmpty { "/" })?.let { c.setRequestProperty("Cookie", it) }
            try {
                val codice = c.responseCode
                biscotti.prendi(c.headerFields)
                val flusso = if (codice >= 400) c.errorStream ?: ByteArrayInputStream(ByteArray(0)) else c.inputStream
                return Aperta(codice, c.responseMessage, c.headerFields.filterKeys { it != null }.mapKeys { it.key!! },
                    c.contentLengthLong, c.url.toString(), Corpo(flusso)) { aperte -= c; try { c.disconnect() } catch (_: Exception) {} }
            } catch (e: Exception) {
                aperte -= c
                c.disconnect()
                throw e
            }
        }
    }
}
