package top.comunicazione.player.core

/**
 * Cosa riprodurre: [url] da avviare alla posizione [daMs] (ms), con i testi da mostrare.
 * Diretta, salvataggio della ripresa e passaggio al prossimo episodio restano sempre false.
 */
class PianoPlayer(
        val url: String,
        val daMs: Long,
        val nome: String,
        val sottotitolo: String,
        val descrizione: String,
) {
    /**
     * Compares the five stored fields; any field added here must also enter hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PianoPlayer) return false
        return url == other.url && daMs == other.daMs && nome == other.nome &&
                sottotitolo == other.sottotitolo && descrizione == other.descrizione
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // The constant flags add the same term to every hash, so they never separate instances,
        // matching equals.
        result = 31 * result + false.hashCode() // inDiretta
        result = 31 * result + daMs.hashCode()
        result = 31 * result + false.hashCode() // salvaRipresa
        result = 31 * result + false.hashCode() // prossimoEpisodio
        result = 31 * result + nome.hashCode()
        result = 31 * result + sottotitolo.hashCode()
        result = 31 * result + descrizione.hashCode()
        return result
    }

    override fun toString(): String =
        "PianoPlayer(url=$url, inDiretta=false, daMs=$daMs, salvaRipresa=false, prossimoEpisodio=false, " +
                "nome=$nome, sottotitolo=$sottotitolo, descrizione=$descrizione)"
}
