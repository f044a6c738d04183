/*
 * Builds the home screen's Compose pieces: the search page, rows of live channels, genres and
 * titles, poster badges, a channel backdrop, an on-screen keyboard and the header, plus helpers
 * that fetch genre pages and bitmaps. ContenutoCerca hands the remote-control layout to CercaTv
 * and otherwise drives a text field from the soft keyboard's visibility. The row composables share
 * one pattern: a title coloured through rigaAccesa, list state from ricordaLista keyed by the row,
 * SeguiIlFuoco where focus drives scrolling, and a LazyRow. HomeStato is the shared state they all
 * read; its zona, riga and colonna decide highlighting and which title the header shows. chiediBd
 * writes its results through sulMain, so the shared SnapshotStateMap is only changed on the main
 * thread.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.altoAMano
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.RectangleShape
import kotlinx.coroutines.delay
import top.comunicazione.player.core.GraficaCategorieStato
import top.comunicazione.player.core.MisureRighe
import top.comunicazione.player.core.RigheHome.Riga
import top.comunicazione.player.core.RigheHome.Tipo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.di
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import top.comunicazione.player.core.TastieraStato
import androidx.compose.foundation.Image
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.GeneriTmdb

/**
 * Search page. Without a soft keyboard it delegates everything to CercaTv. Otherwise it shows a
 * search box bound to q, an optional microphone, a hint or message, and a LazyColumn of results.
 * The caller owns the text, so the field only changes when onCambiaTesto leads to a new q being
 * passed back in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ContenutoCerca(
    applicazione: Applicazione,
    stato: HomeStato,
    tastiera: Boolean,
    q: String,
    aperto: Boolean,
    mic: Boolean,
    risultati: ArrayList<RigheHome.Riga>,
    messaggio: String?,
    onApriRiga: (RigheHome.Riga) -> Unit,
    onCambiaTesto: (String) -> Unit,
    onInviaRicerca: () -> Unit,
    onTastieraChiusa: () -> Unit,
    onMicrofono: () -> Unit,
    onAzioneRiga: (RigheHome.Riga, Int) -> Unit,
    righeTv: List<RigheHome.Riga>,
    onAzioneTv: (RigheHome.Riga, Int) -> Unit,
    onSceltaTv: (RigheHome.Riga) -> Unit,
    filtriTv: List<String>,
    preferiti: List<String>,
) {
    // Senza tastiera la ricerca usa la versione per il telecomando.
    if (!tastiera) {
        // The key callback receives (colonna, riga) and calls tocca with the order swapped,
        // matching TastieraNostra's suTasto(colonna, riga). Then applica(q) produces the new text,
        // which goes back through onCambiaTesto.
        CercaTv(
            applicazione, stato, q, mic, risultati, messaggio, onApriRiga, onAzioneRiga, filtriTv,
            { colonna, riga -> stato.tastiera.tocca(riga, colonna); onCambiaTesto(stato.tastiera.applica(q)) },
            onCambiaTesto, righeTv, preferiti
        )
        // Returning here means none of the focus, keyboard or list effects below are set up for
        // the remote layout.
        return
    }

    // The same requester must stay attached to the text field across recompositions, so that the
    // opening effect and the box click can focus it.
    val focusApertura = remember { FocusRequester() }
    // The controller can be null; every call uses ?., so showing or hiding becomes a no-op rather
    // than a crash.
    val tastiera2 = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    /** Apertura: focus sul campo e tastiera. Chiusura: via la tastiera e il focus. */
    LaunchedEffect(aperto) {
        // This runs on first composition too, so a page that starts closed hides the keyboard and
        // clears focus at once. Effects run after the composition is applied, so the requester is
        // already attached to the field.
        if (aperto) {
            focusApertura.requestFocus()
            tastiera2?.show()
        } else {
            tastiera2?.hide()
            focusManager.clearFocus()
        }
    }

    // Past the early return, tastiera is true. Every `if (tastiera)` in this layout therefore
    // takes its first branch: bottom padding tastieraVecchia(), horizontal padding 24.
    Column(
        Modifier
            .fillMaxSize()
            .padding(bottom = if (tastiera) tastieraVecchia() else 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top padding is extraCima minus 24.tv, clamped at zero. If 24.tv equals 24.dp, the
        // padding is exactly altoAMano(); if 24.tv is larger, coerceAtLeast keeps the result from
        // going negative.
        val extraCima = altoAMano() + 24.dp
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = (extraCima - 24.tv).coerceAtLeast(0.dp))
                .padding(
                    horizontal = (if (tastiera) 24 else 60).tv,
                    vertical = (if (tastiera) 24 else 40).tv
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Casella di ricerca: icona, testo e tasto per svuotare.
            Row(
                Modifier
                    .weight(1f)
                    .height(120.tv)
                    .testTag("home-casella")
                    .anello(aperto && !tastiera, 12)
                    .clip(forma(12))
                    .background(Color(0xFF333333))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Tapping anywhere on the grey box, not just on the text, focuses the
                        // field and raises the keyboard. indication = null means no ripple is
                        // drawn.
                        focusApertura.requestFocus()
                        tastiera2?.show()
                    }
                    .padding(horizontal = 20.tv),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icona("\uf002", 39, Color(0xFFB3B3B3), Modifier.padding(end = 16.tv))
                Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The placeholder sits in the same Box as the field, so the field draws over
                    // it at CenterStart. It is only composed while q is empty.
                    if (q.isEmpty()) {
                        T(
                            "Cerca film, serie, canali",
                            39,
                            Color(0xFF8C8C8C),
                            modifier = Modifier.testTag("home-segnaposto"),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // On the Search IME action, the keyboard is hidden and focus cleared before
                    // onInviaRicerca runs, so the submitted search starts with the keyboard
                    // already dismissed.
                    BasicTextField(
                        value = q,
                        onValueChange = onCambiaTesto,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusApertura)
                            .testTag("home-campo"),
                        textStyle = TextStyle(color = Color.White, fontSize = 39.tvSp, fontFamily = Poppins),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            tastiera2?.hide()
                            focusManager.clearFocus()
                            onInviaRicerca()
                        }),
                        singleLine = true,
                        cursorBrush = SolidColor(Color.White)
                    )
                }
                // The clear glyph appears only once there is text. Tapping it sends "" through
                // onCambiaTesto and does not touch focus.
                if (q.isNotEmpty() && tastiera) {
                    Icona(
                        "\uf00d",
                        28,
                        Color(0xFFB3B3B3),
                        Modifier
                            .padding(start = 12.tv)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onCambiaTesto("") }
                    )
                }
            }
            // The microphone button is composed only when mic is true and simply forwards to
            // onMicrofono.
            if (mic) {
                TastoMicrofono("home", 80.tv, 30, Modifier.padding(start = 16.tv)) { onMicrofono() }
            }
        }

        /** Quando la tastiera, dopo essere apparsa, si chiude, la ricerca aperta lo viene a sapere. */
        val imeAperto = WindowInsets.isImeVisible
        // This remembered flag records that the IME has been seen since the last report. Without
        // it, the initial hidden state would fire onTastieraChiusa before any keyboard had
        // appeared.
        val tastieraVista = remember { mutableStateOf(false) }
        // Example sequence: first composition with the IME hidden and the flag false does nothing;
        // the IME shows and the flag becomes true; the IME hides while the search is open, so the
        // flag resets and onTastieraChiusa fires once for that show/hide cycle.
        LaunchedEffect(imeAperto) {
            if (imeAperto) {
                tastieraVista.value = true
            } else if (tastieraVista.value && aperto && tastiera) {
                tastieraVista.value = false
                onTastieraChiusa()
            }
        }

        // The hint shows only when the query is blank and there are no results. A blank query that
        // still has results falls through to the list.
        if (q.isBlank() && risultati.isEmpty()) {
            T(
                "Scrivi un titolo, o tocca il microfono",
                26,
                Color(0xFF8C8C8C),
                modifier = Modifier.padding(horizontal = (if (tastiera) 24 else 60).tv)
            )
        } else {
            // The message is shown above the list, not instead of it, so a message and results can
            // appear together.
            if (messaggio != null) {
                T(
                    messaggio,
                    24,
                    Color(0xFF8C8C8C),
                    modifier = Modifier
                        .padding(horizontal = (if (tastiera) 24 else 60).tv, vertical = 8.tv)
                        .testTag("home-nessuno")
                )
            }
            val statoLista = ricordaLista(q)
            if (!tastiera) {
                SeguiIlFuoco(statoLista, stato.zona == HomeStato.Zona.RIGHE, risultati.isNotEmpty(), { stato.riga })
            }
            // Al cambio del primo risultato la lista torna in cima.
            val chiave = risultati.firstOrNull()?.id
            // The effect is keyed on both the list state and the first id, so a new state object
            // also gets scrolled to 0. An empty list is never scrolled.
            LaunchedEffect(statoLista, chiave) {
                if (risultati.isNotEmpty()) statoLista.scrollToItem(0)
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("home-risultati"),
                state = statoLista
            ) {
                // Items are keyed by id, and LazyColumn throws on duplicate keys, so each result
                // in risultati needs a distinct id.
                items(risultati, key = { it.id }) { riga ->
                    Ordine.RigaCerca(applicazione, stato, riga, tastiera, onAzioneRiga, preferiti, onApriRiga)
                }
            }
        }
    }
}

