package top.comunicazione.player.android

import top.comunicazione.player.core.Canale

/** Tutti i canali live (categoria "tutti"), trasformati in [Canale]. */
internal class LiveCanaliTutti(private val applicazione: Applicazione) {
        /**
         * Entries that are not maps are dropped, as in LiveCanaliCaricamento.
         */
        suspend operator fun invoke() : List<Canale> =
        applicazione.catalogo.canali("live", "tutti") .mapNotNull { rec -> rec as? Map<String, Any?> } .map { rec -> applicazione.canaleDa(rec) }
}
