/*
 * Builds the vertical PIN screen and the avatar grid with Compose. The PinVerticaleLambda class
 * stores eight arguments and replays them into Ordine.PinVerticale. The ColumnScope function of
 * the same name draws the entry column: title, optional note, four digit boxes, a keypad with
 * three keys per row, an optional change-profile button and a forgotten-PIN hint. GrigliaAvatar
 * works out its column count from the width, publishes it to colonne and fills a lazy grid through
 * vociProfili, whose cells read AvatarStato to choose the ringed one. The spento flag dims or
 * disables input throughout.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import top.comunicazione.player.Tema
import top.comunicazione.player.core.AvatarStato

// Ricompone PinVerticale con gli stessi argomenti.
class PinVerticaleLambda(
    private val primoTesto: String,
    private val secondoTesto: String,
    private val profili: List<String>,
    private val primaAzione: () -> Unit,
    private val suProfilo: (String) -> Unit,
    private val secondaAzione: () -> Unit,
    private val abilitato: Boolean,
    private val terzoTesto: String,
) {
    /**
     * Each invocation passes the stored values to Ordine.PinVerticale in constructor order, so one
     * instance draws the same screen every time it is composed.
     */
    @Composable
    operator fun invoke() {
        // Replays the captured arguments.
        Ordine.PinVerticale(
            primoTesto,
            secondoTesto,
            profili,
            primaAzione,
            suProfilo,
            secondaAzione,
            abilitato,
            terzoTesto,
        )
    }
}


/**
 * Takes all remaining height of the parent column through weight(1f) and centres its content
 * vertically. suTasto receives each key label exactly as it is shown. When spento is set, the
 * keypad is dimmed and its keys are disabled.
 */
@Composable
fun ColumnScope.PinVerticaleLambda(
    titolo: String,
    nota: String?,
    spento: Boolean,
    cambiaProfilo: (() -> Unit)?,
    cifre: String,
    tasti: List<String>,
    lato: Int,
    suTasto: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        T(
            text = titolo,
            h = Ordine.pv(17),
            colore = Color.White,
            peso = 700,
            modifier = Modifier
                .padding(bottom = Ordine.pv(20).tv)
                .testTag("pin-verticale-domanda"),
            linee = 2,
            allineamento = TextAlign.Center,
        )
        // When nota is null the note is left out entirely, and only the title's bottom padding
        // separates it from the boxes.
        nota?.let {
            T(
                text = it,
                h = Ordine.pv(13),
                colore = Color(0xFFB3B3B3),
                modifier = Modifier
                    .padding(start = Ordine.pv(16).tv, end = Ordine.pv(16).tv, bottom = Ordine.pv(16).tv)
                    .testTag("pin-nota"),
                linee = 3,
                allineamento = TextAlign.Center,
            )
        }
        // The number of boxes stays at four whatever the length of cifre; with four or more digits
        // every box shows a dot and none is highlighted.
        val caselle = 4
        Row(
            modifier = Modifier
                .padding(bottom = Ordine.pv(28).tv)
                .testTag("pin-verticale-cifre"),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Ordine.pv(12).tv),
            verticalAlignment = Alignment.Top,
        ) {
            for (i in 0..<caselle) {
                // The box at index cifre.length is the next one to fill and gets a white border
                // unless spento is set. For example, with cifre "12", box 2 is outlined and boxes
                // 0 and 1 show dots.
                Box(
                    modifier = Modifier
                        .width(Ordine.pv(48).tv)
                        .height(Ordine.pv(56).tv)
                        .clip(forma(Ordine.pv(8)))
                        .background(color = Color(0x22FFFFFF), shape = RectangleShape)
                        .border(
                            width = Ordine.pv(2).tv,
                            color = if (i == cifre.length && !spento) Color.White else Color(
                                0x55FFFFFF,
                            ),
                            shape = forma(Ordine.pv(8)),
                        )
                        .testTag("pin-verticale-casella-$i"),
                    contentAlignment = Alignment.Center,
                ) {
                    // Entered digits are drawn only as white dots, never as characters.
                    if (i < cifre.length) Box(
                        modifier = Modifier
                            .size(Ordine.pv(14).tv)
                            .clip(CircleShape)
                            .background(color = Color.White, shape = RectangleShape),
                    )
                }
            }
        }

        // Alpha 0.35 only dims the keys; the clickable below disables them separately through
        // enabled = !spento.
        Column(
            modifier = Modifier
                .alpha(if (spento) 0.35f else 1f)
                .testTag("pin-verticale-tastierino"),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Labels are placed three per row in list order. For example, ten labels give rows of
            // 3, 3, 3 and 1, and the short last row is centred.
            for (riga in tasti.chunked(3)) {
                Row(
                    modifier = Modifier.padding(bottom = Ordine.pv(14).tv),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Ordine.pv(24).tv),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (etichetta in riga) {
                        // Each key is a circle of side lato with no press indication, tagged with
                        // its label for tests.
                        Box(
                            modifier = Modifier
                                .size(Ordine.pv(lato).tv)
                                .clip(CircleShape)
                                .background(color = Color(0x22FFFFFF), shape = RectangleShape)
                                .testTag("pin-tasto-$etichetta")
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    enabled = !spento,
                                ) { suTasto(etichetta) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The label "OK" is drawn at size 15 and every other label at 26.
                            T(
                                text = etichetta,
                                h = Ordine.pv(if (etichetta == "OK") 15 else 26),
                                colore = Color.White,
                                peso = 600,
                            )
                        }
                    }
                }
            }
        }

        // Shown only when cambiaProfilo is non-null. The button sits outside the dimmed keypad and
        // its clickable has no enabled flag, so it still responds while spento is set.
        cambiaProfilo?.let {
            // The top padding comes before the clip and background, so it stays outside the pill.
            // The last padding comes after clickable, so it enlarges both the pill and its tap
            // area around the text.
            Box(
                modifier = Modifier
                    .padding(top = Ordine.pv(10).tv)
                    .clip(forma(Ordine.pv(24)))
                    .background(color = Color(0x33FFFFFF), shape = RectangleShape)
                    .testTag("pin-cambia")
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { it() },
                    )
                    .padding(horizontal = Ordine.pv(24).tv, vertical = Ordine.pv(10).tv),
            ) {
                T(
                    text = "Cambia profilo",
                    h = Ordine.pv(15),
                    colore = Color.White,
                    peso = 600,
                )
            }
        }
        T(
            text = "PIN dimenticato? Può toglierlo un altro profilo adulto con il suo PIN dalla matita di Cambia profilo, oppure chiedi al tuo rivenditore",
            h = Ordine.pv(13),
            colore = Color(0xFFB3B3B3),
            modifier = Modifier
                .padding(start = Ordine.pv(16).tv, top = Ordine.pv(16).tv, end = Ordine.pv(16).tv)
                .testTag("pin-verticale-dimenticato"),
            linee = 4,
            allineamento = TextAlign.Center,
        )
    }
}