/**
 * A gold "Evento" badge with the same padding and shape as EtichettaRossa.
 */
@Composable
internal fun EtichettaGialla() {
    Box(
        modifier = Modifier
            .clip(forma(6))
            .background(Colori.oro)
            .padding(horizontal = 10.tv, vertical = 3.tv)
    ) {
        T(
            "Evento",
            size = 16,
            color = Color.Black,
            weight = 700,
            compatto = true
        )
    }
}

/**
 * A red badge over a poster whose text depends on tipo. The badge is limited to the width its
 * container gives it and cut to one line with an ellipsis.
 */
@Composable
internal fun EtichettaLocandina(
    tipo: Vetrine.Etichette.Tipo,
    testo: String?,
    modifier: Modifier
) {
    val rosso = Color(0xFFE50914)
    // For ORA_IN, testo is upper-cased into the phrase: "cinema" gives "Ora in CINEMA", and a null
    // testo leaves "Ora in " with nothing after it.
    val frase = when (tipo) {
        Vetrine.Etichette.Tipo.NUOVO_EPISODIO -> "Nuovo episodio"
        Vetrine.Etichette.Tipo.NUOVA_STAGIONE -> "Nuova stagione"
        Vetrine.Etichette.Tipo.RECENTE -> "Aggiunto di recente"
        Vetrine.Etichette.Tipo.ORA_IN -> "Ora in {q}".replace("{q}", testo.orEmpty().uppercase())
    }
    // The tag follows the enum name, so NUOVO_EPISODIO gives "etichetta-nuovo_episodio". Renaming
    // a constant changes the tag.
    BoxWithConstraints(
        modifier.fillMaxWidth().testTag(
            "etichetta-${tipo.name.lowercase()}"
        )
    ) {
        // La scala del carattere di sistema non allarga l'etichetta oltre la locandina.
        val base = LocalDensity.current
        // The copy keeps the pixel density but sets the font scale to 1. It is remembered on base,
        // so a new Density is built only when the ambient one changes.
        val copia = remember(base) { Density(base.density, 1f) }
        // The override covers only the badge text. The surrounding composition keeps the user's
        // font scale.
        CompositionLocalProvider(LocalDensity provides copia) {
            BasicText(
                text = frase,
                modifier = Modifier
                    .widthIn(max = maxWidth)
                    .clip(forma(6))
                    .background(rosso)
                    .padding(
                        horizontal = 14.tv,
                        vertical = 6.tv
                    ),
                style = TextStyle(
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Fondale della home per un canale: locandina a destra sfumata nel fondo,
 * nome del canale e pulsante «Guarda ora».
 */
@Composable
internal fun BoxScope.FondaleCanale(t: Titolo) {
    // This panel is pinned to the top end of the caller's Box, with a fixed 960.tv width and full
    // height. The two gradient layers drawn after the poster cover it.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .fillMaxHeight()
            .width(960.tv)
            .background(Color(0xFF1F2430))
            .testTag("home-fondale-canale"),
        contentAlignment = Alignment.Center
    ) {
        // The poster is drawn in a fixed 420×236 box centred in the panel, with the noimagefound
        // drawable passed as the fallback.
        Box(modifier = Modifier.size(420.tv, 236.tv)) {
            Immagine(t.locandina, t.nome, R.drawable.noimagefound, true)
        }
        // The left 45% of the panel fades from the background colour to transparent, so the
        // poster's left edge blends into the page.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        0f to Moderno.fondo,
                        0.45f to Color.Transparent
                    )
                )
        )
        // The lower part fades from transparent to the background colour, starting at the given
        // stop and ending at the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.75736326f to Color.Transparent,
                        1f to Moderno.fondo
                    )
                )
        )
    }
    // The text column ends 900.tv from the right edge. The backdrop panel starts 960.tv from the
    // right, on its faded side. The left inset adds rientroMenu() to 60.tv, as the rows do.
    Column(
        modifier = Modifier.padding(
            start = 60.tv + rientroMenu(),
            top = 40.tv,
            end = 900.tv
        )
    ) {
        T(
            "TV in diretta",
            size = 22,
            color = Color(0xFFB3B3B3),
            weight = 700,
            maxLines = 1,
            compatto = true
        )
        T(
            t.nome,
            size = 52,
            weight = 800,
            modifier = Modifier
                .padding(top = 8.tv)
                .testTag("home-fondale-titolo"),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // This "Guarda ora" pill has no click handler here; it is drawn only.
        Row(
            modifier = Modifier
                .padding(top = 20.tv)
                .clip(forma(40))
                .background(Color.White)
                .padding(
                    horizontal = 26.tv,
                    vertical = 12.tv
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icona("\uf04b", size = 20, color = Color.Black)
            T(
                "Guarda ora",
                size = 22,
                color = Color.Black,
                weight = 700,
                modifier = Modifier.padding(start = 12.tv)
            )
        }
    }
}

/**
 * A red "In diretta" badge laid out like EtichettaGialla.
 */
@Composable
internal fun EtichettaRossa() {
    Box(
        modifier = Modifier
            .clip(forma(6))
            .background(Color(0xFFE50914))
            .padding(horizontal = 10.tv, vertical = 3.tv)
    ) {
        T(
            "In diretta",
            size = 16,
            color = Color.White,
            weight = 700,
            compatto = true
        )
    }
}

/** Pulsante «Sfoglia» con icona su fondo bianco. */
@Composable
internal fun PulsanteFondale() {
    // The ring is passed false, so it is never shown on this button. The rounded shape comes from
    // clip(forma(40)), which applies before the rectangular background.
    val modificatore =
        Modifier
            .anello(false, 40)
            .clip(forma(40))
            .background(Color.White, RectangleShape)
            .padding(horizontal = 26.tv, vertical = 12.tv)
    Row(modificatore, verticalAlignment = Alignment.CenterVertically) {
        Icona("\uf03a", 20, Color.Black)
        T("Sfoglia", 22, Color.Black, 700, Modifier.padding(start = 12.tv))
    }
}

/**
 * Una riga di dirette, mostrata in una LazyRow.
 */
@Composable
internal fun RigaDiretta(
    applicazione: Applicazione,
    riga: RigheHome.Riga,
    indiceRiga: Int,
    stato: HomeStato,
    compatto: Boolean,
    apri: (Int) -> Unit,
) {
    // Tile sizes: compact gives 300 × 0.56 = 168. Otherwise 330 × 0.56 = 184.8, and toInt
    // truncates that to 184.
    val larghezza = if (compatto) 300 else 330
    val altezza = (larghezza * 0.56f).toInt()
    // The row counts as active only outside compact mode, with focus in the rows zone and on this
    // row's index.
    val attiva = !compatto && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indiceRiga
    // The state object is created once, and its value is overwritten with the newest apri on every
    // recomposition. Tile taps therefore call the current callback without the reference they hold
    // changing.
    val apriAggiornato = remember { mutableStateOf(apri) }.also { it.value = apri }
    contaMisure("riga:${riga.id}")
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 18.tv)
                .testTag("home-riga-${riga.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val grandezza = if (compatto) 30 else 32
        val colore = coloreTitoloRiga(rigaAccesa(stato, indiceRiga, compatto))
        contaMisure("titolo-riga:${riga.id}")
        TDisegno(
            riga.titolo,
            grandezza,
            colore,
            700,
            Modifier
                .padding(start = (if (compatto) 24 else 60).tv + rientroMenu(), bottom = 10.tv),
            1,
        )
        // The list state is remembered per row id. In compact mode both extra arguments are 0;
        // otherwise they come from colonnaSenzaLeggere and 3.
        val statoLista = ricordaLista(
            riga.id,
            if (compatto) 0 else colonnaSenzaLeggere(stato, indiceRiga),
            if (compatto) 0 else 3,
        )
        // Scrolling follows remote focus only outside compact mode. The column is passed as a
        // lambda, so SeguiIlFuoco reads the current value when it needs it.
        if (!compatto) {
            SeguiIlFuoco(statoLista, attiva, riga.dirette.isNotEmpty(), { stato.colonna(indiceRiga) })
        }
        contaMisure("lista:${riga.id}")
        val dirette = riga.dirette
        // The row is 16 units taller than a tile, and its side padding matches the title's inset
        // so tiles line up under it.
        LazyRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height((altezza + 16).tv),
            state = statoLista,
            contentPadding = PaddingValues(
                start = (if (compatto) 24 else 60).tv + rientroMenu(),
                end = (if (compatto) 24 else 60).tv,
            ),
            horizontalArrangement = Arrangement.spacedBy(14.tv),
            verticalAlignment = Alignment.CenterVertically,
            // Le tessere dei canali, poi la tessera "Guida completa" (tocco = dirette.size).
            content = { RigaDirettaLazyRowContent(dirette, compatto, stato, indiceRiga, larghezza, altezza, apriAggiornato, applicazione).invoke(this) },
        )
    }
}

