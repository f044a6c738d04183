package top.comunicazione.player.core

/**
 * La coda download *in puro codice*: [chiedi] chiede un'immagine per una chat,
 * [finito] riporta l'esito di un fetch, [lascia] toglie la prenotazione di una
 * chat, [avanza] avvia lavori rispettando i limiti globali e per host. Nessun
 * Context, nessun OkHttp, nessun thread: ogni chiamata è un passo chiuso dello
 * stato e ritorna una lista di cmd.
 *
 * La coda dice quello che vuole fare, la shell esegue e segnala come è andata.
 */
class CodaImmagini {
    internal val lavori = LinkedHashMap<String, Lavoro>()
    internal val negativi = HashMap<String, Negativo>()
    private val host = HashMap<String, Host>()
    private var inVolo = 0
    private var seq = 0L // ordine delle richieste

    /** Le chat che aspettano questo download. */
    fun attese(url: String): Set<String> =
        lavori[url]?.attese?.toSet() ?: emptySet()

    /**
     * Si sente parlare di un url:
     * - non valido o non http(s) → “fallito”;
     * - negativo ancora valido → “fallito” subito;
     * - già in coda → la chat si aggiunge alle attese; una richiesta normale
     *   toglie la priorità bassa al lavoro;
     * - altrimenti lo registriamo;
     * - se non è in volo e l'host è sospeso → “sospeso”.
     */
    fun chiedi(raw: String?, chi: String, ora: Long, bassa: Boolean): List<String> {
        val url = UrlImmagine.normalizza(raw) ?: return listOf("fallito ${raw.orEmpty().trim()}")
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) {
            return listOf("fallito $url")
        }
        negativi[url]?.let {
            if (ora < it.finoA) return listOf("fallito $url")
        }
        val esisteva = lavori.containsKey(url)
        val l = lavori.getOrPut(url) { Lavoro(url, UrlImmagine.host(url)).also { it.bassa = bassa } }
        if (!bassa) l.bassa = false
        l.attese.add(chi)
        // Una richiesta bassa non rinfresca l'ordine di un lavoro normale già in coda.
        if (!esisteva || !bassa || l.bassa) {
            seq++
            l.ordine = seq
        }
        val cmd = mutableListOf<String>()
        // A job already in flight is not reported as suspended.
        if (!l.inVolo && ora < statoHost(l.host).sospesoFinoA) cmd.add("sospeso $url")
        cmd.addAll(avanza(ora))
        return cmd
    }

    /**
     * Esito come lo riporta la shell: “ok”, “assente”, “troppe” o un errore
     * qualsiasi. Ignora i lavori che non sono in volo.
     */
    fun finito(url: String, esito: String, ora: Long, attesaSec: Long?): List<String> {
        val l = lavori[url]
        // Stray or repeated outcomes must not call libera again, or the in-flight counters would
        // go below the real count.
        if (l == null || !l.inVolo) return avanza(ora)
        libera(l)
        // The job may go back in the queue after a 429, and a later lascia must be able to send
        // annulla again.
        l.inChiusura = false
        val host = statoHost(l.host)
        val chau = mutableListOf<String>()
        // Nessuno aspetta più: si chiude il lavoro senza cmd.
        if (l.attese.isEmpty()) {
            lavori.remove(url)
            // With nobody waiting, a failure leaves no negative entry, while a success still
            // clears the old one.
            if (esito == "ok") {
                negativi.remove(url)
                host.troppe = 0
            }
            return avanza(ora)
        }
        when (esito) {
            "ok" -> {
                lavori.remove(url)
                negativi.remove(url)
                host.troppe = 0
                chau.add("pronto $url")
            }
            "assente" -> {
                // 404/410: ritentare non serve, negativo per un'ora.
                lavori.remove(url)
                // Counts as one failure, so a later generic error on the same url waits 120 s
                // instead of 60 s.
                negativi[url] = Negativo(1, ora + 3_600_000L, true)
                chau.add("fallito $url")
            }
            "troppe" -> {
                // 429: sospende l'host (Retry-After se c'è, altrimenti un
                // gradino esponenziale), al massimo 5 minuti. Una sospensione
                // in corso non si tocca.
                if (ora >= host.sospesoFinoA) {
                    // Only a successful fetch on the host resets this count.
                    host.troppe++
                    val corta = if (attesaSec != null && attesaSec > 0) {
                        attesaSec * 1000L
                    } else {
                        (30_000L shl minOf(host.troppe - 1, 10))
                    }
                    host.sospesoFinoA = ora + minOf(corta, 300_000L)
                }
                chau.add("sospeso $url")
            }
            else -> {
                val finestra = 5_000L
                host.errori.add(ora)
                host.errori.removeAll { ora - it > finestra }
                // Tre errori nella finestra, o un errore mentre è già lento,
                // rendono l'host lento per 30 s.
                if (host.errori.size >= 3 || ora < host.lentoFinoA) {
                    host.lentoFinoA = ora + 30_000L
                }
                // Two retries, after 1.5 s and 3 s, before the negative entry.
                if (l.tentativi < 2) {
                    l.nonPrimaDi = ora + (1500L shl l.tentativi)
                    l.tentativi++
                    chau.add("riprova $url")
                } else {
                    // Negativo con attesa che cresce a ogni fallimento, al massimo 10 minuti.
                    lavori.remove(url)
                    val neg = negativi[url]
                    val volte = neg?.volte ?: 0
                    // The wait grows with each failure: 60 s, 120 s, 240 s, 480 s, then 600 s from
                    // the fifth on. The shift is capped at 10 to avoid overflow.
                    negativi[url] = Negativo(volte + 1, ora + minOf(60_000L shl minOf(volte, 10), 600_000L), false)
                    chau.add("fallito $url")
                }
            }
        }
        chau.addAll(avanza(ora))
        return chau
    }

    /** Una chat non aspetta più l'url: se nessuno lo aspetta più, il lavoro
     *  in coda si toglie e quello in volo si annulla. */
    fun lascia(ora: Long, raw: String?, chi: String): List<String> {
        val url = UrlImmagine.normalizza(raw) ?: return emptyList()
        val l = lavori[url] ?: return emptyList()
        l.attese.remove(chi)
        val cmd = mutableListOf<String>()
        if (l.attese.isEmpty()) {
            // The job stays so that finito can free the host and global counters when the outcome
            // arrives.
            if (l.inVolo) {
                // Il lavoro resta finché la shell non riporta l'esito.
                if (!l.inChiusura) {
                    l.inChiusura = true
                    cmd.add("annulla $url")
                }
            } else {
                lavori.remove(url)
            }
        }
        cmd.addAll(avanza(ora))
        return cmd
    }

    /**
     * Il cuore: finché ci sono posti liberi (8 in tutto, 4 per host, 2 per un
     * host lento), avvia i lavori in attesa: prima i normali, poi i bassi, a
     * parità il più recente.
     */
    fun avanza(ora: Long): List<String> {
        if (inVolo >= 8) return emptyList()
        val cmd = mutableListOf<String>()
        // Hosts where a normal job was blocked by the quota. Low jobs on them are held back.
        val visti = HashSet<String>()
        // false sorts before true, so normal jobs come first. A higher ordine means a more recent
        // request.
        val ordine = compareBy<Lavoro> { it.bassa }.thenByDescending { it.ordine }
        val abili = lavori.values.filter { !it.inVolo }
            .sortedWith(ordine)
        for (l in abili) {
            if (inVolo >= 8) break
            val hn = l.host
            val h = statoHost(hn)
            // A suspended host or a job in backoff is skipped without blocking the jobs behind it.
            if (ora < h.sospesoFinoA || ora < l.nonPrimaDi) continue
            val quota = when {
                ora < h.lentoFinoA -> minOf(2, 4)
                else -> 4
            }
            if (h.inVolo >= quota) {
                if (!l.bassa) visti.add(hn) // un normale ha trovato l'host pieno
                continue
            }
            // Un basso non passa davanti a un normale fermo sullo stesso host,
            // e per host ne partono al massimo due.
            if (l.bassa && (hn in visti || h.basse >= 2)) continue
            l.inVolo = true
            h.inVolo++
            inVolo++
            if (l.bassa) {
                l.partitaBassa = true
                h.basse++
            }
            if (h.inVolo > (massimoPerHost[hn] ?: 0)) massimoPerHost[hn] = h.inVolo
            if (inVolo > massimoTotale) massimoTotale = inVolo
            cmd.add("avvia ${l.url}")
        }
        return cmd
    }

    /** Il primo istante dopo [ora] in cui un lavoro in attesa potrebbe partire. */
    fun prossimoRisveglio(ora: Long): Long? {
        var prossimo: Long? = null
        for (l in lavori.values) {
            if (l.inVolo) continue
            val h = statoHost(l.host)
            // Jobs in flight are skipped because their end arrives through finito, not a timer.
            // The result is null if no time lies after ora.
            for (t in longArrayOf(h.sospesoFinoA, h.lentoFinoA, l.nonPrimaDi)) {
                if (t > ora && (prossimo == null || t < prossimo)) prossimo = t
            }
        }
        return prossimo
    }

    /**
     * Host state is created on first use and never removed.
     */
    private fun statoHost(nome: String): Host = host.getOrPut(nome) { Host() }

    /**
     * Must match exactly one avvia, or inVolo and basse drift from the real count.
     */
    internal fun libera(l: Lavoro) {
        l.inVolo = false
        inVolo--
        statoHost(l.host).inVolo--
        if (l.partitaBassa) {
            l.partitaBassa = false
            statoHost(l.host).basse--
        }
    }

    // ─── Contatori da guardare nel test ───

    /** Il massimo di lavori in volo insieme. */
    var massimoTotale = 0
        private set

    /** Il massimo di lavori in volo insieme, per host. */
    val massimoPerHost = HashMap<String, Int>()

    private class Host {
        var inVolo = 0
        var basse = 0 // lavori bassi in volo su questo host
        var sospesoFinoA = 0L
        var lentoFinoA = 0L
        var troppe = 0
        val errori = ArrayList<Long>() // istanti degli errori recenti
    }

    internal class Lavoro(val url: String, val host: String) {
        val attese = LinkedHashSet<String>()
        var ordine = 0L
        var nonPrimaDi = 0L
        var tentativi = 0
        var inVolo = false
        var bassa = false
        var partitaBassa = false // partito come basso: conta in Host.basse
        var inChiusura = false
    }

    internal class Negativo(val volte: Int, val finoA: Long, val assente: Boolean)

}