/**
 * Fills the space given by the enclosing BoxWithConstraints. For example, with maxWidth 390 and
 * lato 74, 390 / 100 = 3.9 truncates to 3 columns. After each composition, SideEffect writes that
 * count to colonne.
 */
@Composable
fun BoxWithConstraintsScope.GrigliaAvatar(
    lato: Int,
    statoGriglia: LazyGridState,
    spento: Boolean,
    suScelta: (String) -> Unit,
    titolo: String,
    colonne: MutableIntState,
    voci: State<*>,
    avatar: AvatarStato,
) {
    // As many cells of (lato + 26) as fit in the available width, at least one
    val perRiga = (maxWidth / (lato + 26).tv).toInt().coerceAtLeast(1)
    // Keeps the shared column count in sync with the computed one
    SideEffect { colonne.intValue = perRiga }
    val margine = 8.tv
    // With fixed columns, cell width comes from the grid width divided among perRiga, while each
    // avatar box stays at lato. The scroll state is passed in, so the caller can read or move it.
    LazyVerticalGrid(
        columns = GridCells.Fixed(perRiga),
        modifier = Modifier.fillMaxSize(),
        state = statoGriglia,
        contentPadding = PaddingValues(margine, margine, margine, margine),
        verticalArrangement = Arrangement.spacedBy(10.tv),
        horizontalArrangement = Arrangement.spacedBy(10.tv),
    ) {
        vociProfili(lato, voci, titolo, suScelta, avatar, spento)
    }
}

// Le celle degli avatar della griglia: quella a fuoco ha l'anello; [spento] ferma i tocchi.
internal fun LazyGridScope.vociProfili(
    lato: Int,
    voci: State<*>,
    titolo: String,
    suScelta: (String) -> Unit,
    avatar: AvatarStato,
    spento: Boolean,
) {
    // voci is typed State<*>, so its value is cast without a type check. A value that is not a
    // List throws here, and the element type is checked only when each voce is used.
    @Suppress("UNCHECKED_CAST")
    val elenco = voci.value as List<Avatar.Voce>
    // Items are keyed by position. A cell is focused only when spento is false, the zone is not
    // GRUPPI and avatar.indice equals i; for example, indice 2 rings the third cell.
    itemsIndexed(elenco) { i, voce ->
        val fuoco = !spento && avatar.zona != AvatarStato.Zona.GRUPPI && avatar.indice == i
        // anelloFuori comes before clip(forma(18)), so the clip does not cut what it draws. A tap
        // sends the voce's chiave to suScelta.
        Box(
            Modifier.size(lato.tv).anelloFuori(Tema.osd.pulsanteFuoco, 18, fuoco).clip(forma(18))
                .testTag("$titolo-$i")
                .clickable(enabled = !spento) { suScelta(voce.chiave) },
        ) { ImmagineAvatar(voce, Modifier.fillMaxSize()) }
    }
}
