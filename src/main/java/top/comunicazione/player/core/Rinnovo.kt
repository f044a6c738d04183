package top.comunicazione.player.core

import kotlin.coroutines.cancellation.CancellationException

/** Stato del rinnovo automatico della lista: nome in attesa e anti-rimbalzo, con navigazione iniettata. */
class Rinnovo(
    private val inDashboard: () -> Boolean,
    private val lista: () -> List<Playlist>,
    private val rientra: suspend (Playlist) -> Boolean,
    private val avvisa: (String) -> Unit,
) {
    var inAttesa: String? = null
    var inCorso: Boolean = false

    /** Riprova il rientro della lista in attesa se si è sulla dashboard; true se la lista è rientrata
     *  col rinnovo. Intanto tocca l'anti-rimbalzo. */
    suspend fun prova(): Boolean {
        val nome = inAttesa ?: return false
        if (inCorso || !inDashboard()) return false
        // A name no longer in the list is dropped rather than retried.
        val p = lista().find { it.playlistName == nome } ?: run { inAttesa = null; return false }
        inAttesa = null
        inCorso = true
        // inCorso is cleared in finally so a failing rientra cannot block later attempts; a thrown
        // exception other than cancellation counts as failure; a cancelled one goes back to waiting.
        val riuscito = try { rientra(p) } catch (e: CancellationException) { if (inAttesa == null) inAttesa = nome; throw e } catch (_: Exception) { false } finally { inCorso = false }
        if (riuscito) avvisa("Lista aggiornata")
        // non riuscito: torna in attesa, ma solo se nel frattempo non ne è arrivata un'altra
        else if (inAttesa == null) inAttesa = nome
        return riuscito
    }
}