/** Una riga di generi, mostrata in una LazyRow. */
@Composable
internal fun RigaGeneri(
    riga: RigheHome.Riga,
    indiceRiga: Int,
    stato: HomeStato,
    compatto: Boolean,
    memoriaLace: GraficaCategorieStato,
    apri: (Int) -> Unit,
) {
    // The circle size comes from SfogliaGeneri for the current mode, and the row height below is
    // lato plus 86.
    val lato = SfogliaGeneri.lato(compatto)
    val attiva = !compatto && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indiceRiga
    // rememberUpdatedState lets each genre's scatta call the newest apri at tap time, even though
    // the item lambdas were created earlier.
    val apriAggiornato = rememberUpdatedState(apri)
    contaMisure("riga:${riga.id}")
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 18.tv)
                .testTag("home-riga-${riga.id}"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val grandezza = if (compatto) 30 else 32
        val colore = coloreTitoloRiga(rigaAccesa(stato, indiceRiga, compatto))
        contaMisure("titolo-riga:${riga.id}")
        TDisegno(
            riga.titolo,
            grandezza,
            colore,
            700,
            Modifier
                .padding(start = (if (compatto) 24 else 60).tv + rientroMenu(), bottom = 10.tv),
            1,
        )
        val statoLista = ricordaLista(
            riga.id,
            if (compatto) 0 else colonnaSenzaLeggere(stato, indiceRiga),
            if (compatto) 0 else 3,
        )
        if (!compatto) {
            SeguiIlFuoco(statoLista, attiva, riga.generi.isNotEmpty(), { stato.colonna(indiceRiga) })
        }
        contaMisure("lista:${riga.id}")
        val generi = riga.generi
        LazyRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height((lato + 86).tv),
            state = statoLista,
            contentPadding = PaddingValues(
                start = (if (compatto) 24 else 60).tv + rientroMenu(),
                end = (if (compatto) 24 else 60).tv,
            ),
            horizontalArrangement = Arrangement.spacedBy(34.tv),
        ) {
            // Each genere is a pair of section and category. Its artwork is the cerchio of the
            // first category entry whose sez and cat match both halves; if no entry matches or it
            // has no grafica, caricabile is null.
            itemsIndexed(generi) { indice, genere ->
                SezioneGenere(
                    tag = genere,
                    dimensione = lato,
                    stato = stato,
                    indiceRiga = indiceRiga,
                    indice = indice,
                    compatto = compatto,
                    caricabile = memoriaLace.voci.categorie.firstOrNull { it.sez == genere.first && it.cat == genere.second.id }?.grafica?.cerchio,
                    scatta = { apriAggiornato.value(indice) },
                )
            }
        }
    }
}

