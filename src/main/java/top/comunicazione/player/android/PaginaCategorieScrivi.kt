package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.core.util.Pools
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.Profili

/**
 * Scrive le categorie dopo una modifica, poi aggiorna l'edizione dei dati
 * lista e il contatore di giro.
 */
internal suspend fun scriviCategorie(
    app: Applicazione,
    ap: Applicazione.CategorieAperte,
    stato: CategorieStato,
    poi: () -> Unit,
    cambia: (List<Categorie.Scelta>) -> List<Categorie.Scelta>,
    giro: MutableIntState
) {
    // The archive is written first, so the edition and counter change only after the write.
    app.archivio.aggiorna(ap.lista) { motore ->
        // Le scelte del profilo aperto stanno nel suo campo "categorieProfilo".
        val campi = Profili.campi(ap.n, motore.extra)
        val scelte = cambia(Categorie.scelte(campi)).map { Categorie.mappa(it) }
        motore.copy(extra = Profili.conCampi(motore.extra, ap.n, campi + ("categorieProfilo" to scelte)))
    }
    // The edition is derived from datiListaStato, one past it.
    app.datiLista = app.datiListaStato + 1
    giro.intValue++
    stato.stringi()
    poi()
}
