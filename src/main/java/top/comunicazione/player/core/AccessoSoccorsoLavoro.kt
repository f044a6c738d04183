package top.comunicazione.player.core

/**
 * Il lavoro vero e proprio del soccorso: prova i DNS di [inTesta] con le credenziali della
 * playlist. Se il DNS trovato coincide con [attuale] si limita a canonizzare la playlist;
 * altrimenti aggiorna l'archivio col nuovo DNS, seleziona la playlist canonizzata e la registra.
 * Ritorna `true` se ha effettivamente cambiato il DNS.
 */
internal class AccessoSoccorsoLavoro(
    private val accesso: Accesso,
    private val inTesta: List<String>,
    private val u: String,
    private val pw: String,
    private val attuale: String?,
    private val p: Playlist,
) {
    suspend fun esegui(): Boolean {
        val nome = p.playlistName
        val archivio = accesso.archivio
        val primaDns = accesso.provaTuttiORelay(inTesta, u, pw, null, attuale).first
        // Stamped again after the probe, so the 20s throttle counts from its end, even when no DNS
        // answered.
        accesso.ultimoSoccorso = accesso.ora()
        if (primaDns == null) return false
        fun norm(x: String?): String { val t = (x ?: "").trim(); return if (t.isEmpty()) "" else if (t.endsWith("/")) t else "$t/" }
        val nuovoDns: String = primaDns.first ?: ""
        val nuovoSistema = primaDns.second
        val vecchioDns: String? = attuale
        if (norm(nuovoDns) == norm(vecchioDns)) {
            // DNS invariato: si canonizza soltanto, se la playlist selezionata è ancora la stessa.
            if (archivio.selezionata()?.playlistName != nome) return false
            accesso.canonizza(nuovoSistema, p); return false
        }
        // The selection may change during the probe. If it is no longer this playlist, nothing is
        // written.
        val vecchia = archivio.selezionata() ?: return false
        if (vecchia.playlistName != nome) return false
        archivio.aggiorna(nome) { it.copy(playlistDns = primaDns.first) }
        val canonica = accesso.canonizza(nuovoSistema, vecchia.copy(playlistDns = primaDns.first))
        archivio.seleziona(canonica)
        // On a key clash the right-hand map of + wins, so the playlist's name overrides any
        // playlistName in the system data.
        archivio.salvaDatiCorrenti(primaDns.first, primaDns.second + mapOf("playlistName" to nome))
        try {
            // A registration failure is ignored. The new DNS is already stored, so the switch
            // still counts as done.
            accesso.registraPlaylist(Vod.getNomeVisibile(canonica), Xui.normDns(primaDns.first), (canonica.playlistUsername ?: u), Xui.connessioni(primaDns.second))
        } catch (e: Exception) {}
        return true
    }
}