// Una riga orizzontale con titolo.
@Composable
fun RigaTitoli(
    riga: Riga,
    indice: Int,
    titoli: List<Titolo>?,
    stato: HomeStato,
    tv: Boolean,
    primaRiga: Boolean = false,
    etichette: Vetrine.Etichette?,
    suFocus: (Titolo) -> Float? = { null },
    suSfocatura: () -> Unit = {},
    blocco: Pair<Set<String>, Set<String>> = (emptySet<String>() to emptySet()),
    avviabili: Set<String> = emptySet(),
    tmdbBloccati: Set<String> = emptySet(),
    mostraPlaceholderGenerici: Boolean = false,
    suPreferita: (Titolo) -> Unit,
) {
    // For this row, the true branch of tv selects the smaller posters and 24 insets, with no focus
    // following or delegation. The false branch uses 60 insets and ties the row to HomeStato's
    // focus.
    val id = riga.id
    // Only the exact id "cerca-canali" takes the channel-search sizes; other "cerca-" ids use the
    // normal shapes.
    val cercaCanali = id == "cerca-canali"
    val misura = MisureRighe.di(riga.tipo)
    val sediciNoni = misura.forma == MisureRighe.Forma.SEDICI_NONI
    // Dimensioni delle anteprime: il rapporto resta quello del tipo di riga.
    val larghezzaPoster = when {
        cercaCanali -> if (tv) 260 else 300
        sediciNoni -> if (tv) 300 else 330
        else -> if (tv) 200 else 230
    }
    // Worked heights: channel search with tv gives 260 × 0.62 = 161.2, truncated to 161; 16:9 with
    // tv gives 300 × 9 / 16 = 168 by integer division; 2:3 with tv gives 200 × 3 / 2 = 300.
    val altezza = when {
        cercaCanali -> (larghezzaPoster * 0.62f).toInt()
        sediciNoni -> larghezzaPoster * 9 / 16
        else -> larghezzaPoster * 3 / 2
    }
    // The trailing "view all" item is allowed only for rows sized with VISUALIZZA_TUTTO whose id
    // does not start with "cerca-". It is then shown only when mostraPlaceholderGenerici is also
    // set.
    val richiamoTutto = misura.inFondo == MisureRighe.InFondo.VISUALIZZA_TUTTO &&
        !cercaCanali &&
        !id.startsWith("cerca-")
    val forma = if (sediciNoni)
        TessereModerno.Forma.LARGA_16_9
    else
        TessereModerno.Forma.ALTA_2_3
    val topEtichetteClearlogo = riga.tipo == Tipo.TOP_FILM || riga.tipo == Tipo.TOP_SERIE
    // Le righe Top 10 hanno un rendering dedicato.
    if (topEtichetteClearlogo) {
        // This lambda is handed to the Top 10 renderers to be called per title. It passes along
        // the row's labels, blocked sets and tmdbBloccati.
        val cbCat = { t: Titolo -> Vod.di(t.id, t.serie, etichette, Vod.cinema(t, tmdbBloccati), blocco.first, blocco.second, true) }
        // When tv is true, the row is drawn by CaroselloTop10; otherwise by RigaTop10Tv.
        if (tv) {
            CaroselloTop10(riga, indice, titoli, stato, cbCat, avviabili, primaRiga, suPreferita)
        } else {
            RigaTop10Tv(riga, indice, titoli, stato, cbCat, avviabili, primaRiga, suPreferita)
        }
        // Top rows return here, so none of the list state, prefetch or placeholder logic below
        // applies to them.
        return
    }
    val delegata = !tv && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
    val prendeFocus = rigaAccesa(stato, indice, tv)
    // The same pattern as RigaDiretta: one state object whose value is refreshed each
    // recomposition, so tiles always reach the latest suPreferita.
    val suPreferitaAgg = remember { mutableStateOf(suPreferita) }.also { it.value = suPreferita }
    val suSfocaturaAgg = rememberUpdatedState(suSfocatura)
    val prefetchStartsWithCercaPrefix = id.startsWith("cerca-")
    contaMisure("riga:$id")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.tv)
            .testTag("home-riga-$id")
    ) {
        val coloreTitolo = coloreTitoloRiga(prendeFocus)
        contaMisure("titolo-riga:$id")
        val rientroTitolo = (if (tv) 24 else 60).tv
        TDisegno(
            riga.titolo,
            if (tv) 30 else 32,
            coloreTitolo,
            700,
            Modifier.padding(start = rientroMenu() + rientroTitolo, bottom = 10.tv),
            1,
            TextOverflow.Ellipsis,
        )
        // A null list is treated as empty for keys, focus and prefetch. The layout below still
        // checks titoli itself to tell "not loaded" from "loaded but empty".
        val elenco = titoli ?: emptyList()
        // Le righe di ricerca cambiano chiave quando cambia il primo risultato.
        val chiaveLista = if (id.startsWith("cerca-")) {
            "$id|${elenco.firstOrNull()?.id}"
        } else {
            // Non-search rows keep a stable key. For search rows, an empty list gives keys like
            // "cerca-film|null".
            id
        }
        val listState = ricordaLista(
            chiaveLista,
            if (tv) 0 else colonnaSenzaLeggere(stato, indice),
            if (tv) 0 else 3,
        )
        if (!tv) {
            SeguiIlFuoco(listState, delegata, elenco.isNotEmpty(), { stato.colonna(indice) })
        }
        // Prefetching runs only for 2:3 poster rows outside channel search. It gets the poster
        // size and a lambda for the current column.
        if (!sediciNoni && !cercaCanali) {
            val suColonna = { stato.colonna(indice) }
            PrecaricaRiga("riga-$id", tv, delegata, elenco, listState, suColonna, larghezzaPoster, altezza)
        }
        if (titoli == null) {
            // Finché i titoli non arrivano resta lo spazio della riga; se è fallita, un avviso.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height((altezza + 16).tv)
            ) {
                // Only the first row shows the failure notice. Other rows keep an empty box of the
                // same height, so rows below do not shift when titles arrive.
                if (primaRiga) {
                    val rientroAvviso = (if (tv) 24 else 60).tv
                    T(
                        "Questa categoria non si è caricata: riprova più tardi",
                        24,
                        Color(0xFF8C8C8C),
                        modifier = Modifier
                            .padding(start = rientroMenu() + rientroAvviso)
                            .testTag("home-riga-fallita"),
                    )
                }
            }
        } else {
            contaMisure("lista:$id")
            val modifierLista = Modifier
                .fillMaxWidth()
                .height((altezza + 16).tv)
            val rientroLista = (if (tv) 24 else 60).tv
            val paddingLista = PaddingValues(start = rientroMenu() + rientroLista, end = (if (tv) 24 else 60).tv)
            LazyRow(
                modifier = modifierLista,
                state = listState,
                contentPadding = paddingLista,
                horizontalArrangement = Arrangement.spacedBy(14.tv),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Film e serie insieme: le tessere dicono di che tipo sono.
                val mista = elenco.any { it.serie } && elenco.any { !it.serie }
                // Each item builds its content from the whole list and the item's column. The tile
                // can then consult the list, for example for prefetch or for the mixed flag.
                itemsIndexed(elenco) { colonna, _ ->
                    RigaTitoliItemsLambda(
                        elenco, tv, stato, indice, suPreferitaAgg, cercaCanali, topEtichetteClearlogo,
                        etichette, tmdbBloccati, blocco, sediciNoni, suFocus, forma,
                        prefetchStartsWithCercaPrefix, larghezzaPoster, altezza, mista, avviabili,
                    )(this, colonna)
                }
                // The trailing pill gets the same poster size as the tiles and the updated
                // suSfocatura.
                if (richiamoTutto && mostraPlaceholderGenerici) {
                    item {
                        RigaTitoliPillolaLambda(larghezzaPoster, altezza, tv, stato, indice, elenco, suSfocaturaAgg)(this)
                    }
                }
            }
        }
    }
}

