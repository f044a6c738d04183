package top.comunicazione.player.core

import java.io.File

/** Conteggio e cancellazione delle registrazioni scaricate di un profilo. */
object RegistrazioniProfilo {
    data class Riepilogo(val n: Int, val byte: Long)

    data class Tolti(val voci: List<Scaricato>, val file: List<File>, val byte: Long)

    /**
     * The whole name must match: "film_" or "episodio_", letters, digits, '_' or '-', then a dot
     * and a lowercase extension.
     */
    val NOME_DOWNLOAD = Regex("^(film|episodio)_[A-Za-z0-9_-]+\\.[a-z0-9]+$")

    /** Cancella le voci scaricate che soddisfano il filtro; gli errori sulla singola voce sono ignorati. */
    fun cancellaDi(scaricati: GestoreScaricati, filtro: (Scaricato) -> Boolean): List<Scaricato> {
        /**
         * The filtered list is a separate copy, so deletions can't disturb the loop. It is
         * returned whole, even for entries whose deletion threw.
         */
        val tolti = scaricati.voci.filter(filtro)
        for (s in tolti) {
            try {
                scaricati.cancella(s.id, s.profilo)
            } catch (_: Exception) {
            }
        }
        return tolti
    }

    fun canonico(file: File): String =
        try {
            // canonicalPath can throw IOException. The fallback normalizes the path without
            // resolving links.
            file.canonicalPath
        } catch (e: Exception) {
            file.absoluteFile.normalize().path
        }

    fun domanda(n: Int, byte: Long, uno: String, molti: String): String =
        quante(n, uno, molti).replace("{spazio}", Rw.testoSpazio(byte))

    fun frase(riepilogo: Riepilogo, uno: String, molti: String): String? {
        val n = riepilogo.n
        // Zero or negative counts produce no message.
        if (n <= 0) return null
        val registrazioni = quante(n, "1 registrazione", "{n} registrazioni")
        val byte = riepilogo.byte
        // Lo spazio si mostra solo se non è trascurabile.
        val testo = registrazioni + if (byte >= 50_000L) ", " + Rw.testoSpazio(byte) else ""
        return quante(n, uno, molti).replace("{registrazioni}", testo)
    }

    /** I numeri dei profili di una playlist. */
    fun profiliDi(p: Playlist): Set<Int> = Profili.elenco(p.extra).map { it.n }.toSet()

    /** La lista di un download: la parte del profilo prima dell'ultimo '#', se c'è. */
    fun listaDi(v: Scaricato): String? {
        val profilo = v.profilo
        if ('#' in profilo) return profilo.substringBeforeLast('#')
        return v.lista
    }

    /**
     * Only exactly 1 takes the singular, so 0 uses the plural text.
     */
    fun quante(n: Int, uno: String, molti: String): String =
        if (n == 1) uno else molti.replace("{n}", n.toString())

    /** Due voci puntano allo stesso file: stessa cartella e stesso uri (se entrambe lo hanno) o stesso file. */
    fun stessoFile(a: Scaricato, b: Scaricato): Boolean {
        if (a.cartella != b.cartella) return false
        val uriA = a.uri
        val uriB = b.uri
        // Uris are compared only when both entries have one; otherwise the file values decide.
        return if (uriA != null && uriB != null) uriA == uriB else a.file == b.file
    }

    /**
     * Quante voci appartengono al profilo e quanto spazio si libererebbe: i file
     * condivisi con voci di altri profili non si contano, né si contano due volte.
     */
    fun riepilogoDi(voci: List<Scaricato>, peso: (Scaricato) -> Long?, diQuesto: (Scaricato) -> Boolean): Riepilogo {
        val suoi = voci.filter(diQuesto)
        val altri = voci.filterNot(diQuesto)
        val unici = ArrayList<Scaricato>()
        for (s in suoi) {
            if (unici.none { stessoFile(it, s) }) unici.add(s)
        }
        // Example: three own entries, two on the same file and one on a file also used by another
        // profile. n is 3, but only the first file's size is counted.
        val soloSuoi = unici.filter { s -> altri.none { stessoFile(it, s) } }
        var byte = 0L
        for (s in soloSuoi) {
            val p = try {
                peso(s)
            } catch (_: Exception) {
                null
            }
            // A failing or null size adds 0, and a negative one is clamped to 0.
            byte += (p ?: 0L).coerceAtLeast(0L)
        }
        return Riepilogo(suoi.size, byte)
    }

    fun testoAvviso(riepilogo: Riepilogo): String? =
        frase(
            riepilogo,
            "Questo profilo ha {registrazioni}: verrà cancellata dal dispositivo",
            "Questo profilo ha {registrazioni}: verranno cancellate dal dispositivo"
        )
}
