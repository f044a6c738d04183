/*
 * Draws one home row of ranked titles: a heading, then a horizontal strip of 16:9 tiles over a
 * backdrop of whichever title the scroll has reached. CaroselloTop10 shares one list state between
 * the LazyRow and CaroselloTop10ScrollOffsetLambda, so the derived position, measured in tiles,
 * both picks the backdrop title and reaches each tile through CaroselloTop10ItemsLambda. Details
 * for the backdrop are fetched for each title the first time it is reached, then kept in a map
 * keyed by uid. When the row's list is null, only the heading and an empty block are drawn.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.roundToInt

import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vod

object CaroselloTop10 {
    const val RAGGIO_BACKDROP = 12f

    /**
     * Returns two colors that move from white and a mid gray at fattore 0 to colore mixed 35%
     * toward white and colore mixed 35% toward black at fattore 1. Values in between blend the two
     * ends, so one factor drives both colors together.
     */
    fun coloriNumero(fattore: Float, colore: Color): Pair<Color, Color> {
        val chiaro = lerp(colore, Color.White, 0.35f)
        val scuro = lerp(colore, Color.Black, 0.35f)
        return lerp(Color.White, chiaro, fattore) to lerp(Color(0xFF8C8C8C), scuro, fattore)
    }

    /**
     * Distance between two indices, regardless of argument order: tic(2, 5) and tic(5, 2) both
     * give 3.
     */
    fun tic(a: Int, b: Int): Int = Math.abs(b - a)
}

/** Chiave unica di un titolo: film e serie con lo stesso id restano distinti. */
internal val Titolo.uid: String get() = (if (serie) "s" else "f") + id

/**
 * Chiave semantica del numero in classifica di una tessera top 10.
 */
val LuceNumero = SemanticsPropertyKey<Float>("LuceNumero")

/**
 * Asks for the backdrop in the w780 size when the scheda has one. With no scheda or no bd it shows
 * the blurred poster instead, and that is also what appears while the scheda is still null.
 */
@Composable
internal fun BackdropCarosello(titolo: Titolo, server: SchedaServer?) {
    val bd = server?.bd?.let { Vod.aMisura(it, "w780") }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        if (bd != null) {
            BackdropProporzionato(
                bd,
                titolo.nome,
                UsoImmagine.TESSERA_16_9,
                "carosello-immagine",
            )
        } else {
            LocandinaSfocata(titolo.locandina, titolo.nome, 0.2f)
        }
    }
}

/**
 * elementi is null for a category that did not load and a list otherwise, and ampia only decides
 * whether the failure message appears. i is passed on as the cell reported to stato on tap.
 */
@Composable
internal fun CaroselloTop10(
    riga: RigheHome.Riga,
    i: Int,
    elementi: List<Titolo>?,
    stato: HomeStato,
    etichettaDi: (Titolo) -> Etichette.Etichetta?,
    ids4k: Set<String>,
    ampia: Boolean,
    suTap: (Titolo) -> Unit,
) {
    // Past the early return elementi is non-null, so titoli is the list itself.
    val titoli = elementi ?: emptyList()
    // Every other row type gets the film heading.
    val isSerie = riga.tipo == RigheHome.Tipo.TOP_SERIE
    Column(
        Modifier.fillMaxWidth().padding(top = 18.tv).testTag("home-riga-${riga.id}"),
    ) {
        IntestazioneTop10(if (isSerie) "Top 10 serie oggi" else "Top 10 film oggi")
        if (elementi == null) {
            // Categoria non caricata: spazio vuoto, con l'avviso solo se richiesto.
            Box(Modifier.fillMaxWidth().height(200.tv)) {
                if (ampia) {
                    T(
                        "Questa categoria non si è caricata: riprova più tardi",
                        24,
                        Color(0xFF8C8C8C),
                        modifier = Modifier.padding(start = 24.tv).testTag("home-riga-fallita"),
                    )
                }
            }
            // Returning here also skips the list state and the map, so nothing below is remembered
            // for a failed row.
            return@Column
        }
        val ricordata = ricordaLista(riga.id, 0, 0)
        // registro may be null. The null result is then cached like any other, so that title is
        // not asked for again while this map lives.
        val registro = LocalSchedeModerno.current
        // Schede già caricate, conservate tra le recomposizioni.
        val schede = remember { SnapshotStateMap<String, SchedaServer?>() }
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            val densita = LocalDensity.current
            // Four tiles span the width and each one is 16:9. With 960dp available, a tile is
            // 240dp wide and 135dp high.
            val larghezzaTessera = maxWidth / 4
            val altezzaTessera = larghezzaTessera * 9f / 16f
            val spazio = 16.tv
            val bordo = 24.tv
            // One scroll step in pixels is a tile plus one gap. For example, 240dp plus a 16dp gap
            // at density 2 gives 512px.
            val passoPx = with(densita) { (larghezzaTessera + spazio).toPx() }
            val bordoPx = with(densita) { bordo.roundToPx() }
            // Posizione dello scroll in tessere, ricalcolata solo quando cambia.
            val scorrimento = remember(ricordata, passoPx, bordoPx) {
                // Keyed on state, step and border, so a change in width or density rebuilds the
                // derivation with the new step.
                derivedStateOf(CaroselloTop10ScrollOffsetLambda(ricordata, passoPx, bordoPx))
            }
            // Rounds to the nearest tile: 1.4 picks index 1 and 1.5 picks index 2. A position
            // outside the list gives null, and then no backdrop is drawn.
            val attuale = titoli.getOrNull(scorrimento.value.roundToInt())
            if (attuale != null) {
                // Restarts only when the reached title changes. Titles already in the map, even
                // those with a null scheda, are not fetched again.
                LaunchedEffect(attuale.uid) {
                    if (attuale.uid !in schede) schede[attuale.uid] = registro?.di(attuale)
                }
                // Declared before the LazyRow and matched to the parent's size, so it sits behind
                // the tiles.
                Box(Modifier.matchParentSize()) {
                    BackdropCarosello(attuale, schede[attuale.uid])
                }
            }
            // Its height is one tile, so the surrounding box, and with it the backdrop, takes that
            // height.
            LazyRow(
                Modifier.fillMaxWidth().height(altezzaTessera),
                state = ricordata,
                contentPadding = PaddingValues(horizontal = bordo),
                horizontalArrangement = Arrangement.spacedBy(spazio),
                content = CaroselloTop10ItemsLambda(
                    titoli,
                    larghezzaTessera,
                    altezzaTessera,
                    stato,
                    i,
                    suTap,
                    scorrimento,
                    etichettaDi,
                    ids4k,
                ),
            )
        }
    }
}

/**
 * Heading with a gold-bordered 52 square holding TOP above 10, followed by the row title, which is
 * cut with an ellipsis when it is too long.
 */
@Composable
internal fun IntestazioneTop10(titolo: String) {
    Row(
        Modifier
            .padding(start = 24.tv, bottom = 12.tv)
            .testTag("top10-intestazione"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Riquadro oro con la scritta TOP 10.
        Column(
            Modifier
                .size(52.tv)
                .border(2.tv, Colori.oro, forma(8))
                .padding(top = 4.tv)
                .testTag("top10-riquadro"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            T("TOP", 11, Color.White, 700, spaziatura = 1)
            T("10", 24, Color.White, 800, altezzaRiga = 0.85f)
        }
        T(
            titolo,
            30,
            Color(0xFFE5E5E5),
            600,
            Modifier.padding(start = 12.tv).testTag("top10-titolo"),
            1,
            TextOverflow.Ellipsis,
        )
    }
}
