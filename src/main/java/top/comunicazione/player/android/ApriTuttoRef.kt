/*
 * Wraps apriTutto as a function object that takes only a row, holding twelve page values captured
 * at construction. Invoking it calls the private companion's chiama, which passes those values and
 * then the row to apriTutto in the same order as the constructor. The MutableState holders are
 * passed as holders, not as their values, so whatever they hold when the row is opened is what
 * apriTutto receives.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** Riferimento a [apriTutto] con i valori della pagina gia' fissati: riceve solo la riga. */
internal class ApriTuttoRef(
    app: Applicazione, paginaDiSezione: Boolean, serieSezione: Boolean, stato: HomeStato, permessi: List<String>, sezGeneri: String?, catSerie: MutableState<List<Categoria>?>, catFilm: MutableState<List<Categoria>?>, caricate: SnapshotStateMap<String, List<Titolo>>, ammessoSerie: MutableState<((String) -> Boolean)?>, ammessoFilm: MutableState<((String) -> Boolean)?>, nomiCategorie: Map<String, String>
) : (RigheHome.Riga) -> Unit {
    private val app = app
    /**
     * paginaDiSezione, serieSezione and sezGeneri are fixed at construction; a page whose section
     * changes needs a new instance for them to change.
     */
    private val paginaDiSezione = paginaDiSezione
    private val serieSezione = serieSezione
    private val stato = stato
    private val permessi = permessi
    private val sezGeneri = sezGeneri
    private val catSerie = catSerie
    private val catFilm = catFilm
    private val caricate = caricate
    private val ammessoSerie = ammessoSerie
    private val ammessoFilm = ammessoFilm
    private val nomiCategorie = nomiCategorie
    override fun invoke(riga: RigheHome.Riga) {
        return top.comunicazione.player.android.ApriTuttoRef.chiama(
            app, paginaDiSezione, serieSezione, stato, permessi, sezGeneri,
            catSerie, catFilm, caricate, ammessoSerie, ammessoFilm, nomiCategorie, riga
        )
    }

    private companion object {
        fun chiama(
            app: Applicazione,
            paginaDiSezione: Boolean,
            serieSezione: Boolean,
            stato: HomeStato,
            permessi: List<String>,
            sezGeneri: String?,
            catSerie: MutableState<List<Categoria>?>,
            catFilm: MutableState<List<Categoria>?>,
            caricate: SnapshotStateMap<String, List<Titolo>>,
            ammessoSerie: MutableState<((String) -> Boolean)?>,
            ammessoFilm: MutableState<((String) -> Boolean)?>,
            nomiCategorie: Map<String, String>,
            riga: RigheHome.Riga
        ) {
            // Several neighbouring arguments share a type (the two Booleans, catSerie and catFilm,
            // ammessoSerie and ammessoFilm), so a swap here would compile; keep the order matched
            // to apriTutto.
            return top.comunicazione.player.android.apriTutto(
                app, paginaDiSezione, serieSezione, stato, permessi, sezGeneri,
                catSerie, catFilm, caricate, ammessoSerie, ammessoFilm, nomiCategorie, riga,
            )
        }
    }
}
