/*
 * A no-argument action tagged by its constructor, 0 for a season callback, 1 for a guide category;
 * invoke casts the shared fields back by that tag.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.SchedaModernoStato

/** Azione di selezione: un episodio della stagione corrente, oppure una categoria della guida. */
class AzioneSelezioneEpisodio : () -> Unit {
    private val tipo: Int
    private val bersaglio: Any
    private val stato: Any
    private val indice: Int

    constructor(funzione: (Int, Int) -> Unit, stato: SchedaModernoStato, indice: Int) {
        tipo = 0; bersaglio = funzione; this.stato = stato; this.indice = indice
    }
    constructor(elenco: GuidaElenco, indice: Int, funzione: () -> Unit) {
        // Here stato holds the callback and bersaglio the guide, so invoke must cast them this way
        // round.
        tipo = 1; bersaglio = elenco; stato = funzione; this.indice = indice
    }

    override fun invoke() {
        if (tipo == 0) {
            val s = stato as SchedaModernoStato
            @Suppress("UNCHECKED_CAST")
            (bersaglio as (Int, Int) -> Unit).invoke(s.stagione, indice)
        } else {
            val g = bersaglio as GuidaElenco
            // Clamped to the category range: 7 with 3 categories gives 2, none gives 0.
            g.indiceCategoria = indice.coerceIn(0, (g.categorie.size - 1).coerceAtLeast(0))
            g.apriCategoriaAFuoco()
            g.inCategorie = false
            (stato as () -> Unit).invoke()
        }
    }
}
