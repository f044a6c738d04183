/*
 * Renders one item of a lazy list per call, picking one of two layouts through an integer tag
 * fixed by whichever public constructor was used. Both constructors feed the private one, which
 * stores their arguments in shared untyped slots: stato, suTitolo, titoliDi and pillole hold
 * different things in each mode, and invoke casts them back. In home-row mode, the row's type or
 * id picks the row composable and the click callback it gets. In profile mode, a column shows
 * either a new-profile circle or the profile's avatar, name, expiry and list name.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.*
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.draw.*
import androidx.compose.ui.graphics.*
import androidx.compose.ui.platform.*
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProfiliListe
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Contenuto degli elementi di due liste indicizzate: le righe della ricerca TV
 * ([variante] 0) e le voci dei profili ([variante] 1).
 */
class CercaTvItemsIndexedLambda private constructor(
    private val variante: Int,
    private val items: ArrayList<*>,
    private val stato: Any?,
    private val suTitolo: Any?,
    private val titoliDi: Function1<*, *>,
    private val pillole: Any?,
    private val app: Applicazione
) {
    /**
     * Home-row mode keeps each argument in its same-named slot, which is why invoke can cast them
     * back directly when variante is 0.
     */
    constructor(
        items: ArrayList<RigheHome.Riga>,
        app: Applicazione,
        stato: HomeStato?,
        suTitolo: (RigheHome.Riga, Int) -> Unit,
        pillole: List<String>,
        titoliDi: (RigheHome.Riga) -> List<Titolo>
    ) : this(0, items, stato, suTitolo, titoliDi, pillole, app)

    /**
     * Profile mode shifts the slots: playlist goes into stato, listState into suTitolo, suProfilo
     * into titoliDi and selezionato into pillole, so the casts in the profile branch must follow
     * this exact mapping.
     */
    constructor(
        voci: ArrayList<ProfiliListe.Voce>,
        playlist: List<Playlist>,
        listState: LazyListState,
        suProfilo: (ProfiliListe.Voce) -> Unit,
        selezionato: State<Int>,
        app: Applicazione
    ) : this(1, voci, playlist, listState, suProfilo, selezionato, app)

    /**
     * The unchecked casts are correct only while variante matches the constructor that filled the
     * slots; a mismatch would surface as a ClassCastException during composition.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Any variante other than 0 takes the profile branch.
        when (variante) {
            0 -> {
                val riga = items[index] as RigheHome.Riga
                val homeStato = stato as HomeStato
                val suTitoloRiga = suTitolo as (RigheHome.Riga, Int) -> Unit
                // Rows are tested in order: IN_TV type first, then the most-searched id check,
                // then the exact id cerca-pillole, and anything else falls through to a plain
                // title row, so a row matching several tests gets the first match.
                if (riga.tipo === RigheHome.Tipo.IN_TV) {
                    // This callback ignores the row and index and opens the chosen guide entry;
                    // the remember keys only decide when a new lambda instance is created.
                    val suRigaTv = remember(homeStato, index, riga, app) {
                        { scelta: CercaGuida.Scelta -> CercaModerno.apri(app, scelta) }
                    }
                    Ordine.RigaInTv(app, riga, index, homeStato, false, suRigaTv)
                } else if (PiuCercati.eRiga(riga.id)) {
                    // Adapts the row's title-and-column callback by dropping the title, so a click
                    // reported as column 2 becomes suTitolo(riga, 2).
                    val suPiuCercato = remember(homeStato, index, suTitoloRiga, riga) {
                        { _: Titolo, colonna: Int -> suTitoloRiga(riga, colonna) }
                    }
                    RigaPiuCercati(riga, index, homeStato, false, suPiuCercato)
                } else if (riga.id == "cerca-pillole") {
                    // Same adaptation for pills: the pill text is dropped and only the column
                    // reaches suTitolo.
                    val suPillola = remember(homeStato, index, suTitoloRiga, riga) {
                        { colonna: Int, _: String -> suTitoloRiga(riga, colonna) }
                    }
                    Ordine.RigaPillole(
                        riga, index, pillole as List<String>, homeStato, false, suPillola
                    )
                } else {
                    val titoliRiga = titoliDi as (RigheHome.Riga) -> List<Titolo>
                    val titoli = titoliRiga(riga)
                    val etichette = app.vetrine.classifiche?.etichette
                    // The click handler recomputes titoliDi(riga) at click time and sends the
                    // clicked title's position in that fresh list; indexOf gives -1 if the title
                    // is no longer present, and equal titles resolve to the first occurrence.
                    val suTitoloScelto = remember(homeStato, index, titoliRiga, riga, suTitoloRiga) {
                        { t: Titolo -> suTitoloRiga(riga, titoliRiga(riga).indexOf(t)) }
                    }
                    RigaTitoli(
                        riga, index, titoli, homeStato, false,
                        etichette = etichette,
                        suPreferita = suTitoloScelto
                    )
                }
            }
            else -> {
                val voce = items[index] as ProfiliListe.Voce
                val playlist = stato as List<Playlist>
                val listState = suTitolo as LazyListState
                val selezionato = pillole as State<Int>
                val suProfilo = titoliDi as (ProfiliListe.Voce) -> Unit
                // getOrNull leaves lista null when voce.fila is out of range, so the names built
                // from it become null instead of throwing.
                val lista = playlist.getOrNull(voce.fila)
                // Reading the State value here ties this item's recomposition to selection
                // changes.
                val scelto = index == selezionato.value
                // Effetti di livello e semantica dipendenti dalla posizione nella lista
                val livello = remember(listState, index) {
                    ProfiliTelefonoScalaLambda(listState, index, 0) as GraphicsLayerScope.() -> Unit
                }
                // Both blocks come from the same lambda class with mode 0 or 1, and are recreated
                // only when listState or index changes.
                val proprieta = remember(listState, index) {
                    ProfiliTelefonoScalaLambda(listState, index, 1) as SemanticsPropertyReceiver.() -> Unit
                }
                val profilo = voce.profilo
                // An existing profile gets the playlist name and n, e.g. list Casa with n 3 gives
                // profilo-Casa-3; an empty slot is profilo-nuovo when there are several playlists,
                // otherwise the first playlist's name is embedded, giving profilo-null-nuovo if
                // the list is empty.
                val tag = if (profilo != null) {
                    "profilo-${lista?.playlistName}-${profilo.n}"
                } else if (playlist.size > 1) {
                    "profilo-nuovo"
                } else {
                    "profilo-${playlist.firstOrNull()?.playlistName}-nuovo"
                }
                // Remembered per item so the clickable keeps one interaction source across
                // recompositions; the null indication draws no visual press feedback.
                val interazione = remember { MutableInteractionSource() }
                Column(
                    Modifier.width(330.tv)
                        .graphicsLayer(livello)
                        .semantics(properties = proprieta)
                        .testTag(tag)
                        .clickable(interazione, null) { suProfilo(voce) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    if (profilo == null) {
                        Box(
                            Modifier.size(300.tv)
                                .clip(CircleShape)
                                .background(Color(0x33FFFFFF))
                                .testTag("profilo-nuovo-cerchio"),
                            contentAlignment = Alignment.Center
                        ) {
                            T("+", 140, Color.White, 300)
                        }
                        T(
                            "Nuovo profilo", 40, Color.White, 800, Modifier.padding(top = 18.tv), 2,
                            textAlign = TextAlign.Center
                        )
                    } else {
                        // The ring is always 6 wide but is opaque only for the selected item, so a
                        // change of selection alters colour without shifting the layout.
                        Box(
                            Modifier.border(6.tv, if (scelto) Color.White else Color.Transparent, CircleShape)
                                .padding(6.tv)
                        ) {
                            AvatarTondo(
                                profilo.avatar, 288, profilo.nome,
                                pinAllIngresso = profilo.pinAllIngresso,
                                modifier = Modifier.testTag(if (scelto) "profilo-cerchio-grande" else "profilo-cerchio")
                            )
                        }
                        T(profilo.nome, 40, Color.White, 800, Modifier.padding(top = 18.tv), 1, TextOverflow.Ellipsis)
                        val nomePlaylist = lista?.playlistName
                        val fila = voce.fila
                        val n = profilo.n
                        // The key joins fila and n, e.g. fila 0 and n 2 give "0-2", the same pair
                        // used in the list-name tag below.
                        ScadenzaProfilo(app, nomePlaylist, true, "$fila-$n")
                        val nomeLista = voce.nomeLista
                        // The gold list-name line appears only when the entry carries a list name.
                        if (nomeLista != null) {
                            T(
                                nomeLista, 24, Colori.oro, 600,
                                Modifier.padding(top = 4.tv).testTag("profilo-lista-$fila-$n"),
                                1, TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    }
}