/**
 * An on-screen keyboard. Row 0 holds the command keys and rows 1..n hold t.righe, so focus
 * coordinates in t.riga and t.colonna use that offset. Every key reports its position through
 * suTasto(colonna, riga), so clicks and remote navigation share the same coordinates.
 */
@Composable
fun TastieraNostra(t: TastieraStato, attiva: Boolean, larghezza: Int = 520, suTasto: (Int, Int) -> Unit) {
    Column(
        Modifier.width(larghezza.tv).testTag("home-tastiera"),
        verticalArrangement = Arrangement.spacedBy(8.tv),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.tv),
            verticalAlignment = Alignment.Top,
        ) {
            t.comandi.forEachIndexed { colonna, comando ->
                val acceso = attiva && t.riga.intValue == 0 && t.colonna.intValue == colonna
                // Commands map to fixed labels. "simboli" switches its label with the current
                // mode, and any unlisted command is labelled "Voce".
                val etichetta = when (comando) {
                    "maiusc" -> "Maiusc"
                    "svuota" -> "Svuota"
                    "cancella" -> "Cancella"
                    "simboli" -> if (t.simboli.value) "Lettere" else "Simboli"
                    "spazio" -> "Spazio"
                    else -> "Voce"
                }
                // && binds tighter than ||, so a key is marked only when it is "maiusc" with
                // capitals on, or "simboli" with symbols on.
                val evidenziaTasto = comando == "maiusc" && t.maiuscole.value || comando == "simboli" && t.simboli.value
                Box(
                    Modifier
                        .weight(1f)
                        .height(60.tv)
                        .testTag(if (acceso) "tasto-fuoco-$comando" else "tasto-$comando")
                        .clip(forma(8))
                        .background(if (acceso) Color.White else Color(0xFF2B2B2B))
                        .then(if (evidenziaTasto && !acceso) Modifier.border(3.tv, Colori.oro, forma(8)) else Modifier)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                            suTasto(colonna, 0)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // Marcatore invisibile che segnala ai test un tasto attivo
                    if (evidenziaTasto) {
                        Box(Modifier.size(0.dp).testTag("tasto-acceso-$comando"))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (comando == "voce") {
                            Icona("\uf130", 20, if (acceso) Color.Black else Color.White, Modifier.padding(end = 8.tv))
                        }
                        T(etichetta, 20, if (acceso) Color.Black else Color.White, 700, maxLines = 1)
                    }
                }
            }
        }

        // In CIFRE mode the keys are taller and use larger text, and short rows are padded at the
        // end.
        val cifre = t.modo == TastieraStato.Modo.CIFRE
        t.righe.forEachIndexed { rigaVisiva, caratteri ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.tv), verticalAlignment = Alignment.Top) {
                caratteri.forEachIndexed { colonna, carattere ->
                    val acceso = attiva && t.riga.intValue == rigaVisiva + 1 && t.colonna.intValue == colonna
                    // Only ACCESSO mode with capitals off shows lower case. Every other case,
                    // including other modes with capitals off, displays the upper-cased character.
                    val lettera = when {
                        t.modo == TastieraStato.Modo.ACCESSO && !t.maiuscole.value -> carattere.toString()
                        else -> carattere.uppercase()
                    }
                    Box(
                        Modifier
                            .weight(1f)
                            .height(if (cifre) 84.tv else 72.tv)
                            .testTag(if (acceso) "tasto-fuoco-$carattere" else "tasto-$carattere")
                            .clip(forma(8))
                            .background(if (acceso) Color.White else Color(0xFF2B2B2B))
                            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                                suTasto(colonna, rigaVisiva + 1)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        T(lettera, if (cifre) 34 else 28, if (acceso) Color.Black else Color.White, 700)
                    }
                }
                // Rows shorter than three keys get empty weighted spacers so the keys keep a third
                // of the width; a one-key row gets two spacers. repeat does nothing for rows of
                // three or more.
                if (cifre) repeat(3 - caratteri.length) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The header. When the sidebar is visible it reserves only the bar's height; otherwise it shows
 * the logo and the name of the title under focus.
 */
@Composable
fun TestaHome(
    app: Applicazione,
    sidebarVisibile: Boolean,
    stato: HomeStato,
    righe: ArrayList<RigheHome.Riga>,
    brani: (RigheHome.Riga) -> List<Titolo>?,
    onQuery: (RigheHome.Riga) -> Unit,
) {
    if (sidebarVisibile) {
        Spacer(Modifier.fillMaxWidth().height(LocalSpazioBarra.current))
    } else {
        Row(
            Modifier.fillMaxWidth().padding(start = 60.tv, end = 60.tv, top = 36.tv),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painterResource(R.drawable.logo), "Logo",
                Modifier.height(80.tv),
            )
            // Il titolo a fuoco si mostra solo quando il fuoco è sulle righe
            val titolo = if (stato.zona == HomeStato.Zona.RIGHE) {
                // Any missing link gives null and an empty header: no row at stato.riga, brani
                // returning null, or a column past the end (column 7 of a 5-title row).
                righe.getOrNull(stato.riga)?.let { r -> brani(r) }?.getOrNull(stato.colonna(stato.riga))
            } else {
                null
            }
            val titoloAtt = titolo?.nome.orEmpty()
            T(
                titoloAtt,
                40, peso = 700,
                modifier = Modifier.padding(start = 40.tv).weight(1f).testTag("home-titolo-fuoco"),
                maxRighe = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Chiede una sola volta la pagina di un genere e la salva nella mappa sul thread principale. */
internal suspend fun chiediBd(
    mappa: SnapshotStateMap<String, String?>,
    elenco: List<String>,
    inCorso: HashSet<String>,
    app: Applicazione,
    sez: String,
    id: String,
) {
    // Keys look like "genere:film:12". The same key marks both the map entry and the in-flight
    // set.
    val chiave = "genere:$sez:$id"
    // Skips "tutti", keys already in the map, an empty elenco, and keys already in flight, since
    // add returns false for those. A failed fetch is stored as null, so containsKey stops it from
    // being retried.
    if (id == "tutti" || mappa.containsKey(chiave) || elenco.isEmpty() || !inCorso.add(chiave)) return
    val pagina = try {
        app.generi.pagina(sez, id, elenco)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    // The map write and the removal from inCorso happen together on the main thread. The stored
    // value is the bd of the first voce, or null when the page or its list is missing or empty.
    sulMain {
        mappa[chiave] = pagina?.voci?.firstOrNull()?.bd
        inCorso.remove(chiave)
    }
}

/** Il genere del fondale, solo se appartiene a home, film o serie. */
internal fun genereDelFondale(fondale: MutableState<out Fondale?>): Fondale.Genere? {
    // Any other Fondale subtype or a null value returns null, as does a genre whose sezione is not
    // one of the three listed.
    val genere = fondale.value as? Fondale.Genere ?: return null
    return if (genere.sezione == "home" || genere.sezione == "film" || genere.sezione == "serie") genere else null
}

/**
 * Returns the title only when the backdrop is a Vod; anything else, including null, gives null.
 */
internal fun titoloDelFondale(fondale: MutableState<out Fondale?>): Titolo? =
    (fondale.value as? Fondale.Vod)?.titolo

/** Bitmap di un genere, disponibile subito se già in memoria; `null` mentre si carica. */
@Composable
fun fotoGenere(gruppo: String?): ImageBitmap? {
    // A null gruppo gives a null key, so nothing is loaded and null is returned.
    val chiave = gruppo?.let { "generi/$it.webp" }
    val contesto = LocalContext.current.applicationContext
    // State is remembered per key and starts from the in-memory cache, so a cached image shows on
    // the first frame without waiting for the effect.
    val bitmap = remember(chiave) {
        mutableStateOf(chiave?.let { ImmaginiAsset.inMemoria(it) })
    }
    // Loads only when nothing is cached. The loaded value, which may be null, replaces the state
    // and triggers recomposition.
    LaunchedEffect(chiave) {
        if (chiave != null && bitmap.value == null) {
            bitmap.value = ImmaginiAsset.carica(contesto, chiave)
        }
    }
    return bitmap.value
}

/**
 * Runs the block on Dispatchers.Main and suspends the caller until it has finished.
 */
suspend fun sulMain(blocco: () -> Unit) {
    withContext(Dispatchers.Main) { blocco() }
}


/**
 * The focus ring is a 4.tv white border in the rounded shape from forma(raggio), shown only when
 * attivo.
 */
@Composable
fun Modifier.anello(attivo: Boolean, raggio: Int): Modifier =
    bordoFuoco(attivo, 4.tv, Color.White, forma(raggio))

/**
 * A one-to-one mapping written as a when expression with no else, so adding a Scheda value fails
 * to compile until it is mapped here.
 */
fun voceScelta(s: HomeStato.Scheda): HomeStato.Voce = when (s) {
    HomeStato.Scheda.HOME -> HomeStato.Voce.HOME
    HomeStato.Scheda.CERCA -> HomeStato.Voce.CERCA
    HomeStato.Scheda.FILM -> HomeStato.Voce.FILM
    HomeStato.Scheda.SERIE -> HomeStato.Voce.SERIE
    HomeStato.Scheda.XXX -> HomeStato.Voce.XXX
}
