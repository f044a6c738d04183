package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.Bordo
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.RitornoLista

fun paginaVodApriCerca(
    app: Applicazione,
    userId: String,
    ordinati: TitoliOrdinati,
    categoria: MutableState<String>,
    profilo: MutableState<Boolean>,
    indiceFuocoVodVecchio: ParcelableSnapshotMutableIntState,
) {
    app.azione(userId, "tap ricerca")
    val ultimaCategoria = categoria.value
    val ultimoProfilo = profilo.value
    // The elvis applies to the whole if, so a profile view and a focus index outside the list
    // (getOrNull gives null) both store "-".
    val ultimoId = if (ultimoProfilo) {
        null
    } else {
        ordinati.titoli.getOrNull(indiceFuocoVodVecchio.intValue)?.id
    } ?: "-"

    // The return point is recorded before vai is called, so it is already set when navigation to
    // the search page begins.
    app.ritornoLista = RitornoLista.Ritorno(
        16,
        userId,
        ultimaCategoria,
        ultimoId,
    )
    app.navigazione.vai(Pagina.CERCA, false)
}

fun paginaVodImpostaStato(sp: MutableState<Boolean>, valore: Boolean) {
    sp.value = valore
}

fun paginaVodImpostaPagina(p: ParcelableSnapshotMutableIntState, valore: Int) {
    p.intValue = valore
}

fun paginaVodImpostaScorri(r: ParcelableSnapshotMutableIntState, valore: Int) {
    r.intValue = valore
}

fun paginaVodValoreRicerca(r: MutableState<String>): String = r.value

fun paginaVodValoreFlag(f: MutableState<Boolean>): Boolean = f.value

/**
 * A PIN is needed only when the category name counts as adult and the app currently asks for the
 * XXX PIN.
 */
fun paginaVodXxxColPin(app: Applicazione, categoria: Categoria): Boolean =
    Parentale.eCategoriaAdulta(categoria.nome) && app.chiedePinXxx()

/// Runs the action, or first asks for the PIN when the category is adult and
/// parental control requires it.
fun paginaVodConPinXxx(
    app: Applicazione,
    userId: String,
    pinXxx: MutableState<(() -> Unit)?>,
    categoria: Categoria,
    azione: () -> Unit,
) {
    // When a PIN is needed the action is not run here but parked in pinXxx; a second call before
    // it is consumed replaces the parked action.
    if (paginaVodXxxColPin(app, categoria)) {
        app.azione(userId, "xxx: pin ${categoria.id}")
        pinXxx.value = azione
    } else {
        azione()
    }
}

@Composable
fun PaginaXxx(app: Applicazione, activity: MainActivity) {
    val profilo = app.filtro().profilo

    // Child profile: nothing is shown, only the effect runs.
    if (profilo.bambino) {
        // Keyed on Unit, the back navigation runs once when this enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            app.navigazione.indietro()
        }
        return
    }

    // Computed once and remembered, so a later change in whether a PIN is required does not lock
    // the page again after a successful unlock.
    val sbloccato = remember { mutableStateOf(!app.chiedePinXxx()) }

    if (!sbloccato.value) {
        Box(Modifier.fillMaxSize().background(Color.Black, RectangleShape)) {
            val playlist = app.archivio.selezionata()
            val titolo = playlist?.playlistName.orEmpty()

            // Remembered per app so the same callback instance is passed across recompositions;
            // its argument is ignored.
            val onPinRiuscito = remember(app) {
                { _: Any? -> sbloccato.value = true }
            }
            RichiestaPinXxx(
                app,
                activity,
                titolo,
                profilo,
                onPinRiuscito,
            )
        }
        return
    }

    val touch = LocalTouch.current
    val configuration = LocalConfiguration.current
    val scalaFallback = LocalScala.current

    // On touch screens the scale follows the screen width against 720dp.
    val scala = if (touch) configuration.screenWidthDp / 720f else scalaFallback

    CompositionLocalProvider(LocalScala provides scala) {
        // scalaBase still receives the unscaled ambient value, not the override.
        PaginaVodContenuto(
            app = app,
            activity = activity,
            variante = VariantePaginaVod.Xxx,
            touch = touch,
            scalaBase = scalaFallback,
        )
    }
}

@Composable
fun PannelloPin(
    titolo: String,
    input: String,
    indiceFuoco: Int,
    mostraDebug: Boolean,
    aPressione: (String) -> Unit,
) {
    val touch = LocalTouch.current
    val paddingV = if (touch) 16 else 40
    val paddingH = if (touch) 20 else 60
    val gap = if (touch) 10 else 30
    val cellaLarghezza = if (touch) 104 else 150
    val cellaAltezza = if (touch) 48 else 80
    val cifraPin = if (touch) 34 else 72

    // Keys in rows of three.
    val righe = PinAvvioStato.TASTI.chunked(3)

    Column(
        modifier = Modifier
            .clip(forma(15))
            .background(Color(0x99000000), RectangleShape)
            .border(3f.tv, Color(0x40FFFFFF), forma(15))
            .padding(horizontal = paddingH.tv, vertical = paddingV.tv),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        T(
            testo = titolo,
            dimensione = if (touch) 18 else 30,
            spessoreCaratteri = 500,
            modifier = Modifier
                .padding(bottom = 6.tv)
                .width((gap * 2 + cellaLarghezza * 3).tv),
            maxLinee = 1,
            overflow = TextOverflow.Ellipsis,
            allineamento = TextAlign.Center,
        )
        T(
            testo = "•".repeat(input.length) + "_".repeat(4 - input.length),
            dimensione = cifraPin,
            colore = Colori.oro,
            spessoreCaratteri = 800,
            modifier = Modifier.padding(bottom = 6.tv),
            spaziaturaLettere = 6,
        )

        // In debug mode the grid is dimmed, clicks are disabled and no key is highlighted.
        val opacitaInput = if (mostraDebug) 0.35f else 1f
        Column(
            Modifier.alpha(opacitaInput),
            horizontalAlignment = Alignment.Start,
        ) {
            righe.forEachIndexed { indiceRiga, riga ->
                Row(
                    Modifier.padding(bottom = gap.tv),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(gap.tv),
                ) {
                    riga.forEachIndexed { indiceCella, tasto ->
                        val indiceFlat = indiceRiga * 3 + indiceCella
                        val fuoco = !touch && !mostraDebug && indiceFlat == indiceFuoco
                        // Symbol keys get plain ids so the test tags stay ASCII.
                        val idTasto = when (tasto) {
                            "⌫" -> "canc"
                            "OK" -> "ok"
                            else -> tasto
                        }
                        Box(
                            modifier = Modifier
                                .width(cellaLarghezza.tv)
                                .height(cellaAltezza.tv)
                                .testTag(if (fuoco) "pin-fuoco-tasto-$idTasto" else "pin-tasto-$idTasto")
                                .clip(forma(10))
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    enabled = !mostraDebug,
                                ) { aPressione(tasto) }
                                .background(
                                    if (fuoco) Colori.oro else Color(0x99000000),
                                    RectangleShape,
                                )
                                .bordoTv(
                                    if (fuoco) Bordo(2.46f, 0xFFE7A101) else Tema.osd.pulsanteBordo,
                                    10,
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            T(
                                testo = tasto,
                                dimensione = if (touch) 22 else 30,
                                colore = if (fuoco) Color.Black else Color.White,
                                spessoreCaratteri = 600,
                            )
                        }
                    }
                }
            }
        }
    }
}
