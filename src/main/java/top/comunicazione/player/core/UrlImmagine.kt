package top.comunicazione.player.core

object UrlImmagine {

    /**
     * Volatile so that a value written on one thread is seen by readers on other threads.
     */
    @Volatile var base: String? = null
    private val conSchema = Regex("""^(https?|data|blob|file|content):""")
    private val hostEPercorso = Regex("""^([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\.)+[A-Za-z]{2,}(:[0-9]{1,5})?/.*""")
    private val ipEPercorso = Regex("""^([0-9]{1,3}\.){3}[0-9]{1,3}(:[0-9]{1,5})?/.*""")
    private val tmdb = Regex("""^(https?://image\.tmdb\.org/t/p/)([^/]+)(/.+)$""")
    private val nomeFileTmdb = Regex("""^[A-Za-z0-9]{8,64}\.(jpg|png|webp|svg)$""")

    // Tre gruppi: prefisso fino a /_bo/img/t/, segmento di misura w<n>, nome del file.
    private val sullaBase = Regex("""^(https?://[^/?#]+(?:/[^?#]*)?/_bo/img/t/)(w[0-9]+)/([^/?#]+)$""")

    // Host in minuscolo, senza percorso, query, ancora né credenziali.
    fun host(url: String): String {
        val inizio = url.indexOf("://")
        if (inizio < 0) return ""
        val senzaScheme = url.substring(inizio + 3)
        // La fine dell'host non è sempre '/': compare anche prima della query o dell'ancora.
        val fine = senzaScheme.indexOfFirst { it == '/' || it == '?' || it == '#' }.let { if (it < 0) senzaScheme.length else it }
        val senzaPath = senzaScheme.substring(0, fine)
        // Quanto precede l'ultima '@' è l'utente, non l'host.
        val senzaUtente = senzaPath.lastIndexOf('@').let { if (it < 0) senzaPath else senzaPath.substring(it + 1) }
        return senzaUtente.lowercase()
    }

    fun normalizza(s: String?): String? {
        val x = s.orEmpty().trim()
        if (x.isEmpty()) return null
        if (conSchema.containsMatchIn(x)) return x
        // The scheme added is http, not https.
        if (x.startsWith("//")) return "http:$x" // relativo al protocollo
        // A bare host or IPv4 address needs a path, so "host.it" with no slash returns null.
        if (hostEPercorso.matches(x) || ipEPercorso.matches(x)) return "http://$x"
        return null
    }

    // Sostituisce il segmento di misura secondo l'uso (telefono o tv); il resto dell'URL resta invariato.
    fun perUso(s: String?, immagine: UsoImmagine, perTelefono: Boolean): String? {
        val x = normalizza(s) ?: return null
        val misura = if (perTelefono) immagine.telefono else immagine.tv
        // For example, ".../_bo/img/t/w500/a.jpg" with misura "w185" becomes
        // ".../_bo/img/t/w185/a.jpg".
        sullaBase.matchEntire(x)?.let { return "${it.groupValues[1]}$misura/${it.groupValues[3]}" }
        tmdb.matchEntire(x)?.let {
            val percorso = it.groupValues[3].removePrefix("/")
            // base is joined with no separator added, so it must end with '/'. File names outside
            // the pattern keep the tmdb host.
            base?.takeIf { nomeFileTmdb.matches(percorso) }?.let { scudo ->
                return "$scudo$misura/$percorso"
            }
            return "${it.groupValues[1]}$misura${it.groupValues[3]}"
        }
        return x
    }

    fun tmdb(s: String?, misura: String = "w342"): String? {
        val pulito = normalizza(s) ?: return null
        // Non-tmdb URLs are returned normalized but otherwise unchanged.
        return tmdb.matchEntire(pulito)?.let { it.groupValues[1] + misura + it.groupValues[3] } ?: pulito
    }
}
