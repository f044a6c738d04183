/*
 * Fills the home page's lazy list from the values captured at construction. In order, it emits a
 * carousel item keyed "testa" when mostraTesta is true, then an item "sezioni", then an item
 * "attesa" while caricato is false, then one item per row of righe keyed by the row's id, and last
 * an item "fondo". Each field is held with star-projected types and cast back to its concrete type
 * just before use. Those generic casts are unchecked, so a mismatched element type fails only when
 * an element is later read, not here.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlin.Pair

import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

internal class PaginaModernoLambda80(
    private val mostraTesta: Boolean,
    private val caricato: Boolean,
    private val righe: ArrayList<*>,
    private val popolari: List<*>,
    private val onCarosello: Function1<*, *>,
    private val onCaroselloAlt: Function1<*, *>,
    private val applicazione: Applicazione,
    private val stato: HomeStato,
    private val onTitoloRiga: Function1<*, *>,
    private val onVoce: Function1<*, *>,
    private val mappa: Map<*, *>,
    private val stati: SnapshotStateMap<*, *>,
    private val immagini: Map<*, *>,
    private val sezioni: List<*>,
    private val mappa3: Map<*, *>,
    private val mappa4: Map<*, *>,
    private val onSezione: Function1<*, *>,
    private val onTasto: Function1<*, *>,
    private val onTastoTitolo: Function2<*, *, *>,
    private val onTastoRiga: Function2<*, *, *>,
    private val onRigaTitolo: Function2<*, *, *>,
    private val onRigaFondo: Function2<*, *, *>,
    private val mostraFondo: Boolean,
    private val onFondo: Function1<*, *>,
    private val coppia: Pair<*, *>,
    private val insiemi: Set<*>,
    private val insiemi2: Set<*>,
    private val onIndice: Function2<*, *, *>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(p0: LazyListScope) {
        val contenuto: LazyListScope = p0
        if (mostraTesta) {
            val titoliPopolari = popolari as List<Titolo>
            val suSerie = onCarosello as Function1<Titolo, Unit>
            val suFilm = onCaroselloAlt as Function1<Titolo, Unit>
            val appTesta = applicazione
            // Inside this block mostraTesta is always true, so the carousel always receives
            // strutturaUnica = true.
            val strutturaUnica = mostraTesta
            val statoTesta = stato
            val righeTesta = righe as ArrayList<RigheHome.Riga>
            val suRigaTesta = onTitoloRiga as Function1<RigheHome.Riga, Unit>
            // These string keys must not collide with any row id used in itemsIndexed below,
            // because LazyList rejects duplicate keys at runtime. Stable keys also let items keep
            // their state when the list changes.
            contenuto.item(key = "testa") {
                CaroselloPopolari(
                    popolari = titoliPopolari,
                    onSerieStremio = suSerie,
                    onFilmStremio = suFilm,
                    applicazione = appTesta,
                    strutturaUnica = strutturaUnica,
                    stato = statoTesta,
                    righe = righeTesta,
                    onTitolo = suRigaTesta,
                )
            }
        }
        val vmInterno = mostraTesta
        val statoVoci = stato
        val appVoci = applicazione
        val suVoce = onVoce as Function1<Titolo, Unit>
        // This item is emitted whatever caricato and righe contain, so the section block shows
        // even when there are no rows.
        contenuto.item(key = "sezioni") {
            ContenutoHomeVoci(
                vmInterno = vmInterno,
                stato = statoVoci,
                applicazione = appVoci,
                onVoce = suVoce,
            )
        }
        // Rows are still emitted after this item, so with caricato false and rows already present,
        // both the waiting item and the rows appear.
        if (!caricato) {
            contenuto.item(key = "attesa") {
                ContenutoHomeAttesa()
            }
        }
        val righeHome = righe as List<RigheHome.Riga>
        val appRighe = applicazione
        val mappaRighe = mappa as Map<String, Boolean>
        val statiRighe = stati
        val immaginiRighe = immagini as Map<String, List<String>>
        val sezioniRighe = sezioni as List<Titolo>
        val mappa3Righe = mappa3 as Map<String, List<Titolo>>
        val mappa4Righe = mappa4 as Map<String, List<Titolo>>
        val suSezione = onSezione as Function1<Pair<String?, Int>, Unit>
        val suTasto = onTasto as Function1<Sezione, Unit>
        val statoRighe = stato
        // Unlike the carousel, the rows get mostraTesta as it is, so strutturaUnica can be false
        // here.
        val strutturaUnica2 = mostraTesta
        val suTastoTitolo = onTastoTitolo as Function2<Sezione, Titolo, Unit>
        val suTastoRiga = onTastoRiga as Function2<RigheHome.Riga, CercaGuida.Scelta, Unit>
        val suRigaTitolo = onRigaTitolo as Function2<RigheHome.Riga, Titolo, Unit>
        val suRigaFondo = onRigaFondo as Function2<RigheHome.Riga, Titolo, Unit>
        // The same onTitoloRiga callback is handed to the carousel and to every row.
        val suTitoloRiga = onTitoloRiga as Function1<RigheHome.Riga, Unit>
        val fondoVisibile = mostraFondo
        val suFondo = onFondo as Function1<Titolo, Unit>
        // Either provider in the pair may be null; the cast allows for that.
        val risoluzioni = coppia as Pair<ImmaginiProvider?, TmdbProvider?>
        val preferitiBase = insiemi as Set<Profilo>
        val preferitiEpisodi = insiemi2 as Set<Profilo>
        val suIndice = onIndice as Function2<Int, Titolo, Unit>
        // Each row gets its index plus the whole list rather than the item itself. For rows whose
        // ids are a and b, the items are keyed a and b and receive indexes 0 and 1. Row ids must
        // be unique.
        contenuto.itemsIndexed(righeHome, key = { _, riga -> riga.id }) { index, _ ->
            ContenutoHomeItemsIndexed(
                index = index, righe = righeHome,
                applicazione = appRighe, mappa = mappaRighe, stati = statiRighe,
                immagini = immaginiRighe, sezioni = sezioniRighe, mappa3 = mappa3Righe,
                mappa4 = mappa4Righe, onSezione = suSezione, onTasto = suTasto,
                stato = statoRighe, strutturaUnica = strutturaUnica2,
                onTastoTitolo = suTastoTitolo, onTastoRiga = suTastoRiga,
                onRigaTitolo = suRigaTitolo, onRigaFondo = suRigaFondo,
                onTitoloRiga = suTitoloRiga, mostraFondo = fondoVisibile,
                onFondo = suFondo, risoluzioni = risoluzioni,
                preferitiBase = preferitiBase, preferitiEpisodi = preferitiEpisodi,
                onIndice = suIndice,
            )
        }
        contenuto.item(key = "fondo") {
            ContenutoHomeFondo()
        }
    }
}
