package top.comunicazione.player.android

import top.comunicazione.player.core.Canale

/** Carica i canali live della categoria [id] e trasforma i record in [Canale]. */
internal class LiveCanaliCaricamento(private val applicazione: Applicazione, private val id: String) {
    /**
     * Entries that are not maps are skipped, so the result may be shorter.
     */
    suspend operator fun invoke(): List<Canale> =
        applicazione.catalogo.canali("live", id) .mapNotNull { rec -> rec as? Map<String, Any?> } .map { rec -> applicazione.canaleDa(rec) }
}
