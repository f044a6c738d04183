package top.comunicazione.player.core

/**
 * DNS esclusi per utente fino a un istante (secondi), nella memoria sotto `prefisso + utente`
 * come mappa DNS (con la barra finale) → scadenza: i DNS segnati con «http 464» (`dns464_`) e
 * quelli di una gara fallita (`dnsgara_`). Chi legge e riscrive tiene il lucchetto dell'oggetto.
 */
class Esclusioni(private val memoria: KeyValueStore, private val prefisso: String, private val durataS: Long = 6 * 3600L) {

    private fun conBarra(dns: String): String = dns.trim().let { if (it.isEmpty() || it.endsWith("/")) it else "$it/" }

    /** Le esclusioni salvate di [utente], scadute comprese. */
    fun leggi(utente: String): MutableMap<String, Long> = try {
        Xui.obj(Xui.parse(memoria.get(prefisso + utente))).orEmpty()
            .mapNotNull { (k, v) -> Xui.stringa(v)?.toDoubleOrNull()?.let { k to it.toLong() } }.toMap(LinkedHashMap())
    } catch (e: Exception) { LinkedHashMap() }

    fun scrivi(utente: String, esclusi: Map<String, Long>) {
        if (esclusi.isEmpty()) memoria.remove(prefisso + utente) else memoria.set(prefisso + utente, Xui.serializza(esclusi))
    }

    /** Esclude [dns] per [utente] da [ora] (secondi) per la durata; le voci scadute si tolgono. */
    fun segna(ora: Long, utente: String, dns: String) = synchronized(this) {
        if (utente.isEmpty() || dns.isBlank()) return@synchronized
        val m = leggi(utente).filterValues { it > ora }.toMap(LinkedHashMap())
        m[conBarra(dns)] = ora + durataS
        scrivi(utente, m)
    }

    /** I DNS ancora esclusi per [utente] a [ora]; null se non ce n'è nessuno salvato. */
    fun esclusi(ora: Long, utente: String): Set<String>? =
        leggi(utente).takeIf { it.isNotEmpty() }?.filterValues { it > ora }?.keys
}
