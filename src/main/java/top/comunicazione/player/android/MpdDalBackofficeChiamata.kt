package top.comunicazione.player.android

/** Chiede al backoffice l'MPD del canale [id] con i parametri di [via]. */
internal class MpdDalBackofficeChiamata(private val applicazione: Applicazione) {
    /**
     * The result is untyped and passed on unchanged, so callers cast it.
     */
    suspend operator fun invoke(id: String, via: Map<String, String>) : Any? = applicazione.chiediMpd(id, via)
}
