package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.core.util.Pools
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato

/**
 * Scrive le categorie dopo una modifica, poi aggiorna l'edizione dei dati
 * lista e il contatore di giro.
 */
internal suspend fun scriviCategorie(
    app: Applicazione,
    ap: Pools.SimplePool<*>,
    stato: CategorieStato,
    poi: () -> Unit,
    cambia: (Categorie) -> Unit,
    giro: MutableIntState
) {
    // The archive is written first, so the edition and counter change only after the write.
    app.archivio.aggiorna(ap.pool as String) { motore ->
        cambia(motore.archivio.categorie)
    }
    // The edition is derived from datiListaStato, one past it.
    app.datiLista = app.datiListaStato + 1
    giro.intValue++
    stato.stringi()
    poi()
}
