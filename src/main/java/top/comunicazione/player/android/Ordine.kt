package top.comunicazione.player.android

import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.focused
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.util.Pools.SimplePool
import androidx.core.view.MenuHostHelper
import com.lelegiptv.leleg_iptv.R
import java.io.File
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.Triple
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.Bordo
import top.comunicazione.player.Tema
import top.comunicazione.player.android.PostoCerchio.posto
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.AvatarStato
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Categorie.Riga
import top.comunicazione.player.core.Categorie.Scelta
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.CategorieStato.Colonna
import top.comunicazione.player.core.CategorieStato.Zona
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.CercaServer
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.CercaTradizionale
import top.comunicazione.player.core.Collega
import top.comunicazione.player.core.DashboardStato
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.ErrorePlayer
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.GestioneProfili.Bozza
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Scheda
import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Json.Lettore
import top.comunicazione.player.core.KeyValueStore
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PianoPlayer
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliListe
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Registrazione
import top.comunicazione.player.core.ReteCollega
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.RigheIntere
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.RitornoLista
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SalvaPosizione
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.SceltaProfiloStato
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.SerieScheda.Azione
import top.comunicazione.player.core.SerieScheda.Etichetta
import top.comunicazione.player.core.SerieScheda.Stato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.StileProfilo
import top.comunicazione.player.core.TastieraStato
import top.comunicazione.player.core.TastieraStato.Modo
import top.comunicazione.player.core.TentativiPin
import top.comunicazione.player.core.Tmdb
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Trailer
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vetrine.Etichette.Tipo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxRicerca
import top.comunicazione.player.core.XxxStato
import top.comunicazione.player.core.testoAvanzamento
import top.comunicazione.player.core.testoStato
import top.comunicazione.player.android.Ordine.PaginaSopra
import top.comunicazione.player.android.Ordine.TastiSopra

internal object Ordine {

    /** C'è una WebView per il trailer (manca su alcune TV). */
    fun webViewPresente(context: android.content.Context): Boolean =
        try { (Build.VERSION.SDK_INT >= 26 && WebView.getCurrentWebViewPackage() != null) || context.packageManager.hasSystemFeature("android.software.webview") } catch (_: Exception) { false }

    /** C'è l'app di YouTube, a cui passare il trailer. */
    fun appYoutube(context: android.content.Context): Boolean =
        listOf("com.google.android.youtube", "com.google.android.youtube.tv").any { context.packageManager.getLaunchIntentForPackage(it) != null }

    /**
     * Campo del codice della TV: con [teletext] un campo di testo con i trattini del codice,
     * altrimenti una tessera che mostra il codice e si apre col tocco.
     */
    @Composable
    fun CampoCodice(
        value: String,
        teletext: Boolean,
        focus: FocusRequester,
        onChange: (String) -> Unit,
        onAvanti: () -> Unit,
        onTocco: () -> Unit,
    ) {
        // With teletext the code is typed here; otherwise the tile only shows it and onTocco opens
        // input elsewhere.
        if (teletext) {
            Campo(
                value = value,
                suCambio = onChange,
                etichetta = "Codice della TV (8 cifre)",
                modifier = Modifier.fillMaxWidth().padding(top = 10.tv),
                focus = focus,
                numerica = true,
                requestFocus = true,
                suFine = onAvanti,
                testTag = "collega-campo",
                trasformazione = TrattinoCodice,
            )
        } else {
            Tessera(
                modifier = Modifier.fillMaxWidth().padding(top = 10.tv).testTag("collega-campo-tv"),
                focus = focus,
                suApri = onTocco,
            ) { T(value, 30, Color.White, 700, Modifier, 2) }
        }
    }

    /** Tessera che prende il fuoco da [focus] e si apre col tocco. */
    @Composable
    fun Tessera(modifier: Modifier, focus: FocusRequester, suApri: () -> Unit, contenuto: @Composable () -> Unit) {
        var fuoco by remember { mutableStateOf(false) }
        Box(
            modifier.focusRequester(focus).onFocusChanged { fuoco = it.isFocused }
                .anelloFuori(Tema.osd.fuoco, 12, fuoco).clickable { suApri() }.padding(12.tv)
        ) { contenuto() }
    }

    /**
     * Campo di testo in linea con segnaposto e una linea sotto che si illumina quando il campo ha il fuoco.
     * A ogni cambio di [richiestaFuoco] prende il fuoco e apre la tastiera; a fuoco resta visibile sopra la tastiera.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun CampoInLineaTelefono(
        valore: String,
        testTag: String,
        richiestaFuoco: Int,
        lunghezzaMassima: Int,
        dimensione: Int = 30,
        numerico: Boolean = false,
        nascosto: Boolean = false,
        placeholder: String = "",
        suCambio: (String) -> Unit,
        suFine: () -> Unit,
        coloreSegnaposto: Color = Color(0x88FFFFFF),
    ) {
        val focus = remember { FocusRequester() }
        val tastiera = LocalSoftwareKeyboardController.current
        var aFuoco by remember { mutableStateOf(false) }
        var giaAFuoco by remember { mutableStateOf(false) }
        LaunchedEffect(richiestaFuoco) {
            // Zero means no request. Each new positive value focuses the field and opens the keyboard
            // again, so callers bump the counter to ask again.
            if (richiestaFuoco > 0) {
                focus.requestFocus()
                tastiera?.show()
            }
        }
        val requester = ricordaRequester()
        val density = LocalDensity.current
        // Spazio occupato dalla tastiera, anche dove gli inset non lo riportano
        val spinta = max(WindowInsets.ime.getBottom(density), with(density) { tastieraVecchia().roundToPx() })
        // Keyed on both, so the field scrolls back into view when the keyboard height changes while it
        // keeps focus.
        LaunchedEffect(spinta, aFuoco) {
            if (aFuoco && spinta > 0) requester.bringIntoView()
        }
        Column(Modifier.fillMaxWidth().bringIntoViewRequester(requester)) {
            Box(Modifier.fillMaxWidth().padding(top = 8.tv)) {
                // Drawn under the text field in the same Box, and only while the value is empty.
                if (valore.isEmpty() && placeholder.isNotEmpty()) {
                    T(placeholder, dimensione, coloreSegnaposto, 700, Modifier.testTag("$testTag-segnaposto"), 2)
                }
                val stile = TextStyle(color = Color.White, fontSize = dimensione.tvSp, fontWeight = FontWeight.Bold, fontFamily = Poppins)
                val cursore = SolidColor(Color.White)
                val trasformazione = if (nascosto) PasswordVisualTransformation() else VisualTransformation.None
                val opzioni = KeyboardOptions(
                    keyboardType = if (numerico) KeyboardType.NumberPassword else KeyboardType.Text,
                    imeAction = ImeAction.Done,
                )
                val modifica = Modifier.fillMaxWidth()
                    .focusRequester(focus)
                    .testTag(testTag)
                    .onFocusChanged { stato ->
                        if (giaAFuoco && !stato.isFocused) suFine()
                        if (stato.isFocused) giaAFuoco = true
                        aFuoco = stato.isFocused
                    }
                BasicTextField(
                    value = valore,
                    onValueChange = { nuovo ->
                        val pulito = if (numerico) nuovo.filter { it.isDigit() } else nuovo
                        if (pulito.length <= lunghezzaMassima) suCambio(pulito)
                    },
                    modifier = modifica,
                    textStyle = stile,
                    keyboardOptions = opzioni,
                    keyboardActions = KeyboardActions(onDone = {
                        tastiera?.hide()
                        suFine()
                    }),
                    singleLine = true,
                    visualTransformation = trasformazione,
                    cursorBrush = cursore,
                )
            }
            // Linea sotto il campo: piena a fuoco, attenuata altrimenti
            Box(
                Modifier.fillMaxWidth()
                    .padding(top = 6.tv)
                    .height(2.tv)
                    .background(if (!aFuoco) Color(0x55FFFFFF) else Color.White, RectangleShape)
            )
        }
    }

    @Composable
    fun ChipAvatar(
        applicazione: Applicazione,
        titolo: String,
        sottotitolo: String,
        attivo: Boolean,
        fuoco: Boolean,
        modifica: Modifier,
        onClick: () -> Unit,
    ) {
        // Clickable comes before padding, so the padded area also responds to taps. The border is 4
        // when attivo and 1 otherwise.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifica
                .testTag(if (attivo) "dash-fuoco-AVATAR" else "dash-avatar")
                .clip(forma(40))
                .background(Color(0x33000000))
                .border(
                    width = if (attivo) 4.tv else 1.tv,
                    color = if (attivo) Colori.oro else Color(0x33FFFFFF),
                    shape = forma(40),
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                )
                .padding(start = 8.tv, end = 22.tv, top = 6.tv, bottom = 6.tv),
        ) {
            AvatarTondo(titolo, 56, sottotitolo)
            Column(Modifier.padding(start = 14.tv)) {
                T(sottotitolo, 28, weight = 600, maxRighe = 1, overflow = TextOverflow.Ellipsis)
                // This colour follows fuoco, not attivo, so the button and the chip show focus
                // separately.
                val coloreBottone = if (fuoco) Colori.oro else Color(0xCCFFFFFF)
                // A tap here changes profile, as a tap on the chip does.
                T(
                    "Cambia profilo",
                    18,
                    coloreBottone,
                    600,
                    modifier = Modifier
                        .padding(top = 2.tv)
                        .testTag(if (fuoco) "dash-fuoco-CAMBIA_PROFILO" else "dash-cambia-profilo")
                        .bordoFuoco(
                            fuoco = fuoco,
                            larghezza = 3.tv,
                            colore = Colori.oro,
                            forma = forma(20),
                        )
                        .clip(forma(20))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onClick() },
                        )
                        .padding(horizontal = 8.tv, vertical = 2.tv),
                    maxRighe = 1,
                )
            }
        }
    }

    // Le colonne della schermata dell'archivio: eventi e registrazioni.
    @JvmStatic
    @Composable
    fun ColonnaEventi(
        app: Applicazione,
        stato: ArchivioModernoStato,
        compatta: Boolean,
        modifier: Modifier,
    ) {
        val ora = app.archivio.formatoOra()
        val visibile = stato.zona == ArchivioModernoStato.Zona.EVENTI
        var tick by remember {
            mutableIntStateOf(0)
        }
        // Un contatore che scatta ogni minuto fa ricomporre la colonna.
        LaunchedEffect(Unit) {
            while (true) {
                // Waits only until the next whole minute, not a full 60 s. For example, if
                // currentTimeMillis % 60_000 is 45_000, the delay is 15_000, so the tick lands
                // on the minute boundary.
                delay(60_000 - (System.currentTimeMillis() % 60_000))
                tick++
            }
        }
        // Letto qui perché ogni scatto del contatore aggiorni l'ora attuale.
        tick
        // Epoch seconds, not milliseconds. This is the value passed to each Evento as
        // oraAttuale.
        val adesso = System.currentTimeMillis() / 1000
        val eventi = stato.eventi
        val lista = ricordaLista(eventi, 0, if (compatta) 0 else 3)
        // The key lambda below reads chiavi by position, so it must hold one key per event, in
        // the same order as eventi.
        val chiavi = chiaviDi(eventi) { it.inizio }
        // Solo nella vista piena il fuoco segue l'elenco degli eventi.
        if (!compatta) {
            SeguiIlFuoco(
                lista,
                true,
                stato.eventi.isNotEmpty(),
                { stato.indiceEvento },
                stato.eventi,
                {
                    // Moves the selection back to the first event.
                    stato.indiceEvento = 0
                },
            )
        }
        Box(
            modifier =
                modifier
                    .fillMaxHeight(1f),
        ) {
            // Only "vuoto" and "errore" replace the list. Any other value shows the events.
            when (stato.statoEventi) {
                "vuoto" ->
                    T(
                        text =
                            if (stato.giornoAperto == null) {
                                "Scegli un canale per vedere le registrazioni"
                            } else {
                                "Nessun programma in questo giorno"
                            },
                        daBase = 22,
                        colore = Color(0xFF8C8C8C),
                        modifier =
                            Modifier.testTag(
                                "archivio-eventi-vuoto",
                            ),
                    )

                "errore" ->
                    T(
                        text = "La ricerca non è disponibile adesso: riprova fra poco",
                        daBase = 22,
                        colore = Color(0xFF8C8C8C),
                        modifier =
                            Modifier.testTag(
                                "archivio-eventi-errore",
                            ),
                    )

                else ->
                    LazyColumn(
                        modifier =
                            Modifier
                                .fillMaxSize(1f)
                                .testTag("archivio-eventi-colonna"),
                        state = lista,
                        content = ArchivioModernoLambda30(eventi, chiavi, adesso, compatta, visibile, stato, ora),
                    )
            }
        }
    }

    /**
     * La colonna delle registrazioni del canale aperto, raggruppate per giorno.
     */
    @JvmStatic
    @Composable
    fun ColonnaRegistrazioni(
        stato: ArchivioStato,
        lista: LazyListState,
        suTap: (Registrazione) -> Unit,
        ferma: Boolean,
    ) {
        val touch = LocalTouch.current
        val ora = app.archivio.formatoOra()
        // Gruppi e registrazioni stanno in una lista sola: prima il giorno, poi le sue voci.
        val voci =
            buildList<Pair<GruppoGiorno?, Registrazione?>> {
                stato.gruppi.forEach { gruppo ->
                    gruppo as GruppoGiorno
                    add(gruppo to null)
                    gruppo.voci.forEach { add(null to it) }
                }
            }
        // An index out of range gives null, which skips the scroll below.
        val selezionata = stato.registrazioni.getOrNull(stato.indiceRegistrazione)
        // Porta in vista la registrazione scelta quando cambiano indice, zona o canale.
        LaunchedEffect(stato.indiceRegistrazione, stato.zona, stato.canaleAperto?.streamId, lista) {
            colonnaRegistrazioniScroll(touch, stato, selezionata, voci, lista)
        }
        Box(
            modifier =
                Modifier
                    .fillMaxSize(1f)
                    .clip(forma(10))
                    .background(Color(0x66000000))
                    .padding(Tema.osd.guidaPadding[1].tv, Tema.osd.guidaPadding[0].tv),
            contentAlignment = Alignment.TopStart,
        ) {
            if (stato.statoColonna != "lista") {
                val messaggio =
                    when (stato.statoColonna) {
                        "carico" -> "Carico le registrazioni\u2026"
                        "scegli" -> "Scegli un canale per vedere le registrazioni"
                        "nessunCanale" -> "Nessun canale con archivio"
                        "nessuna" -> "Nessuna registrazione disponibile"
                        else -> ""
                    }
                T(
                    text = messaggio,
                    daBase = 22,
                    colore = Colori.grigio,
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                BoxWithConstraints(modifier = Modifier.fillMaxSize(1f)) {
                    ColonnaRegistrazioniContenuto(touch, lista, voci, stato, selezionata, ferma, ora, suTap)
                }
            }
        }
    }

    // Two composable builders: the search keypad with its suggestions, and a column of list entries.
    @Composable
    fun ColonnaTastiera(
        stato: CercaStato,
        testo: String,
        suggerimenti: List<String>,
        onTastiera: (Int, Int) -> Unit,
        onSuggerimento: (String) -> Unit
    ) {
        Column(
            modifier = Modifier.width(560.tv),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Barra della ricerca: lente + casella del testo.
            Row(
                modifier = Modifier
                    .width(520.tv)
                    .height(84.tv)
                    .testTag("cerca-casella")
                    .padding(bottom = 10.tv),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icona("\uf002", 38, Color(0xFFB3B3B3), null, false)
                // Shows the grey placeholder when the text is empty, otherwise the typed text
                // in bold. The cursor bar below is drawn in both cases.
                if (testo.isEmpty()) {
                    T(
                        "Cerca film, serie, canali", 32, Color(0xFF8C8C8C),
                        modifier = Modifier.padding(start = 16.tv).testTag("cerca-segnaposto"),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    T(
                        testo, 46, Color.White, 700,
                        modifier = Modifier.padding(start = 16.tv).testTag("cerca-testo"),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Cursore di inserimento.
                Box(
                    Modifier
                        .padding(start = 4.tv)
                        .width(3.tv)
                        .height(46.tv)
                        .background(Color.White, RectangleShape)
                )
            }
            // Linea sotto la casella, poi la tastiera.
            Box(Modifier.width(520.tv).height(2.tv).background(Color(0x66FFFFFF), RectangleShape))
            Spacer(Modifier.height(16.tv))

            // The keypad is marked focused only when the search zone is TASTIERA.
            TastieraNostra(
                stato.tastiera,
                stato.zona == CercaStato.Zona.TASTIERA,
                suTasto = onTastiera
            )

            // With no suggestions, the spacer and the header are skipped too, so the column
            // ends at the keypad.
            if (suggerimenti.isNotEmpty()) {
                Spacer(Modifier.height(20.tv))
                T(
                    "Suggerimenti", 22, Color(0xFF8C8C8C), 700,
                    modifier = Modifier.padding(bottom = 6.tv)
                )
                suggerimenti.forEachIndexed { indice, nome ->
                    val attivo = stato.zona == CercaStato.Zona.SUGGERIMENTI &&
                        stato.suggerimento == indice
                    T(
                        nome, 24, if (attivo) Color.Black else Color.White,
                        if (attivo) 700 else 400,
                        modifier = Modifier
                            .padding(top = 4.tv)
                            .testTag(if (attivo) "cerca-suggerimento-fuoco" else "cerca-suggerimento")
                            .clip(forma(8))
                            .background(if (attivo) Color.White else Color.Transparent, RectangleShape)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onSuggerimento(nome) }
                            .padding(horizontal = 10.tv, vertical = 4.tv),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }

    @Composable
    fun ColonnaVoci(
        voci: ArrayList<Any>,
        indice: Int,
        attivo: Boolean,
        pagina: Int,
        nome: String,
        modifier: Modifier,
        escluse: List<Any> = emptyList(),
        evidenzia: Boolean = false,
        onScorri: () -> Unit,
        onVoce: (Any) -> Unit
    ) {
        val stato = ricordaLista(voci, margine = 3)
        // Restarts whenever indice or attivo changes. onScorri runs before the scroll, and
        // only while the column is active.
        LaunchedEffect(indice, attivo) {
            if (attivo && voci.isNotEmpty()) {
                onScorri()
                // The isNotEmpty check above is required: on an empty list lastIndex is -1,
                // and coerceIn(0, -1) throws. A stale indice past the end is clamped to the
                // last row.
                stato.scrollToItem(indice.coerceIn(0, voci.lastIndex))
            }
        }
        // The key lambda reads chiavi by position, so chiavi must stay the same length and
        // order as voci.
        val chiavi = chiaviDi(voci) { it }
        LazyColumn(
            modifier = modifier.fillMaxHeight().testTag("archivio-$nome-colonna"),
            state = stato
        ) {
            itemsIndexed(voci, key = { i, _ -> chiavi[i] }) { i, voce ->
                val sel = attivo && i == indice
                T(
                    voce.toString(), 24, if (sel) Color.Black else if (evidenzia && voce in escluse) Colori.oro else Color.White, 600,
                    Modifier.fillMaxWidth().height(54.tv).testTag(if (sel) "archivio-fuoco-$nome" else "archivio-$nome").clip(forma(8))
                        .background(if (sel) Color.White else Color.Transparent, RectangleShape)
                        .clickable(remember { MutableInteractionSource() }, null) { onVoce(i) }
                        .padding(horizontal = (if (pagina == 1) 12 else 16).tv, vertical = 12.tv),
                    1, TextOverflow.Ellipsis,
                )
            }
        }
    }

    @Composable
    fun Colonne(applicazione: Applicazione, stato: ArchivioModernoStato) {
        // The weights add up to 1.0 (0.24 + 0.14 + 0.62), so the three columns share the full row
        // width.
        Row(
            Modifier.fillMaxSize().padding(top = 24.tv),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            ColonnaVoci(
                voci = ArrayList(stato.canali.map { it.nome }),
                indice = stato.indiceCanale,
                attivo = stato.zona == ArchivioModernoStato.Zona.CANALI,
                pagina = 0,
                nome = "canale",
                modifier = Modifier.weight(0.24f),
                escluse = listOfNotNull(stato.canaleAperto?.nome),
                evidenzia = true,
                onScorri = {},
                onVoce = { ArchivioModernoLambda16(stato, 0)(it as Int) },
            )
            ColonnaVoci(
                voci = ArrayList(stato.giorni.map { ArchivioModerno.nomeGiorno(it) }),
                indice = stato.indiceGiorno,
                attivo = stato.zona == ArchivioModernoStato.Zona.GIORNI,
                pagina = 1,
                nome = "giorno",
                modifier = Modifier.weight(0.14f).padding(start = 16.tv),
                escluse = listOfNotNull(stato.giornoAperto?.let { ArchivioModerno.nomeGiorno(it) }),
                evidenzia = true,
                onScorri = {},
                onVoce = { ArchivioModernoLambda16(stato, 1)(it as Int) },
            )
            ColonnaEventi(
                applicazione,
                stato,
                false,
                modifier = Modifier.weight(0.62f).padding(start = 20.tv),
            )
        }
    }

    @Composable
    fun Etichetta4K(modifier: Modifier) {
        Box(
            modifier
                .clip(forma(4))
                .background(Colori.oro, RectangleShape)
                .padding(horizontal = 8.tv, vertical = 2.tv),
            contentAlignment = Alignment.TopStart,
        ) {
            T("4K", 20, Color.Black, peso = 700)
        }
    }

    /** Freccia di navigazione di una riga, con etichetta di accessibilita'. */
    @Composable
    fun FrecciaRiga(testo: String, attiva: Boolean, selezionata: Boolean, etichetta: String, onClick: () -> Unit) {
        val isTouch = LocalTouch.current
        val altezza = if (isTouch) 30 else 44
        val fs = if (isTouch) 16 else 22
        // The focus border is drawn only in the non-touch layout.
        Box(
            Modifier.padding(start = 10.tv).semantics { contentDescription = etichetta; selected = selezionata }.width((if (isTouch) 40 else 56).tv)
                .height(altezza.tv).clip(forma(8))
                .background(if (selezionata) Color(0x33E7A101) else Color(0x22FFFFFF))
                .bordoFuoco(selezionata && !isTouch, 4f.tv, Color(0xFFE7A101), forma(8))
                // Nessuna indicazione visiva del clic; disattivata se la freccia non e' attiva.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, enabled = attiva, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // An inactive arrow stays dim even when it is selected.
            T(testo, fs, if (!attiva) Color(0x55FFFFFF) else if (selezionata) Colori.oro else Color.White)
        }
    }

    /** Freccia di download di un episodio, con l'icona o la percentuale dello scaricamento. */
    @Composable
    fun FrecciaScarica(scaricato: Scaricato?, fuoco: Boolean, dimensione: Int, modifier: Modifier, suTap: () -> Unit) {
        // Having no download and any unlisted state both show the down arrow.
        val simbolo = when (scaricato?.stato) {
            "in_corso" -> null                  // al suo posto la percentuale
            "finito" -> "\uf00c" // spunta
            "in_attesa", "in_attesa_connessione", "in_pausa" -> "\uf017" // orologio
            null -> "\uf019" // freccia giu'
            else -> "\uf019" // ogni altro stato: stessa freccia
        }
        Box(modifier.size(dimensione.tvAlto).clip(CircleShape).background(if (fuoco) Color.White else Color(0x99333333))
            .testTag(if (fuoco) "scheda-episodio-scarica-fuoco" else "scheda-episodio-scarica")
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = suTap),
            Alignment.Center
        ) {
            val colore = if (fuoco) Color.Black else Color.White
            if (scaricato?.stato == "in_corso") {
                // A missing percentage shows as 0%. The text is 30% of the size, so a size of 40 gives
                // 12.
                T("${scaricato.percentuale ?: 0}%", fs = (dimensione * 0.3f).toInt(), colore = colore, peso = 700, maxLines = 1)
            } else {
                // simbolo is null only for "in_corso", which the branch above handles, so the empty
                // fallback is not reached here. The icon is 42% of the size, so 40 gives 16. The green
                // tick is used only without focus, when the background is dark.
                Icona(simbolo ?: "", fs = (dimensione * 0.42f).toInt(), colore = if (scaricato?.stato == "finito" && !fuoco) Color(0xFF46D369) else colore)
            }
            // Marcatore invisibile che espone lo stato dello scaricamento ai test.
            Box(Modifier.size(0.tv).testTag("scheda-episodio-scarica-stato-${scaricato?.stato ?: "nessuno"}"))
        }
    }

    /** Fumetto dorato sopra un elemento, con uno spazio in piu' riservato sotto. */
    @Composable
    fun FumettoSopra(testo: String, modifier: Modifier) {
        val coda = 12.tv
        Box(modifier.ombraForte().layout { misura, vincoli ->
            val p = misura.measure(vincoli)
            // The reported height adds the gap below the content while the content stays at the
            // top-left, so the reserved space stays empty; with content 40 px tall, the gap adds 12.tv
            // in pixels on top of that.
            layout(p.width, p.height + coda.roundToPx()) { p.placeRelative(0, 0) }
        }, contentAlignment = Alignment.TopStart) {
            Box(Modifier.clip(forma(10)).background(Colori.oro).padding(horizontal = 18.tv, vertical = 8.tv)) {
                T(testo, 24, Color.Black, 600, maxLines = 1)
            }
        }
    }

    /** Ombra marcata sotto il fumetto. */
    private fun Modifier.ombraForte(): Modifier =
        shadow(12.dp, androidx.compose.foundation.shape.RoundedCornerShape(10.dp))

    /** Tasto di testo della scheda; [larger] lo fa più grande (come [PulsanteCuore]). */
    @Composable
    fun PulsanteScheda(testo: String, focused: Boolean, modifier: Modifier, larger: Boolean) {
        val incremento = if (larger) 6 else 0
        Box(
            modifier
                .anelloFuori(Tema.osd.pulsanteFuoco, 10, focused)
                .clip(forma(10))
                .background(Color(0x99000000), RectangleShape)
                .border(2.46f.tv, Color(0x40FFFFFF), forma(10))
                .padding(horizontal = (incremento + 20).tv, vertical = (incremento / 2 + 10).tv),
            contentAlignment = Alignment.Center,
        ) {
            T(testo, incremento + 28, Color.White, 600, maxLines = 1)
        }
    }

    /** Finestra per scegliere l'avatar di un profilo: i gruppi in alto, la griglia degli avatar sotto. */
    @JvmStatic
    @Composable
    fun GrigliaAvatar(
        activity: MainActivity,
        nome: String,
        scelto: String,
        chiudi: () -> Unit,
        suScelta: (String) -> Unit,
    ) {
        val context = LocalContext.current
        val avatar = remember { Avatar.elenco(context) }
        val ctx = LocalTouch.current

        // Labels are matched to GRUPPI by position; a group with no label shows its own name.
        val nomeCategoria = "Fantasia|Attori|Cartoni|Animali".split('|')
        // Il gruppo iniziale è quello dell'avatar già scelto, se c'è.
        val gruppoScelto = remember {
            // If the chosen key matches no avatar, the first group is used.
            mutableStateOf(avatar.firstOrNull { e -> e.chiave == scelto }?.gruppo ?: Avatar.GRUPPI[0])
        }
        val gruppiMostrati = remember {
            // This is recomputed only when the chosen group changes; the avatar list is loaded
            // once.
            derivedStateOf { avatar.filter { e -> e.gruppo == gruppoScelto.value } }
        }
        // Six columns is only the starting value, used until the grid is measured.
        val dimensione = remember { mutableIntStateOf(6) }
        // Telecomando: si parte dai gruppi.
        val stato = remember {
            val size = Avatar.GRUPPI.size
            // The count and column lambdas are read on demand, so AvatarStato always sees the
            // current group's size and the latest measured column count.
            AvatarStato(size, { gruppiMostrati.value.size }, { dimensione.intValue }).also { s ->
                val indexOf = Avatar.GRUPPI.indexOf(gruppoScelto.value)
                // indexOf gives -1 when the group is not listed, which is clamped to 0. With
                // an empty GRUPPI the upper bound is also held at 0, so the range never
                // inverts.
                s.gruppo = indexOf.coerceAtLeast(0).coerceIn(0, (size - 1).coerceAtLeast(0))
                s.zona = AvatarStato.Zona.GRUPPI
                s.indice = 0
            }
        }

        val listState = remember(gruppoScelto.value) { LazyGridState() }

        BackHandler { chiudi() }

        // I tasti del telecomando arrivano dall'activity finché la finestra è aperta.
        DisposableEffect(Unit) {
            // Key handling shares these same state objects with the taps below. Clearing it on
            // dispose stops keys reaching a closed window.
            activity.tastiAvatar = TastiAvatar(ctx, stato, chiudi, gruppoScelto, gruppiMostrati, suScelta)
            onDispose { activity.tastiAvatar = null }
        }

        // The effect reruns when the focus index, zone or group changes. It scrolls only with
        // the remote, and only while focus is in the grid; in touch mode the user scrolls by
        // hand.
        LaunchedEffect(stato.indice, stato.zona, gruppoScelto.value) {
            if (!ctx && stato.zona != AvatarStato.Zona.GRUPPI) listState.animateScrollToItem(stato.indice)
        }

        // Il fondo oscura la pagina sotto; un tocco fuori dalla finestra la chiude.
        // Col tocco la finestra occupa tutto lo schermo.
        Box(
            Modifier.fillMaxSize().background(Color(0xCC000000))
                .clickable(remember { MutableInteractionSource() }, null) { chiudi() }.testTag("finestra-avatar"),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.fillMaxSize(if (ctx) 1f else if (ctx) 0.8f else 0.85f).clip(forma(if (ctx) 0 else 16))
                    .background(if (ctx) Moderno.fondo else Color(0xF2101418))
                    // Un tocco dentro la finestra non la chiude.
                    .clickable(remember { MutableInteractionSource() }, null) { }
                    .padding(28.tv, (if (ctx) 40 else 20).tv).then(if (ctx) Modifier.testTag("avatar-verticale") else Modifier),
                verticalArrangement = Arrangement.Top,
            ) {
                if (ctx) Row(
                    Modifier.padding(bottom = 8.tv),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TastoIndietroTelefono(
                        Modifier.offset(x = TastoIndietroTelefono.margine() - 28.tv).padding(end = 14.tv),
                        "verticale-indietro",
                    ) {
                        chiudi()
                    }
                    T("Scegli l'avatar", 30, peso = 800)
                }
                // A blank name shows an ellipsis instead.
                T("Avatar per {nome}".replace("{nome}", nome.ifBlank { "…" }), if (ctx) 22 else 32, peso = 600)
                Row(Modifier.fillMaxWidth().padding(vertical = 12.tv), horizontalArrangement = Arrangement.spacedBy(12.tv), verticalAlignment = Alignment.Top) {
                    Avatar.GRUPPI.forEachIndexed { i, g ->
                        val n = avatar.count { e -> e.gruppo == g }
                        val sel = g == gruppoScelto.value
                        val focoGruppo = !ctx && stato.zona == AvatarStato.Zona.GRUPPI && stato.gruppo == i
                        Box(
                            Modifier.weight(1f).semantics { contentDescription = g; focused = focoGruppo }
                                .anelloFuori(Tema.osd.pulsanteFuoco, 20, focoGruppo).clip(forma(20))
                                .background(if (sel) Colori.oro else Color(0x33FFFFFF))
                                .clickable(remember { MutableInteractionSource() }, null) {
                                    gruppoScelto.value = Avatar.GRUPPI[i]
                                    stato.gruppo = i
                                    // With the remote, opening a group puts focus back on its
                                    // first avatar.
                                    if (!ctx) stato.indice = 0
                                }.padding(14.tv, 8.tv),
                            contentAlignment = Alignment.Center,
                        ) {
                            T(
                                "${nomeCategoria.getOrNull(i) ?: g} · $n", if (ctx) 15 else 22,
                                color = if (sel) Color.Black else Color.White, peso = 600,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // Cells are narrower in touch mode, so more columns fit.
                val schede = if (ctx) 80 else 140
                BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                    // Tante colonne quante celle larghe almeno `schede` ne entrano.
                    val colonne = maxOf(1, (maxWidth / schede.tv).toInt())
                    // This keeps the column count seen by AvatarStato in step with the grid
                    // whenever the width changes.
                    LaunchedEffect(colonne) { dimensione.intValue = colonne }
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(colonne),
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        horizontalArrangement = Arrangement.spacedBy(8.tv),
                        verticalArrangement = Arrangement.spacedBy(8.tv),
                    ) {
                        itemsIndexed(gruppiMostrati.value) { i, voce ->
                            val foco = !ctx && stato.zona != AvatarStato.Zona.GRUPPI && stato.indice == i
                            Box(
                                Modifier.aspectRatio(1f).anelloFuori(Tema.osd.pulsanteFuoco, 18, foco).clip(forma(18))
                                    .background(if (voce.chiave == scelto) Colori.oro else Color(0x33FFFFFF))
                                    .clickable { suScelta(voce.chiave) },
                                contentAlignment = Alignment.Center,
                            ) { ImmagineAvatar(voce, Modifier.fillMaxSize()) }
                        }
                    }
                }
                T(
                    if (ctx) "Un tocco sceglie; scorri per vederne altri" else "OK sceglie; Su porta sui gruppi, OK su un gruppo lo apre; Indietro chiude",
                    if (ctx) 13 else 18, color = Colori.grigio,
                    modifier = Modifier.align(Alignment.CenterHorizontally))
            }
        }
    }

    @JvmStatic
    @Composable
    fun ImpostaPin(activita: MainActivity?, chiudi: () -> Unit, suPin: (String) -> Unit) {
        // A null pinPrimo means the first entry is awaited; otherwise it holds that entry
        // until it is confirmed.
        var pinPrimo by remember { mutableStateOf<String?>(null) }
        var passo by remember { mutableIntStateOf(0) }
        BackHandler(onBack = chiudi)
        // Every change of passo recreates the keypad, so digits typed in the previous round
        // are discarded and each entry starts empty. This is still needed on a mismatch, where
        // only the title would otherwise change.
        key(passo) {
            val titolo = if (pinPrimo == null) "Scegli il PIN (4 cifre)" else "Ripeti il PIN"
            TastierinoLibero(activita, titolo, true) { inserito ->
                val primo = pinPrimo
                when {
                    primo == null -> { // primo inserimento: chiede conferma
                        pinPrimo = inserito
                        passo++
                    }
                    // suPin runs only when both entries match, and always before chiudi.
                    primo == inserito -> {
                        suPin(inserito)
                        chiudi()
                    }
                    else -> { // i due PIN non coincidono: ricomincia
                        pinPrimo = null
                        passo++
                    }
                }
            }
        }
    }

    // Intestazione della ricerca: il campo prende il focus e attiva la tastiera, con una X per svuotarlo.
    @JvmStatic
    @Composable
    fun IntestazioneCercaTelefono(
        applicazione: Applicazione,
        query: String,
        mostraMicrofono: Boolean,
        onQueryChange: (String) -> Unit,
        onMicrofono: () -> Unit,
    ) {
        val richiestaFocus = remember { FocusRequester() }
        val tastiera = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        // With Unit as key this runs once each time the header enters composition. If it opens
        // with text already present, the keyboard is not forced up.
        LaunchedEffect(Unit) {
            if (query.isEmpty()) {
                // It runs after composition, when the focusRequester modifier is already
                // attached to the field.
                richiestaFocus.requestFocus()
                tastiera?.show()
            }
        }
        // Indietro, titolo, casella di ricerca e microfono sulla stessa riga.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.tv),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Indietro: chiude la ricerca.
            CerchioIntestazione("\uf060", false, "indietro", "indietro-fuoco", Modifier.padding(end = 16.tv)) {
                applicazione.navigazione.indietro()
            }
            T("Ricerca", sizeSp = 30, peso = 500, modifier = Modifier.padding(end = 20.tv), maxLines = 1)
            // Casella di ricerca (occupa il resto): lente, campo di testo, X per svuotare.
            Row(
                modifier = Modifier.weight(1f).height(72.tv).testTag("cerca-casella")
                    .clip(forma(12)).background(Color(0xFF333333))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) { richiestaFocus.requestFocus(); tastiera?.show() }
                    .padding(horizontal = 18.tv),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // lente d'ingrandimento
                Icona("\uf002", dim = 28, color = Color(0xFFB3B3B3), modifier = Modifier.padding(end = 14.tv))
                // Tapping anywhere on the box, not just the text, focuses the field, with no
                // ripple.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // Segnaposto: visibile solo quando il campo è vuoto.
                    if (query.isEmpty()) {
                        T("Cerca film, serie, canali", sizeSp = 26,
                            color = Color(0xFF8C8C8C),
                            modifier = Modifier.testTag("cerca-segnaposto"), maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    }
                    // The transparent field is drawn over the placeholder in the same Box. On
                    // Search the keyboard is hidden and focus cleared, the results follow the text as it is typed.
                    BasicTextField(
                        value = query, onValueChange = onQueryChange,
                        modifier = Modifier.fillMaxWidth().focusRequester(richiestaFocus).testTag("cerca-campo"),
                        singleLine = true,
                        textStyle = TextStyle(color = Color.White, fontSize = 26.tvSp, fontFamily = Poppins),
                        cursorBrush = SolidColor(Color.White),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            tastiera?.hide(); focusManager.clearFocus()
                        }),
                    )
                }
                // The X appears only with text. Clearing it through onQueryChange brings the
                // placeholder back.
                if (query.isNotEmpty()) {
                    Icona("\uf00d", dim = 24, color = Color(0xFFB3B3B3),
                        modifier = Modifier.padding(start = 10.tv).testTag("cerca-svuota")
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { onQueryChange("") })
                }
            }
            // Microfono (dettatura), se disponibile.
            if (mostraMicrofono) {
                TastoMicrofono(campo = "cerca", altezza = 64.tv, iconaPt = 26, modifier = Modifier.padding(start = 14.tv), onClick = { onMicrofono() })
            }
        }
    }

    /**
     * Barra del catalogo XXX: una linguetta per scheda, il campo di ricerca e,
     * su touch, il tasto microfono.
     */
    @Composable
    fun LinguetteXxx(
        scheda: XxxStato.Scheda,
        riga: XxxStato.Riga?,
        touch: Boolean,
        testo: String,
        suScheda: (XxxStato.Scheda) -> Unit,
        suCampo: () -> Unit,
        suTesto: (String) -> Unit,
        micDisponibile: Boolean = false,
        onVoicePressed: () -> Unit = {}
    ) {
        // Spostamento orizzontale accumulato durante il trascinamento sulla barra.
        var accumulo = 0f
        // The same inset is applied on both the start and end sides.
        val sinistra = (if (touch) 24 else 60).tv + rientroMenu()
        // Su TV il campo è "a fuoco" quando la riga selezionata è quella del campo.
        val campoAFuoco = !touch && riga == XxxStato.Riga.CAMPO
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("xxx-linguette")
                // Swipe orizzontale sulla barra: passa da una scheda all'altra.
                .pointerInput(scheda) {
                    // The gesture block restarts only when scheda changes, so the current tab it reads
                    // is always up to date. The drag must travel more than 56 dp (converted to pixels
                    // here) before it switches tab.
                    val zonaSwipe = 56.dp.toPx()
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            when {
                                // A leftward drag (negative total) goes from LIVE to FILM, and a
                                // rightward one from FILM to LIVE. Any other tab, or a drag toward the
                                // side already shown, does nothing.
                                accumulo < -zonaSwipe -> {
                                    if (scheda == XxxStato.Scheda.LIVE) suScheda(XxxStato.Scheda.FILM)
                                }
                                accumulo > zonaSwipe -> {
                                    if (scheda == XxxStato.Scheda.FILM) suScheda(XxxStato.Scheda.LIVE)
                                }
                            }
                            accumulo = 0f
                        },
                        onDragCancel = { accumulo = 0f },
                        onHorizontalDrag = { _, delta -> accumulo += delta }
                    )
                }
                .padding(start = sinistra, top = (if (touch) 8 else 40).tv, end = sinistra, bottom = 10.tv),
            horizontalArrangement = Arrangement.spacedBy(if (touch) 16.dp else 48.tv),
            verticalAlignment = Alignment.Top
        ) {
            // The tabs appear in the order the Scheda values are declared.
            XxxStato.Scheda.values().forEach { v ->
                val attiva = v == scheda
                // La linguetta è "viva" quando la riga selezionata è quella della sua scheda.
                val vive = riga == if (v == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
                // Keying on suScheda and v keeps the same lambda across recompositions unless one of
                // them changes.
                val toccata = remember(suScheda, v) { { suScheda(v) } }
                Linguetta(v, attiva, vive, touch, toccata)
            }
            // The same requester is used by the tap handler and the text field. requestFocus is only
            // called on touch, which is the only case where the field carrying it exists.
            val focusRequester = remember { FocusRequester() }
            Row(
                modifier = Modifier
                    .then(if (touch) Modifier.weight(1f).widthIn(max = 300.dp) else Modifier.width(560.tv))
                    .padding(start = if (touch) 0.dp else 0.tv)
                    .height(if (touch) 40.dp else 52.tv)
                    .testTag(if (campoAFuoco) "xxx-fuoco-ricerca" else "xxx-campo-ricerca")
                    .anello(campoAFuoco, 12)
                    .clip(forma(12))
                    .background(Color(0xFF333333), RectangleShape)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        // Su touch il tap porta il fuoco al campo; su TV lo segnala al chiamante.
                        onClick = remember(touch, suCampo) {
                            { if (touch) focusRequester.requestFocus() else suCampo() }
                        }
                    )
                    .padding(horizontal = 16.tv),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icona("\uf002", if (touch) 20 else 24, GRIGIO_CAMPO, Modifier.padding(end = 10.tv))
                if (touch) {
                    // The placeholder sits under the text field in the same Box and shows only while
                    // the text is empty.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // Segnaposto mostrato a campo vuoto.
                        if (testo.isEmpty()) {
                            Text(
                                text = "Cerca un titolo, un canale o una categoria",
                                modifier = Modifier.testTag("xxx-testo-ricerca"),
                                color = GRIGIO_CAMPO,
                                fontSize = (LocalScalaTesto.current * 14).sp,
                                fontFamily = Poppins,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                        // Gaining focus, by tap or otherwise, reports the field to the caller.
                        // Pressing the keyboard's search key runs no action of its own.
                        BasicTextField(
                            value = testo,
                            onValueChange = suTesto,
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester)
                                .onFocusChanged { if (it.isFocused) suCampo() }
                                .testTag("xxx-campo"),
                            textStyle = TextStyle(
                                color = Color.White,
                                fontSize = (LocalScalaTesto.current * 15).sp,
                                fontFamily = Poppins
                            ),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = {}),
                            singleLine = true,
                            cursorBrush = SolidColor(Color.White)
                        )
                    }
                } else {
                    // On TV there is no editable field, only a label. It shows the placeholder in
                    // grey, or the current text in white.
                    T(
                        if (testo.isEmpty()) "Cerca un titolo, un canale o una categoria" else testo,
                        22,
                        if (testo.isNotEmpty()) Color.White else GRIGIO_CAMPO,
                        modifier = Modifier.weight(1f).testTag("xxx-testo-ricerca"),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The microphone button is shown only on touch, and only when the caller says voice input
            // is available.
            if (touch && micDisponibile) {
                TastoMicrofono("xxx", 40.dp, 20) { onVoicePressed() }
            }
        }
    }

    /** Pagina Archivio TV: categorie, lista, registrazioni o scheda, menu puntini e richiesta PIN. */
    @Composable
    fun PaginaArchivio(applicazione: Applicazione, activity: MainActivity) {
        // Contatore che le azioni incrementano per far ricomporre la pagina.
        val versione = remember { mutableIntStateOf(0) }

        // Cache a livello di app: cambiare tab (che ricompone) non ricrea lo stato
        // e non fa saltare la selezione.
        val stato: ArchivioStato = remember {
            // Reuses the state cached on the application, so it is built only the first time and
            // registered there at once.
            applicazione.archivioStato ?: ArchivioStato(
                { applicazione.archivio.serverInfo() },
                { applicazione.archivio.selezionata().let { it?.playlistUsername.orEmpty() to it?.playlistPassword.orEmpty() } },
                applicazione.orologio
            ).also {
                it.caricaTabella = { id -> kotlinx.coroutines.runBlocking { applicazione.tabelleArchivio.di(id) } }
                it.formatoFlusso = { applicazione.archivio.formatoFlusso() }
                it.suRiproduci = { registrazione, canale, url -> applicazione.apriRegistrazione(RichiestaArchivio(registrazione, canale, url)) }
                applicazione.archivioStato = it
            }
        }
        // A cached state that already has categories skips the loading screen, though the load below
        // still runs.
        val caricando = remember { mutableStateOf(stato.categorie.isEmpty()) }

        // Voci del menu puntini, riempite a ogni composizione della pagina.
        val menu = remember { ArrayList<VoceMenu>() }
        // Giudice dei comandi del telecomando per il menu puntini.
        val giudice = remember { MenuTelecomando(false, { menu }) }
        // Azione in attesa del PIN: se impostata, la richiesta si apre sopra la pagina.
        val pinCategoria = remember { mutableStateOf<(() -> Unit)?>(null) }

        // The state lives on the application, so its PIN hook is cleared on dispose and never calls
        // back into a page that has left the composition.
        DisposableEffect(Unit) {
            stato.chiedePin = { applicazione.chiedePinXxx() }
            stato.suPin = { azione -> pinCategoria.value = azione }
            onDispose { stato.suPin = { azione -> azione() } }
        }

        // Runs once each time the page enters composition, then drops the loading screen and bumps the
        // counter to redraw.
        LaunchedEffect(Unit) {
            runCatching {
                val cats = applicazione.catalogo.categorie("live").filterIsInstance<Map<*, *>>().map {
                    Categoria(Xui.stringa(it["category_id"]).orEmpty(), Xui.stringa(it["category_name"]).orEmpty())
                }
                stato.imposta(ArrayList(applicazione.filtro().categorie("live", cats)), applicazione.catalogo.canali("live", null))
            }.onFailure { if (it !is kotlinx.coroutines.CancellationException && stato.categorie.isEmpty()) suAvviso("L'archivio non è disponibile adesso: riprova fra poco") }
            caricando.value = false
            versione.intValue++
        }

        // The menu judge gets each remote command first, and the state sees it only when the judge
        // does not consume it.
        DisposableEffect(Unit) {
            activity.suTasto = { tastoArchivio(it, giudice, menu, applicazione, versione, stato) }
            onDispose { activity.suTasto = null }
        }

        val touch = LocalTouch.current
        // Touch: le liste partono dall'inizio invece che dalla selezione salvata.
        val listaCategorie = ricordaLista(null, if (!touch) stato.indiceCategoria else 0)
        val listaVoci = ricordaLista(stato.lista, if (!touch) stato.indiceLista else 0)
        // Indice piatto (con separatori di giorno): ogni giorno occupa una riga prima delle sue voci.
        val registrIdx = if (touch) 0 else {
            val id = stato.registrazioni.getOrNull(stato.indiceRegistrazione)?.id
            if (id == null) 0 else {
                var i = 0
                var trovato = 0
                // Example: groups A (2 items) and B (3 items) give rows A-header 0, A1 1, A2 2,
                // B-header 3, B1 4, B2 5, so B2 yields 5. An id that is not found leaves 0.
                outer@ for (g in stato.gruppi) {
                    i += 1
                    for (r in (g as GruppoGiorno).voci) {
                        if (r.id == id) { trovato = i; break@outer }
                        i += 1
                    }
                }
                trovato
            }
        }
        val listaRegistrazioni = ricordaLista(stato.gruppi, registrIdx)

        val suCategoria = PaginaArchivioLambda(applicazione, stato, versione, 0)
        val suVoce = PaginaArchivioLambda(applicazione, stato, versione, 1)
        val suRegistrazione = PaginaArchivioLambda(applicazione, stato, versione, 2)

        // The effects above are already registered, so loading and the command handler keep working
        // while this screen is shown.
        if (caricando.value) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                Sfondo(R.drawable.bg_gradient)
                T("Carico la guida\u2026", 28, Colori.grigio, modifier = Modifier.align(Alignment.Center))
            }
            return
        }

        // Letto qui perché ogni incremento ricomponga la pagina.
        versione.intValue
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Sfondo(R.drawable.bg_gradient)
            Column(
                Modifier.fillMaxSize().padding(horizontal = 40.tv),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The menu is rebuilt during composition, and the judge reads it through its lambda,
                // so it always sees the current entries.
                menu.clear()
                menu.addAll(menuSezione(applicazione, Pagina.ARCHIVIO))
                Intestazione("Archivio TV", Orologio.adesso(applicazione), menu, giudice.suPuntini, giudice)

                Row(
                    (if (touch) Modifier.fillMaxWidth().weight(1f)
                                .padding(bottom = 20.tv)
                    else Modifier.fillMaxWidth())
                        .padding(top = 20.tv),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The three column weights (.25, .3, .45) add up to 1.
                    val autoSchedaregistrazioni = if (touch) Modifier.weight(.25f).fillMaxHeight() else Modifier.weight(.25f).height(.81f.vh)
                    ColonnaCategorie(stato, autoSchedaregistrazioni, listaCategorie, suCategoria, giudice.suPuntini)

                    val autoElencoregistrazioni = if (touch) Modifier.weight(.3f).fillMaxHeight() else Modifier.weight(.3f).height(.81f.vh)
                    ColonnaLista(
                        stato,
                        autoElencoregistrazioni.padding(start = 20.tv),
                        listaVoci,
                        false,
                        suVoce,
                        { },
                        giudice.suPuntini
                    )

                    val autoGuidaPalinsesto = if (touch) Modifier.weight(.45f).fillMaxHeight() else Modifier.weight(.45f).height(.81f.vh)
                    Box(
                        modifier = autoGuidaPalinsesto
                            .padding(start = 20.tv, top = if (touch) 0.dp else 20.tv),
                        contentAlignment = Alignment.TopStart
                    ) {
                        val scheda = stato.scheda
                        if (scheda != null) {
                            SchedaRegistrazione(stato, scheda, giudice.suPuntini) {
                                // Riproduce e ritorna in lista.
                                stato.canaleAperto?.let { canale ->
                                    stato.conPinArchivio(canale.categoryId) { top.comunicazione.player.core.ArchivioStatoLambda7(stato, scheda, canale, 0)() }
                                }
                                // Clearing the card puts the recordings column back in its place.
                                stato.scheda = null
                                versione.intValue++
                            }
                        } else {
                            ColonnaRegistrazioni(stato, listaRegistrazioni, suRegistrazione, giudice.suPuntini)
                        }
                    }
                }
            }
        }
        if (giudice.aperto) MenuPuntini(menu, giudice, onChiudi = {
            giudice.aperto = false
            versione.intValue++
        })
        // Scelta bloccata da PIN -> modale di richiesta.
        pinCategoria.value?.let { conferma ->
            RichiestaPinXxx(
                applicazione,
                activity,
                applicazione.archivio.selezionata()?.playlistName.orEmpty(),
                applicazione.profiloInUso()
            ) { ok ->
                pinCategoria.value = null
                // The pending action was already cleared above, so a wrong or cancelled PIN simply
                // drops it, and it runs only on success.
                if (ok) {
                    conferma()
                    versione.intValue++
                }
            }
        }
    }

    /** Chiede un redraw della pagina. */
    fun `PaginaArchivio$ridisegna`(stato: MutableIntState) {
        // Incrementing changes the value, so every reader of this state recomposes. At Int.MAX_VALUE
        // it wraps to Int.MIN_VALUE, which is still a change.
        stato.intValue++
    }

    /**
     * Pagina moderna dell'archivio: con il tocco la pagina sta dentro la capsula,
     * altrimenti accanto alla colonna del menu laterale.
     */
    @Composable
    fun PaginaArchivioModerno(
        applicazione: Applicazione,
        activity: MainActivity
    ) {
        // Lo stato sopravvive alla pagina: viene creato una volta sola e poi riusato.
        val snapshot = remember {
            // The state is kept in ArchivioModerno.stato, so leaving and re-entering the page reuses
            // the same categories and selection instead of rebuilding them.
            ArchivioModerno.stato ?: ArchivioModernoStato(applicazione.orologio).also {
                ArchivioModerno.stato = it
            }
        }

        // A reused state that already holds categories starts without the initial-loading indicator.
        val caricamentoIniziale = remember {
            mutableStateOf(snapshot.categorie.isEmpty())
        }

        val errore = remember {
            mutableStateOf(false)
        }

        val tocco = LocalTouch.current

        // Keyed on Unit, this runs once each time the page enters composition. It loads only when no
        // categories exist yet.
        LaunchedEffect(Unit) {
            caricaCanali(snapshot, applicazione, errore, caricamentoIniziale)
        }

        val host =
            applicazione.filtro()

        val menuLaterale =
            MenuLaterale.vociPer(
                applicazione
            )

        val voceScelta = remember {
            mutableStateOf(Voce.ARCHIVIO)
        }
        var menuSelezionato by voceScelta

        // The lambda installed below is created once. Reading through this holder makes it return the
        // latest menu voices rather than those from the first composition.
        val vociAttuali =
            rememberUpdatedState(
                menuLaterale
            )

        // Espone all'activity le voci aggiornate del menu laterale e la scelta di una voce, e le dà
        // i tasti della pagina; lo stato legge i giorni dal server e apre le registrazioni.
        DisposableEffect(Unit) {
            snapshot.carica = { canale, giorno -> kotlinx.coroutines.runBlocking { leggiGiorno(applicazione, canale, giorno) } }
            snapshot.suRiproduci = { programma, canale -> ArchivioModerno.riproduci(applicazione, programma, canale) }
            activity.suTasto = { FocusUiKtLambda40(snapshot, false, applicazione, vociAttuali, voceScelta).invoke(it) as Boolean }
            activity.vociMenu = {
                vociAttuali.value
            }

            // The side menu is closed before moving to the chosen voice only when touch is off.
            activity.sceltaMenu = { scelta ->
                menuSelezionato = scelta
                if (!tocco) {
                    snapshot.chiudiMenu()
                }
                `PaginaArchivioModerno$vaiVoce`(
                    applicazione,
                    snapshot,
                    scelta
                )
            }

            // The activity's hooks are cleared so it never calls into a page that has left
            // composition.
            onDispose {
                activity.suTasto = null
                activity.vociMenu = null
                activity.sceltaMenu = null
            }
        }

        // One content lambda serves both layouts, so the touch and non-touch pages show the same
        // header, pills and columns.
        val pagina: @Composable (Modifier) -> Unit = { modifier ->
            PaginaArchivioModernoPagina(tocco, snapshot, applicazione, caricamentoIniziale, errore, modifier)
        }

        // The filter's profile supplies the avatar and name shown in the menu.
        val profilo =
            host.profilo

        if (tocco) {
            ConCapsula(
                applicazione,
                Voce.ARCHIVIO,
                profilo.avatar,
                profilo.nome,
                { scelta: Voce ->
                    `PaginaArchivioModerno$vaiVoce`(
                        applicazione,
                        snapshot,
                        scelta
                    )
                }
            ) {
                pagina(
                    Modifier.fillMaxSize()
                )
            }
        } else {
            Box(
                modifier =
                    Modifier.fillMaxSize()
            ) {
                // Drawn first, so the page and the menu column are painted over it.
                SegnoPassi(
                    stato =
                        snapshot.passi
                )

                pagina(
                    Modifier.fillMaxSize()
                )

                // The column comes after the page so it is drawn on top. A voice is highlighted only
                // while focus is in the MENU zone.
                ColonnaMenu(
                    applicazione,
                    Voce.ARCHIVIO,
                    if (snapshot.zona == ArchivioModernoStato.Zona.MENU) {
                        menuSelezionato
                    } else {
                        null
                    },
                    profilo.avatar,
                    profilo.nome
                ) { scelta: Voce ->
                    `PaginaArchivioModerno$vaiVoce`(
                        applicazione,
                        snapshot,
                        scelta
                    )
                }
            }
        }
    }

    /**
     * The choice is logged before acting. Every navigation here passes false as its second argument.
     */
    fun `PaginaArchivioModerno$vaiVoce`(
        applicazione: Applicazione,
        stato: ArchivioModernoStato,
        voce: Voce
    ) {
        // Locale.ROOT keeps the logged name the same on every device. Under a Turkish locale, for
        // example, "I" would otherwise lowercase to a dotless i.
        applicazione.azione(
            "archivio",
            "voce " + voce.name.lowercase(
                Locale.ROOT
            )
        )

        when (voce) {
            // This page is already the archive, so the only thing left to do is close the menu.
            Voce.ARCHIVIO -> {
                stato.chiudiMenu()
            }

            Voce.CERCA -> {
                applicazione.home.apri(
                    Scheda.CERCA
                )

                applicazione.navigazione.vai(
                    Pagina.DASHBOARD,
                    false
                )
            }

            Voce.PROFILO -> {
                applicazione.navigazione.vai(
                    Pagina.PROFILI,
                    false
                )
            }

            Voce.HOME -> {
                applicazione.home.apri(
                    Scheda.HOME
                )

                applicazione.navigazione.vai(
                    Pagina.DASHBOARD,
                    false
                )
            }

            Voce.DIRETTE -> {
                applicazione.navigazione.vai(
                    Pagina.LIVE,
                    false
                )
            }

            Voce.FILM -> {
                applicazione.navigazione.vai(
                    Pagina.FILM,
                    false
                )
            }

            Voce.SERIE -> {
                applicazione.navigazione.vai(
                    Pagina.SERIE,
                    false
                )
            }

            Voce.PREFERITI -> {
                // Set before the home tab is opened and the dashboard is reached, so the row is
                // already in place when those calls run.
                applicazione.home.rigaAttesa =
                    "preferiti"

                applicazione.home.apri(
                    Scheda.HOME
                )

                applicazione.navigazione.vai(
                    Pagina.DASHBOARD,
                    false
                )
            }

            Voce.XXX -> {
                applicazione.navigazione.vai(
                    MenuLaterale.PAGINA_XXX,
                    false
                )
            }

            Voce.SCARICATI -> {
                applicazione.navigazione.vai(
                    MenuLaterale.PAGINA_SCARICATI,
                    false
                )
            }

            Voce.PRIVACY -> {
                applicazione.azione(
                    "archivio",
                    "privacy in dashboard"
                )

                // A new SceltaPrivacy is built on each choice. Its empty message handler drops
                // whatever message it reports.
                val privacy =
                    SceltaPrivacy(
                        applicazione,
                        applicazione.scope,
                        "archivio"
                    )

                privacy.suMessaggio = {
                }

                privacy.commuta()
            }
        }
    }

    @Composable
    fun PaginaCampionati(applicazione: Applicazione, activity: MainActivity) {
        val touch = LocalTouch.current

        fun apriSquadra(squadra: Squadre.Squadra) = top.comunicazione.player.android.apriSquadra(applicazione, touch, squadra)

        fun indietro() = paginaCampionatiIndietro(applicazione)

        fun vaiVoce(voce: HomeStato.Voce) = paginaCampionatiVaiVoce(applicazione, voce)

        val origine = PaginaCampionati.origine
        // Lo stato sopravvive all'uscita dalla pagina
        val stato = remember {
            PaginaCampionati.stato ?: CampionatiStato().also { PaginaCampionati.stato = it }
        }
        val filtro = applicazione.filtro()
        val campionati = applicazione.squadre.campionati
        // Leagues with no teams are hidden. No data yields an empty list.
        val elenco = campionati?.campionati?.filter { it.squadre.isNotEmpty() } ?: emptyList()

        // Starts as loading only when no leagues are cached yet.
        val caricamento = remember { mutableStateOf(campionati == null) }
        val selezione = remember { mutableStateOf<Set<String>?>(null) }
        val ammesso = remember { mutableStateOf<((Map<String, Any?>) -> Boolean)?>(null) }
        val criterio = remember { mutableStateOf<(Diretta.Voce) -> Int>({ 0 }) }

        // Runs once per entry into composition. Loading is cleared only after load, choices and
        // criterion have all completed, so a failure in any of them leaves the page in the loading
        // state.
        LaunchedEffect(Unit) {
            // The leagues, the live categories the profile may see, and the live tab every 30 s.
            avviaCampionati(applicazione, caricamento, filtro, ammesso, selezione)
        }

        val voci = applicazione.diretta.risposta?.voci
        // Le squadre che giocano ora, dalle chiavi "partita:casa|ospite" della diretta
        val inDiretta = remember(voci, selezione.value) {
            // Recomputed only when the response entries or the selection change. For example,
            // "partita:Roma|Lazio" gives {"Roma", "Lazio"}. Keys like "partita:Roma", "partita:|Lazio"
            // or "partita:a|b|c" are dropped. Names are trimmed only after the blank check.
            Vod.scegli(voci ?: emptyList(), selezione.value) { criterio.value(it) }
                .map { it.voce.chiave }
                .mapNotNull { chiave ->
                    if (chiave != null && chiave.startsWith("partita:")) {
                        val parti = chiave.removePrefix("partita:").split('|')
                        if (parti.size == 2 && parti[0].isNotBlank() && parti[1].isNotBlank()) {
                            Pair(parti[0].trim(), parti[1].trim())
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
                .flatMap { listOf(it.first, it.second) }
                .toSet()
        }

        val vociMenu = MenuLaterale.vociPer(applicazione)
        val squadraSopra = applicazione.squadraSopra
        val conSopra = !touch && squadraSopra.aperta(Pagina.CAMPIONATI)
        val squadraAperta = remember { mutableStateOf<((KeyEvent) -> Boolean)?>(null) }
        val animazione = remember {
            // An open overlay that has not yet been shown starts fully shifted (1), so it can animate
            // in.
            SchedaSopraAnimazione(if (conSopra && !squadraSopra.mostrata) 1f else 0f)
        }

        val elencoAttuale = rememberUpdatedState(elenco)
        // Maps a (league index, team index) pair against the latest list, so a key handler installed
        // earlier never reads a stale list. Out-of-range indices do nothing.
        val apri = rememberUpdatedState { posizione: CampionatiStato.Esito ->
            elencoAttuale.value.getOrNull(posizione.sezione)?.squadre?.getOrNull(posizione.indice)?.let { apriSquadra(it) }
        }
        val vuoto = rememberUpdatedState(caricamento.value && elenco.isEmpty())

        // The handler is reinstalled when the input mode changes and removed on dispose, so the
        // activity never dispatches keys to a page that has left composition.
        DisposableEffect(touch) {
            activity.tasti = { tasto ->
                PaginaLiveKtExternalSyntheticLambda3(
                    squadraAperta, squadraSopra, touch, stato, ArrayList(vociMenu),
                    applicazione, mutableStateOf(vuoto.value), mutableStateOf(apri.value),
                )(tasto) as Boolean
            }
            onDispose { activity.tasti = null }
        }

        val margine = if (touch) 24 else 60
        val larghezza = if (touch) 150 else 168
        // Cards are 174 tall with touch and 192 without.
        val altezza = larghezza + 24
        val contenuto: @Composable () -> Unit = {
            GuscioCampionati(
                Modifier.fillMaxSize(), margine, touch, stato, elenco, vociMenu, origine, applicazione,
                larghezza, altezza, inDiretta, caricamento,
            )
        }

        Box(Modifier.fillMaxSize().background(Moderno.fondo)) {
            if (!touch) {
                SegnoPassi(stato.passi)
            }
            val profilo = filtro.profilo
            if (touch) {
                ConCapsula(
                    applicazione, origine, profilo.avatar, profilo.nome,
                    { voce: HomeStato.Voce -> vaiVoce(voce) },
                ) {
                    contenuto()
                }
            } else {
                val altezzaSchermo = with(LocalDensity.current) {
                    LocalConfiguration.current.screenHeightDp.dp.toPx()
                }
                CompositionLocalProvider(LocalRientroMenu provides 77.tv) {
                    // Progress shifts the grid by a fraction of the screen height, so 0.5 moves it
                    // half a screen down.
                    Box(Modifier.graphicsLayer { translationY = animazione.righe.value * altezzaSchermo }) {
                        contenuto()
                    }
                }
                val suSquadra = rememberUpdatedState { squadra: Squadre.Squadra ->
                    TastiFondale.apriSopra(applicazione, squadra, Pagina.CAMPIONATI, origine, 7)
                }
                if (conSopra) {
                    val sopra = remember {
                        SquadraSopra(squadraSopra, squadraAperta, animazione, false) { suSquadra.value(it as Squadre.Squadra) }
                    }
                    PaginaSquadraSopra(applicazione, activity, sopra)
                }
                // La voce evidenziata viene dalla scheda sopra, se aperta sul menu, o dalla pagina
                val voceSopra = if (conSopra) {
                    TastiFondale.stato
                        ?.takeIf { it.zona == SquadraStato.Zona.MENU }
                        ?.let { vociMenu.getOrNull(it.voceMenu) }
                } else {
                    null
                }
                val voceEvidenziata = voceSopra
                    ?: if (stato.zona == CampionatiStato.Zona.MENU) vociMenu.getOrNull(stato.voceMenu) else null
                // The menu has focus when either the overlay or this page is in its menu zone.
                val menuAFuoco = voceSopra != null || stato.zona == CampionatiStato.Zona.MENU
                MenuLaterale(
                    applicazione, vociMenu, origine, voceEvidenziata, menuAFuoco,
                    profilo.avatar, profilo.nome, false,
                ) { voce: HomeStato.Voce ->
                    if (conSopra) {
                        // The overlay is closed before the menu navigates, so it does not stay open
                        // over the new page.
                        squadraSopra.chiudi()
                    }
                    vaiVoce(voce)
                }
            }
        }
    }

    /** Una voce del menu laterale dalla pagina dei campionati. */
    fun paginaCampionatiVaiVoce(applicazione: Applicazione, voce: HomeStato.Voce) {
            applicazione.azione("squadre", "menu ${voce.name.lowercase(Locale.ROOT)}")
            val home = applicazione.home
            // Le voci del menu laterale, per posizione nell'enum
            when (voce.ordinal) {
                // Each branch is tied to the position of the entry in HomeStato.Voce, not its name, so
                // reordering or inserting enum entries changes which page opens. Any ordinal past 10
                // throws.
                0 -> applicazione.navigazione.vai(Pagina.PROFILI, false)
                1 -> {
                    home.apri(HomeStato.Scheda.CERCA)
                    applicazione.navigazione.vai(Pagina.DASHBOARD, false)
                }
                2 -> {
                    home.apri(HomeStato.Scheda.HOME)
                    applicazione.navigazione.vai(Pagina.DASHBOARD, false)
                }
                3 -> applicazione.navigazione.vai(Pagina.LIVE, false)
                4 -> applicazione.navigazione.vai(Pagina.FILM, false)
                5 -> applicazione.navigazione.vai(Pagina.SERIE, false)
                6 -> {
                    home.rigaAttesa = "preferiti"
                    home.apri(HomeStato.Scheda.HOME)
                    applicazione.navigazione.vai(Pagina.DASHBOARD, false)
                }
                7 -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
                8 -> applicazione.navigazione.vai(MenuLaterale.PAGINA_XXX, false)
                9 -> applicazione.navigazione.vai(MenuLaterale.PAGINA_SCARICATI, false)
                10 -> {
                    applicazione.azione("squadre", "privacy in dashboard")
                    val privacy = SceltaPrivacy(applicazione, applicazione.scope, "squadre")
                    privacy.suMessaggio = {}
                    privacy.commuta()
                }
                else -> throw NoWhenBranchMatchedException()
            }
    }


    /** Indietro dalla pagina dei campionati. */
    fun paginaCampionatiIndietro(applicazione: Applicazione) {
            applicazione.azione("squadre", "indietro")
            applicazione.navigazione.indietro()
    }


    @Composable
    fun PaginaCategorie(app: Applicazione, activity: MainActivity) {
        // With no open context nothing is drawn; the load starts once, and this page renders only
        // after a context exists.
        val contesto = app.categorieAperte ?: return Unit.also {
            LaunchedEffect(Unit) { paginaCategorieCarica(app) }
        }
        val scope = rememberCoroutineScope()
        val touch = LocalTouch.current
        val sezioneStato = remember { mutableIntStateOf(0) }
        var sezione by sezioneStato
        val righeStato = remember { mutableStateOf<List<Categoria>?>(null) }
        var righe by righeStato
        var caricamento by remember { mutableStateOf(true) }
        // Version counter bumped after every change made through app, so the page recomposes and
        // re-derives rows and profile.
        val fuocoStato = remember { mutableIntStateOf(0) }
        var fuoco by fuocoStato
        // reading the counter makes every change recompose the page
        fuoco
        val profilo = profilo(app, contesto)
        val bambino = profilo?.bambino == true
        val righeRicavate = paginaCategorieRighe(app, contesto, sezioneStato, righeStato)
        // Remembered once, so it takes lambdas instead of values; each call re-derives rows and
        // profile and never sees the stale ones from the first composition.
        val stato = remember {
            CategorieStato(
                { paginaCategorieRighe(app, contesto, sezioneStato, righeStato).size },
                { i -> paginaCategorieRighe(app, contesto, sezioneStato, righeStato).getOrNull(i)?.off == false },
                { profilo(app, contesto)?.adulto == true },
            )
        }
        val specialiVuote = remember { arrayListOf<VoceMenu>() }
        val puntini = remember { MenuTelecomando(false, { specialiVuote.size }) }
        val listaCat = ricordaLista(sezione, 0, 0)
        var vuotaSnodo by remember { mutableStateOf(false) }
        // Restarts whenever sezione changes, cancelling a load still running for the previous section;
        // the counter bump afterwards refreshes the derived rows.
        LaunchedEffect(sezione) {
            caricamento = true
            vuotaSnodo = false
            righe = app.categorieDi(GestioneProfili.SEZIONI.elementAt(sezione).second)
            caricamento = false
            fuoco++
        }
        val dialogoStato = remember { mutableStateOf(false) }
        val richiestaPinStato = remember { mutableStateOf<Profilo?>(null) }
        var dialogo by dialogoStato
        var richiestaPin by richiestaPinStato

        fun scegliSezione(i: Int) {
            // Re-choosing the current section keeps vuotaSnodo as it is and causes no reload.
            if (i == sezione) return
            vuotaSnodo = false
            sezione = i
        }

        fun commuta(riga: Categorie.Riga) {
            // Child profiles cannot toggle categories, and the "tutti" row is never toggled.
            if (bambino || riga.cat.id == "tutti") return
            scope.launch {
                Ordine.commuta(sezioneStato, fuocoStato, contesto, scope, app, riga, stato, bambino)
                fuoco++
            }
        }

        fun sposta(riga: Categorie.Riga, su: Boolean) {
            scope.launch {
                Ordine.sposta(app, contesto, sezioneStato, righeStato, stato, scope, fuocoStato, riga, su)
                fuoco++
            }
        }

        fun commutaXxx() {
            val p = profilo(app, contesto) ?: return
            // Switching off applies at once; switching on always goes through the PIN request first.
            if (p.conXxx) {
                scope.launch {
                    Ordine.commutaXxx(app, contesto, scope, dialogoStato, richiestaPinStato, stato, fuocoStato)
                    fuoco++
                }
            } else {
                dialogo = true
                richiestaPin = p
            }
        }

        fun esitoPin(ok: Boolean) {
            // The request is cleared on both outcomes; only a confirmed PIN switches it on.
            richiestaPin = null
            dialogo = false
            if (ok) {
                scope.launch {
                    Ordine.commutaXxx(app, contesto, scope, dialogoStato, richiestaPinStato, stato, fuocoStato)
                    fuoco++
                }
            }
        }

        DisposableEffect(Unit) {
            // The dots menu gets each key first; stato sees it only when the menu did not consume it.
            activity.tasti = PaginaCategorieKtExternalSyntheticLambda18(
                puntini, specialiVuote, this, stato, fuocoStato, app, sezioneStato, false, mutableStateOf(false),
                contesto, scope, dialogoStato, richiestaPinStato, righeStato, bambino,
            )
            // Cleared on dispose so the activity no longer routes keys into a page that has left
            // composition.
            onDispose { activity.tasti = null }
        }
        LaunchedEffect(stato.indice, stato.zona) {
            // Only remote-control navigation scrolls the list to follow focus; on touch the user
            // scrolls.
            if (!touch) listaCat.animateScrollToItem(stato.indice)
        }

        // The modern touch layout fully replaces the layout below and returns before it.
        if (touch && app.stileModerno.acceso) {
            val schede = GestioneProfili.SEZIONI.map { (_, id) ->
                when (id) {
                    "live" -> "TV in diretta"
                    "movies" -> "Film"
                    else -> "Serie"
                }
            }
            // Counts exclude "tutti": rows tutti, A on, B off, C on give "2 di 3". Blank while
            // loading.
            val conto = if (caricamento) "" else {
                "{n} di {t}".replace("{n}", righeRicavate.count { !it.off && it.cat.id != "tutti" }.toString())
                    .replace("{t}", righeRicavate.count { it.cat.id != "tutti" }.toString())
            }
            val utente = profilo(app, contesto)?.nome.orEmpty()
            CategorieVerticali(
                "Categorie di {nome}".replace("{nome}", utente),
                schede,
                sezione,
                caricamento,
                conto,
                righeRicavate,
                { app.indietro() },
                ::scegliSezione,
                ::commuta,
                ::sposta,
                profilo(app, contesto)?.takeIf { it.adulto }?.conXxx,
                ::commutaXxx,
            )
            // The PIN dialog is drawn in both layouts, so a pending request survives either path.
            richiestaPin?.let { RichiestaPinXxx(app, activity, contesto.lista, it) { ok -> esitoPin(ok) } }
            return
        }

        // While focus sits on the dots menu, no pill or row shows a focus ring.
        val fuocoSuPuntini = !touch && puntini.suPuntini
        Box(Modifier.fillMaxSize()) {
            Sfondo(R.drawable.bg_gradient)
            Column(Modifier.fillMaxSize().padding(horizontal = 40.tv)) {
                // Refilled on every composition; puntini reads this same list through its lambda, so
                // it always sees the current entries.
                specialiVuote.clear()
                if (!app.stileModerno.acceso) specialiVuote += menuSezione(app, Pagina.CATEGORIE)
                val utente = profilo(app, contesto)?.nome.orEmpty()
                val titolo = "Categorie di {nome}".replace("{nome}", utente)
                val ora = Orologio.adesso(app)
                Intestazione(titolo, ora, specialiVuote, puntini.suPuntini, puntini)

                Row(Modifier.fillMaxWidth().padding(top = 16.tv, bottom = 12.tv), Arrangement.spacedBy(14.tv)) {
                    GestioneProfili.SEZIONI.forEachIndexed { i, coppia ->
                        val selezionata = i == sezione
                        val aFuoco = !touch && !fuocoSuPuntini && stato.zona == Zona.SELETTORI && stato.sezione == i
                        val nomeSezione = when (coppia.second) {
                            "live" -> "TV in diretta"
                            "movies" -> "Film"
                            else -> "Serie"
                        }
                        // Only the selected pill shows the count, because the rows belong to that
                        // section alone.
                        val conto = if (!selezionata || caricamento) "" else " · " +
                                "{n} di {t}".replace("{n}", righeRicavate.count { !it.off && it.cat.id != "tutti" }.toString())
                                    .replace("{t}", righeRicavate.count { it.cat.id != "tutti" }.toString())
                        Box(
                            Modifier
                                .semantics {
                                    selected = aFuoco
                                    // Announced by section id, not by its display name.
                                    contentDescription = coppia.second
                                }
                                .anelloFuori(Tema.osd.pulsanteFuoco, 20, aFuoco)
                                .clip(forma(20))
                                .background(if (selezionata) Colori.oro else Color(0x33FFFFFF))
                                .clickable(remember { MutableInteractionSource() }, null) { scegliSezione(i) }
                                .padding(18.tv, 6.tv)
                        ) {
                            T(nomeSezione + conto, if (touch) 16 else 22, if (selezionata) Color.Black else Color.White, 600, maxLines = 1)
                        }
                    }
                    // The adult toggle appears only for adult profiles.
                    val profiloXxx = profilo(app, contesto)?.takeIf { it.adulto }
                    if (profiloXxx != null) {
                        // Focus on this toggle is tied to selector index 3 in stato.
                        val aFuoco = !touch && !fuocoSuPuntini && stato.zona == Zona.SELETTORI && stato.sezione == 3
                        Box(
                            Modifier
                                .semantics { selected = aFuoco }
                                .anelloFuori(Tema.osd.pulsanteFuoco, 20, aFuoco)
                                .clip(forma(20))
                                .background(Color(0x33FFFFFF))
                                .clickable(remember { MutableInteractionSource() }, null) { commutaXxx() }
                                .padding(18.tv, 6.tv)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                T("XXX · ", if (touch) 16 else 22, Color.White, 600, maxLines = 1)
                                T(
                                    if (profiloXxx.conXxx) "Acceso" else "Spento",
                                    if (touch) 16 else 22,
                                    if (profiloXxx.conXxx) Colori.oro else Colori.grigio,
                                    600,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                }
                // The loading text takes precedence, so "Nessuna categoria" only shows once a load has
                // finished.
                if (caricamento) T("Connessione in corso…", 28, Colori.grigio)
                else if (righeRicavate.isEmpty()) T("Nessuna categoria", 28, Colori.grigio)

                LazyColumn(Modifier.fillMaxWidth().weight(1f), state = listaCat, verticalArrangement = Arrangement.spacedBy(6.tv)) {
                    // Each row: number, name and the two arrows (PaginaCategorieRiga), keyed by category id.
                    PaginaCategorieLambda5(righeRicavate, touch, fuocoSuPuntini, stato, app, bambino, scope, contesto, sezioneStato, fuocoStato, righeStato)(this)
                }

                T(
                    "Seleziona una categoria per spegnerla o riaccenderla; con le frecce la sposti",
                    if (touch) 16 else 26,
                    Color(0xB3FFFFFF),
                    modifier = Modifier.padding(vertical = (if (touch) 4 else 6).tv),
                    maxLines = 2
                )
            }
            if (puntini.aperto) MenuPuntini(specialiVuote, puntini) {
                puntini.aperto = false
                // Bumped after closing so the page reflects whatever the menu action changed.
                fuoco++
            }
            richiestaPin?.let { RichiestaPinXxx(app, activity, contesto.lista, it) { ok -> esitoPin(ok) } }
        }
    }

    /** Senza un profilo aperto dall'editor, la pagina apre le categorie del profilo in uso della lista scelta. */
    fun paginaCategorieCarica(app: Applicazione) {
        val lista = app.archivio.selezionata() ?: return app.navigazione.indietro()
        app.categorieAperte = Applicazione.CategorieAperte(lista.playlistName, Profili.inUso(lista.extra))
    }

    /** Apre la sezione [idx]; se è già aperta porta il fuoco sulla lista delle categorie. */
    fun apriSezione(
        idx: Int, xxxChiesto: MutableState<Boolean>, sez: MutableIntState,
        stato: CategorieStato, xxxSu: Boolean,
    ) {
        if (idx == sez.intValue) {
            // With xxxSu set, selecting the open section does nothing.
            if (!xxxSu) {                                     // sezione già aperta
                // The index moves only when there are rows; the column is always reset to NOME.
                if (stato.righe() > 0) {
                    stato.zona = Zona.LISTA
                    stato.setIndice(0)
                }
                stato.setColonna(Colonna.NOME)
            }
            return
        }
        // A new section raises the request flag only when xxxSu is false.
        xxxChiesto.value = !xxxSu
        sez.intValue = idx
    }

    fun aggiornaIndice(sez: MutableIntState, nuovo: Int) {
        sez.intValue = nuovo
    }

    fun lista(a: Applicazione, stato: Applicazione.CategorieAperte): Playlist? =
        a.archivio.lista().firstOrNull { it.playlistName == stato.lista }

    fun profilo(a: Applicazione, stato: Applicazione.CategorieAperte): Profilo? {
        val p = lista(a, stato) ?: return null
        // The profile is matched by comparing its n with the open one.
        return Profili.elenco(p.extra).firstOrNull { it.n == stato.n }
    }

    fun campi(a: Applicazione, stato: Applicazione.CategorieAperte): Map<String, Any?> =
        lista(a, stato)?.let { Profili.campi(stato.n, it.extra) } ?: emptyMap()

    fun sezioneCorrente(sez: MutableIntState): Pair<String, String> =
        GestioneProfili.SEZIONI[sez.intValue]

    fun paginaCategorieRighe(a: Applicazione, stato: Applicazione.CategorieAperte, sez: MutableIntState,
              cat: MutableState<List<Categoria>?>): List<Riga> {
        val me = profilo(a, stato) ?: return emptyList()
        val campi = campi(a, stato)
        val elenco = Filtro(me, Profili.categorieBambino(campi), Categorie.scelte(campi))
        // Con lo stile del profilo attivo i separatori non compaiono tra le categorie
        val gruppi = if (StileProfilo.acceso(campi)) cat.value.orEmpty().filterNot { Separatori.isSeparatore(it.nome) }
                     else cat.value.orEmpty()
        val recenti = when (sezioneCorrente(sez).second) {
            "movies" -> listOf(Categoria("recenti", "Aggiunti di recente"))
            "series" -> listOf(Categoria("recenti", "Aggiunti di recente"),
                               Categoria("stagioni", "Nuove stagioni"))
            else -> emptyList()
        }
        return elenco.righe(sezioneCorrente(sez).second, gruppi, recenti,
            sezioneCorrente(sez).second == "live")
    }

    fun sposta(a: Applicazione, stato: Applicazione.CategorieAperte, sez: MutableIntState,
               cat: MutableState<List<Categoria>?>, noi: CategorieStato, sc: CoroutineScope,
               destinazione: MutableIntState, r: Riga, su: Boolean) {
        val prima = Categorie.scelte(campi(a, stato))
        val chiave = sezioneCorrente(sez).first
        // Only rows that are not off take part, so a move skips disabled rows when finding neighbours.
        val picchi = paginaCategorieRighe(a, stato, sez, cat).filter { !it.off }
        val i = picchi.indexOfFirst { it.cat.id == r.cat.id }
        val nuovo = if (i < 0) null else {
            val j = if (su) i - 1 else i + 1
            if (j !in picchi.indices) null else {
                // Nuovo rango a metà tra la riga scavalcata e la sua vicina, o un passo oltre se non c'è
                val vicino = picchi.getOrNull(if (su) j - 1 else j + 1)?.r
                val voglio = when {
                    // The new rank falls midway between the row being passed and the one beyond it,
                    // e.g. ranks 10 and 20 give 15; at either end it goes one step past instead.
                    vicino != null -> (vicino + picchi[j].r) / 2
                    su -> picchi[j].r - 1
                    else -> picchi[j].r + 1
                }
                // "tutti" and pseudo-categories are stored with an empty name.
                val nome = if (r.cat.id != "tutti" && r.cat.id !in Categorie.PSEUDO) r.cat.nome else ""
                Categorie.senza(prima, chiave, r.cat) +
                    Scelta("$chiave|${r.cat.id}", nome, picchi[i].off, voglio)
            }
        } ?: return
        a.azione("categorie", "${if (su) "su " else "giu' "}${r.cat.id}")
        // Dopo il salvataggio la selezione segue la riga spostata
        val dopo = {
            val k = paginaCategorieRighe(a, stato, sez, cat).indexOfFirst { it.cat.id == r.cat.id }
            if (k >= 0) noi.setIndice(k)
        }
        // The change ignores the list it is given and writes the choices computed above from the state
        // read before launching.
        sc.launch { scriviCategorie(a, stato, noi, dopo, { _: List<Scelta> -> nuovo }, destinazione) }
    }

    fun commuta(sez: MutableIntState, destinazione: MutableIntState,
                stato: Applicazione.CategorieAperte, sc: CoroutineScope, a: Applicazione, r: Riga,
                noi: CategorieStato, piuNo: Boolean) {
        if (r.cat.id == "tutti") return
        val sezione = sezioneCorrente(sez)
        val id = r.cat.id
        // Le pseudo-categorie si salvano senza nome
        val cambia: (List<Scelta>) -> List<Scelta> = if (piuNo && id !in Categorie.PSEUDO) {
            { scelte ->
                Categorie.senza(scelte, sezione.first, r.cat) +
                    Scelta("${sezione.first}|$id", r.cat.nome, !r.off, r.r)
            }
        } else {
            { scelte ->
                Categorie.senza(scelte, sezione.first, r.cat) +
                    Scelta("${sezione.first}|$id", "", !r.off, r.r)
            }
        }
        sc.launch { scriviCategorie(a, stato, noi, {}, cambia, destinazione) }
        // The log uses the state before the toggle, so a row that was off is logged as "accendi".
        a.azione("categorie", "${if (r.off) "accendi " else "spegni "}$id")
    }

    fun commutaXxx(a: Applicazione, stato: Applicazione.CategorieAperte,
                   sc: CoroutineScope, chiestoOff: MutableState<Boolean>,
                   chiestoOn: MutableState<Profilo?>, noi: CategorieStato, destinazione: MutableIntState) {
        val p = lista(a, stato) ?: return
        val me = profilo(a, stato) ?: return
        if (me.bambino || chiestoOff.value) return
        val sessione = a.sessioneXxx
        // When a PIN is needed, only the profile to ask for is recorded; no type change is made here.
        if (sessione.chiedePin(stato.lista, me, !me.conXxx)) {
            a.azione("categorie", "xxx: pin")
            chiestoOn.value = me
            return
        }
        // Un profilo adulto passa tra "adulto" e "adulto_xxx"; un profilo bambino resta tale
        val tipo = if (me.tipo == "bambino") "bambino"
                   else if (!me.conXxx) "adulto_xxx" else "adulto"
        val nuovo = Bozza(me.n, me.nome, me.avatar, tipo, me.pin)
        a.azione("categorie", "xxx ${if (tipo == "adulto_xxx") "acceso" else "spento"}")
        // Set before launching, so further calls return at the check above while it stays true.
        chiestoOff.value = true
        sc.launch { salvaProfiloXxx(a, p, nuovo, noi, chiestoOff, stato, me, destinazione) }
    }

    // Apre la cella scelta in una riga dei risultati: un programma in TV, un canale
    // oppure la scheda del titolo.
    internal fun apriCella(
        applicazione: Applicazione,
        pillole: List<top.comunicazione.player.core.CercaPillole.Pillola>,
        categorie: LinkedHashSet<String>,
        conteggi: HashMap<String, String>,
        piuCercati: List<PiuCercati.Scelta>,
        nomiLive: HashMap<String, String>,
        riga: RigheHome.Riga,
        indice: Int
    ) {
        if (riga.tipo == RigheHome.Tipo.IN_TV) {
            val programma = riga.programmi.getOrNull(indice) ?: return
            CercaModerno.apri(applicazione, programma)
            return
        }
        val titolo = riga.titoli?.getOrNull(indice) ?: return
        val id = riga.id
        // A true result means the pill has opened the title, so nothing else runs.
        if (CercaModerno.apriPillola(applicazione, id, titolo, pillole)) return
        val categoria = titolo.categoryId
        // A choice is counted only when the title has no category or one not already in the set.
        if (categoria == null || categoria !in categorie) {
            CercaModerno.contaScelta(applicazione, id, titolo, conteggi)
        }
        // Fra i più cercati, un risultato live apre subito il canale.
        val scelta = CercaModerno.voce(piuCercati, titolo, id)
            ?.takeIf { id == "cerca-piu-live" && it.sez == "live" }
        // Only the most-searched row with id "cerca-piu-live" opens a channel directly, and only for
        // results from the "live" section.
        if (scelta != null) {
            val nome = scelta.risultato.nome
            applicazione.apriCanaleDiretto(
                Canale(titolo.id, nome, titolo.locandina, null, titolo.categoryId, nome)
            )
            return
        }
        if (id == "cerca-canali") {
            // This uses the name recorded by daServer for the "live" section, or the title's own name
            // if none was recorded.
            val nome = nomiLive[titolo.id] ?: titolo.nome
            applicazione.apriCanaleDiretto(
                Canale(titolo.id, nome, titolo.locandina, null, titolo.categoryId, nome)
            )
            return
        }
        applicazione.azione("ricerca", "apri $id")
        applicazione.apriScheda(titolo)
    }

    // Trasforma le risposte del server per una sezione in titoli, annotando i nomi
    // dei canali live e le chiavi di ogni variante.
    internal fun daServer(
        risposte: Map<String, List<CercaServer.Risultato>>,
        completa: Boolean,
        ordine: Map<String, String>,
        categorie: LinkedHashSet<String>,
        nomiLive: HashMap<String, String>,
        chiavi: HashMap<String, String>,
        sez: String,
        chiave: Boolean,
        sezione: CercaTradizionale.Sezione?
    ): List<Titolo> {
        // A missing section yields no titles and leaves both maps untouched.
        if (sezione == null) return emptyList()
        val inSezione = { categoria: String -> categoria in sezione.ammesse(completa) }
        val scelte = CercaServer.scegli(
            risposte[sez] ?: emptyList(),
            sezione.ammesse(completa) as Set<String>,
            ordine
        ) { categoria: String -> categoria !in categorie && inSezione(categoria) }
        return scelte.map { scelta ->
            if (sez == "live") {
                nomiLive[scelta.variante.id] = scelta.risultato.nome
            }
            // Keys look like "live:42", so the same id in another section gets its own entry; a repeat
            // within a section overwrites it.
            chiavi["$sez:${scelta.variante.id}"] = scelta.risultato.chiave
            CercaServer.titolo(scelta, chiave)
        }
    }

    internal fun scrivi(applicazione: Applicazione, testo: MutableState<String>, nuovo: String) {
        testo.value = nuovo
        // The field and the application keep the same text, so the query survives leaving the page.
        applicazione.ricercaTradizionale = nuovo
    }

    /**
     * La ricerca (Pagina.CERCA): a sinistra la tastiera con i suggerimenti, a destra le righe trovate
     * sul server fra i canali, i film e le serie della lista e i programmi della guida; senza testo
     * i più cercati. Sul telefono il campo in alto con il microfono.
     */
    @Composable
    fun PaginaCerca(app: Applicazione, activity: MainActivity) {
        val touch = LocalTouch.current
        val stato = remember { CercaStato() }
        val query = remember { mutableStateOf(app.ricercaTradizionale) }
        val dati = remember { app.filtro() }
        val liveCerca = remember { mutableStateOf<CercaTradizionale.Sezione?>(null) }
        val filmCerca = remember { mutableStateOf<CercaTradizionale.Sezione?>(null) }
        val serieCerca = remember { mutableStateOf<CercaTradizionale.Sezione?>(null) }
        val dalServer = remember { mutableStateOf<CercaModerno.Risposta?>(null) }
        val serverPer = remember { mutableStateOf("") }
        val serverFallito = remember { mutableStateOf(false) }
        val programmi = remember { mutableStateOf<List<CercaGuida.Programma>>(emptyList()) }
        val gestore = remember { mutableStateOf<(CercaStato.Esito) -> Unit>({}) }
        val nomiLive = remember { HashMap<String, String>() }
        val chiavi = remember { HashMap<String, String>() }
        val microfono = remember { app.misuraVoce().disponibile }
        val ascolta = ricordaAscolto(app, "ricerca") { q -> scrivi(app, query, q) }
        val sezioni = listOf("live" to liveCerca.value, "film" to filmCerca.value, "serie" to serieCerca.value)
        val pronte = sezioni.all { it.second != null }
        // Le categorie adulte delle tre sezioni: le loro scelte non si contano fra i più cercati.
        val adulte = LinkedHashSet<String>().apply { sezioni.forEach { (_, s) -> s?.adulte?.forEach { add(it.toString()) } } }
        LaunchedEffect(Unit) { paginaCercaCaricaSezioni(app, dati, liveCerca, filmCerca, serieCerca) }
        LaunchedEffect(Unit) { letturaPiuCercati(app) }
        // I generi della lista, da cui vengono le pillole mentre si scrive.
        val righeGeneri = remember { mutableStateOf<top.comunicazione.player.core.GeneriTmdb.Righe?>(null) }
        LaunchedEffect(pronte) {
            paginaCercaCaricaGeneri(pronte, dati, filmCerca.value?.categorie?.filterIsInstance<Categoria>(),
                serieCerca.value?.categorie?.filterIsInstance<Categoria>(), app, righeGeneri)
        }
        LaunchedEffect(app.cercaVoceAllIngresso) { azioneVoceAllIngresso(app, microfono, ascolta) }
        LaunchedEffect(query.value, pronte) {
            ricercaInAttesa(pronte, app, false, query, dalServer, serverPer, serverFallito, programmi)
        }
        val q = query.value.trim()
        @Suppress("UNCHECKED_CAST")
        val piuCercati = if (pronte) CercaModerno.scelte(
            app, liveCerca.value?.ammesse(false) as Set<String>?,
            filmCerca.value?.categorie?.filterIsInstance<Categoria>(), serieCerca.value?.categorie?.filterIsInstance<Categoria>(),
            { true }, { true }, { true },
        ) else emptyList()
        val risposta = dalServer.value?.takeIf { serverPer.value == q }
        val pillole = top.comunicazione.player.core.CercaPillole.daCategorie(q, righeGeneri.value?.categorie)
        val righe = if (q.isEmpty() || !CercaServer.valida(q)) CercaModerno.righe(piuCercati) else listOfNotNull(
            CercaModerno.rigaPillole(pillole),
            *sezioni.map { (sez, sezione) ->
                val titoli = daServer(risposta?.sezioni ?: emptyMap(), false, emptyMap<String, String>(), adulte,
                    nomiLive, chiavi, sez, sez == "serie", sezione)
                val id = CercaModerno.SEZIONE_DELLA_RIGA.entries.first { it.value == sez }.key
                val nome = when (sez) { "live" -> "Canali"; "film" -> "Film"; else -> "Serie TV" }
                titoli.takeIf { it.isNotEmpty() }?.let { RigheHome.Riga(id, RigheHome.Tipo.CATEGORIA, nome, it) }
            }.toTypedArray(),
            CercaGuida.scegli(programmi.value, liveCerca.value?.ammesse(false) as Set<String>? ?: emptySet()) { true }
                .takeIf { risposta != null && it.isNotEmpty() }
                ?.let { RigheHome.Riga("cerca-in-tv", RigheHome.Tipo.IN_TV, "In TV", emptyList(), programmi = it) },
        )
        // I suggerimenti: i nomi trovati che completano il testo scritto.
        val suggerimenti = if (q.isEmpty()) emptyList() else righe.flatMap { it.titoli.orEmpty() }.map { it.nome }
            .filter { it.startsWith(q, ignoreCase = true) && !it.equals(q, ignoreCase = true) }.distinct().take(6)
        val suCella = PaginaCercaLambda17(stato, righe, app, pillole, adulte, chiavi, piuCercati, nomiLive)
        SideEffect {
            val conteggi = righe.map { it.id to if (it.tipo == RigheHome.Tipo.IN_TV) it.programmi.size else it.titoli.orEmpty().size }
            if (conteggi != stato.righe) stato.versioneRighe++
            stato.righe = conteggi
            stato.nSuggerimenti = suggerimenti.size
            gestore.value = PaginaCercaLambda15(app, stato, suggerimenti, righe, ascolta, query, pillole, adulte, chiavi, piuCercati, nomiLive)
        }
        DisposableEffect(activity) {
            @Suppress("UNCHECKED_CAST")
            activity.suTasto = UiLambda17(touch, stato, gestore, 4) as (KeyEvent) -> Boolean
            onDispose { activity.suTasto = null }
        }
        Box(Modifier.fillMaxSize().background(FONDO).testTag("pagina-cerca")) {
            val risultati: @Composable (Modifier) -> Unit = { m ->
                Column(m) {
                    val messaggio = when {
                        !CercaServer.valida(q) && righe.isEmpty() -> "Scrivi un titolo, o usa il microfono"
                        !CercaServer.valida(q) || righe.isNotEmpty() -> null
                        serverFallito.value -> "La ricerca non è disponibile adesso: riprova fra poco"
                        risposta == null -> "Cerco…"
                        else -> "Nessun risultato per «$q»"
                    }
                    if (messaggio != null) T(messaggio, 24, Color(0xFF8C8C8C), modifier = Modifier.padding(vertical = 8.tv).testTag("cerca-messaggio"))
                    val lista = ricordaLista(q)
                    val inRighe = stato.zona == CercaStato.Zona.RIGHE
                    // Nuovi risultati: la lista torna in cima; sulle righe segue la riga a fuoco.
                    LaunchedEffect(righe.firstOrNull()?.id) { scorriInTesta(righe, inRighe, lista) }
                    LaunchedEffect(stato.riga, inRighe) { scorriRisultati(inRighe, righe.map { it.titoli.orEmpty() }, lista, stato) }
                    LazyColumn(Modifier.fillMaxSize().testTag("cerca-risultati"), state = lista) {
                        items(righe.size) { i -> PaginaCercaRigaItem(righe, app, stato, touch, pillole, suCella)(this, i) }
                        item(key = "fondo") { Spacer(Modifier.height(40.tv)) }
                    }
                }
            }
            if (touch) {
                Column(Modifier.fillMaxSize().padding(horizontal = 24.tv)) {
                    IntestazioneCercaTelefono(app, query.value, microfono, { scrivi(app, query, it) }, ascolta)
                    risultati(Modifier.fillMaxSize().padding(top = 12.tv))
                }
            } else {
                Row(Modifier.fillMaxSize().padding(start = 60.tv, top = 60.tv, end = 40.tv)) {
                    ColonnaTastiera(stato, query.value, suggerimenti, PaginaXxxAzione(stato, app, ascolta, query),
                        PaginaCercaScriviRiferimento(query, app))
                    risultati(Modifier.weight(1f).padding(start = 30.tv))
                }
            }
        }
    }

    /** Le celle di una riga dei risultati: i programmi della guida o i titoli. */
    fun androidx.compose.foundation.lazy.LazyListScope.paginaCerca(
        inGuida: Boolean,
        riga: RigheHome.Riga,
        lista: List<Titolo>,
        app: Applicazione,
        inRegia: Boolean,
        pillola: Int,
        onScelta: (Int) -> Unit,
        jolly: Boolean,
        misure: List<*>,
        algoritmica: Boolean,
        compatta: Boolean,
    ) {
        if (inGuida) {
            itemsIndexed(riga.programmi) { i, scelta -> TesseraProgramma(app, scelta, inRegia && pillola == i) { onScelta(i) } }
        } else {
            val cella = RigaTitoloCerca(lista, inRegia, pillola, onScelta, jolly, misure.filterIsInstance<String>(), algoritmica, compatta)
            items(lista.size) { i -> with(cella) { invoke(i) } }
        }
    }

    @Composable
    fun PaginaCollega(applicazione: Applicazione) {
        // Il collegamento resta nell'applicazione.
        val collega = applicazione.collega ?: remember {
            Collega(ReteCollega(applicazione, applicazione.identita.did())).also { applicazione.collega = it }
        }
        val playlist = remember { applicazione.archivio.lista() }
        val selezionata = applicazione.archivio.selezionata()
        val indice = remember {
            // With no matching playlist, -1 becomes 0, the first playlist.
            mutableIntStateOf(
                playlist.indexOfFirst { it.playlistName == selezionata?.playlistName }.coerceAtLeast(0)
            )
        }
        val codice = remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()
        val touch = LocalTouch.current
        val focus = remember { FocusRequester() }
        val activity = LocalContext.current as? MainActivity
        val tastiera = remember { mutableStateOf(false) }

        fun avanti() {
            applicazione.azione("collega", "avanti")
            collega.imposta(codice.value)
        }

        // Tiene solo le cifre, al massimo 8.
        fun soloCifre(testo: String): String = testo.filter { it in '0'..'9' }.take(8)

        // This runs again when the code or the chosen playlist changes.
        LaunchedEffect(collega.codice, indice.intValue) {
            // An empty playlist list passes null.
            collega.carica(playlist.getOrNull(indice.intValue)?.playlistUsername)
        }
        LaunchedEffect(collega.fase) {
            // On touch screens focus is left alone; otherwise it is requested again on every phase
            // change.
            if (!touch) focus.requestFocus()
        }
        val dimensione = if (touch) 22 else 35
        val verticale = Xui.verticale(applicazione.stileModerno.acceso, touch, Pagina.COLLEGA, false)
        val corpo: @Composable ColumnScope.() -> Unit = {
            CorpoCollega(collega, dimensione, touch, focus, applicazione, playlist, codice, tastiera, indice, scope)
        }
        if (verticale) {
            PaginaVerticale("Collega una TV", "collega-verticale", { applicazione.indietro() }) {
                corpo()
            }
        } else {
            PaginaGestione(applicazione, "Collega una TV", corpo)
        }
        // The keyboard is shown only when the context is a MainActivity.
        if (tastiera.value && activity != null) {
            ScriviNomeNostro(
                activity,
                codice.value,
                "Codice della TV (8 cifre)",
                { tastiera.value = false },
                TastieraStato.Modo.CIFRE,
                8,
                { soloCifre(it) },
                { testo ->
                    codice.value = testo
                    tastiera.value = false
                    avanti()
                }
            )
        }
    }

    @Composable
    fun PaginaDashboard(
        applicazione: Applicazione,
        activity: MainActivity,
    ) {
        // Nello stile moderno la home è la pagina moderna; le tessere restano allo stile classico.
        if (applicazione.stileModerno.acceso) return PaginaModernoCon(applicazione, activity, applicazione.home)
        val tocco = LocalTouch.current

        // Dati live caricati in background
        LaunchedEffect(Unit) {
            // Runs once per entry into composition and reloads only when the list is marked loaded
            // but no live channels are held yet.
            if (applicazione.archivio.selezionata() != null && applicazione.liveStato().lista.isEmpty()) {
                applicazione.chiediDatiLista()
            }
        }

        // Reagisce al caricamento della lista
        applicazione.datiListaStato

        // ── Profilo attivo (tessere diverse se contenuti bambini) ──
        val profilo = applicazione.filtro().profilo
        val bambino = profilo.bambino
        // The child profile gets three tiles with no subtitle and no archive tile.
        val tessere = if (bambino) listOf(
            // Tessere senza dettaglio, con fotografia piena.
            TesseraDashboard("TV in diretta", null, "\uf26c", ColoriDashboard.diretta,
                Pagina.LIVE, R.drawable.dash_bambino_diretta),
            TesseraDashboard("Film", null, "\uf008", ColoriDashboard.film,
                Pagina.FILM, R.drawable.dash_bambino_film),
            TesseraDashboard("Serie", null, "\ue131", ColoriDashboard.serie,
                Pagina.SERIE, R.drawable.dash_bambino_serie),
        ) else {
            // Suggerimento in diretta: l'ultimo canale della cronologia ammesso da Parentale.tracciabile
            val epgCanale = if (!applicazione.noCronologia()) {
                // No suggestion unless the selected playlist's known sections include "live"; with
                // no playlist selected, the name passed is null.
                if (applicazione.saputeDellaLista(
                        applicazione.archivio.selezionata()?.playlistName).sezioni.contains("live")) {
                    // Adult categories are computed once; the lazy sequence stops at the first
                    // admitted history entry, so canaleDaCronologia runs only up to that entry.
                    val canaliAdulti = applicazione.adultePerSezione("live")
                    applicazione.extraLista("channelHistory").asSequence()
                        .map { voce -> applicazione.canaleDaCronologia(voce) }
                        .firstOrNull { Parentale.tracciabile(it.first.categoryId, canaliAdulti) }
                } else null
            } else null
            val livePerLogo = epgCanale?.let { UrlImmagine.tmdb(it.first.logo) }
            val liveVisto = epgCanale?.second
            // The preview needs both a channel and a logo URL; if UrlImmagine.tmdb yields null,
            // the tile shows no preview.
            val anteprimaLive = if (epgCanale != null && livePerLogo != null) {
                // The stored value is divided by 1000 before formatting, so 90_000 is passed as
                // 90.
                val statoDett = liveVisto?.let {
                    "visto alle {ora}".replace("{ora}", Orologio.ora(it / 1000, applicazione.archivio.formatoOra()))
                }
                VistoTessera(epgCanale.first.aVideo, livePerLogo, null, statoDett)
            } else null
            listOf(
                TesseraDashboard("TV in diretta", "Canali e guida TV",
                    "\uf26c", ColoriDashboard.diretta, Pagina.LIVE,
                    visto = anteprimaLive),
                TesseraDashboard("Film",
                    applicazione.continuaTessera(false).firstOrNull()
                        ?.let { "Continua: ${it.nome}" } ?: "Tutti i film",
                    "\uf008", ColoriDashboard.film, Pagina.FILM,
                    visto = vistoVod(applicazione, false)),
                TesseraDashboard("Serie",
                    applicazione.continuaTessera(true).firstOrNull()
                        ?.let { "Continua: ${it.nome}" } ?: "Tutte le serie",
                    "\ue131", ColoriDashboard.serie, Pagina.SERIE,
                    visto = vistoVod(applicazione, true)),
                TesseraDashboard("Archivio TV", "Rivedi i programmi passati",
                    "\uf1da", ColoriDashboard.archivio, Pagina.ARCHIVIO),
            )
        }

        // ── Navigazione su linguette ──
        val stato = remember { DashboardStato() }

        fun esegui(esito: DashboardStato.Esito) = paginaDashboardEsegui(tessere, stato, applicazione, esito)

        // Runs after every successful composition, so the navigation state always follows the
        // current tile list and profile.
        SideEffect {
            // The tile count, the dots (not for the child profile) and the top-bar entries.
            LinguetteLambda1(stato, tessere, bambino)()
        }

        val profiliZoom = ricordaEvidenzaCambiaProfilo(tocco, applicazione)

        // Keyed only on tocco, so the listener keeps the tessere list it was given until touch
        // mode changes or the page leaves composition; onDispose removes the old listener before a
        // new one is registered.
        DisposableEffect(tocco) {
            val listener = PaginaDashboardUi.ascolta(activity, tocco, stato, tessere, ::esegui)
            onDispose { PaginaDashboardUi.rimuovi(activity, stato, listener) }
        }

        // Evidenza della barra superiore solo senza touch e col focus in alto
        val inAlto = !tocco && stato.zona == DashboardStato.Zona.ALTO
        // The child profile uses a full-screen cropped picture anchored at the top; the others use
        // the gradient background.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            if (bambino) {
                Image(
                    painter = painterResource(R.drawable.fondo_bambino),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("dash-fondo-bambino"),
                    alignment = Alignment.TopCenter,
                    contentScale = ContentScale.Crop,
                )
            } else {
                Sfondo(R.drawable.bg_gradient)
            }
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Barra superiore: logo al centro + pill Cerca + puntini a destra
                val tStatus = (if (tocco) 16 else 40).tv
                // The avatar, logo and search row are aligned inside one box, so the logo stays
                // centred on the full width whatever the side widths.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 60.tv, top = tStatus, end = 60.tv),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Top-bar highlights apply only without touch and with focus in the top zone.
                    val avatarAttivo = inAlto && stato.alto == DashboardStato.Alto.AVATAR
                    // && binds tighter than ||, so profiliZoom alone marks the change-profile
                    // control active, even in touch mode or away from the top zone.
                    val cambiaProfiloAttivo = inAlto && stato.alto == DashboardStato.Alto.CAMBIA_PROFILO || profiliZoom
                    // Chip avatar in alto a sinistra: nome + avatar del profilo attivo.
                    val azioneAvatar = remember(tessere, applicazione) { { esegui(DashboardStato.Esito.APRI_PROFILI) } }
                    ChipAvatar(applicazione, profilo.avatar, profilo.nome, avatarAttivo, cambiaProfiloAttivo,
                        modifica = Modifier.align(Alignment.CenterStart),
                        onClick = azioneAvatar)
                    // Logo centrato assoluto al Box contenitore
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .height((if (tocco) 56 else 90).tv),
                    )
                    // Pill Cerca + puntini a destra (puntini solo fuori dal profilo bambino)
                    Row(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val cercaAttivo = inAlto && stato.alto == DashboardStato.Alto.CERCA
                        val azioneCerca = remember(applicazione, tessere) { { esegui(DashboardStato.Esito.APRI_CERCA) } }
                        PillolaCerca(cercaAttivo, tocco, azioneCerca)
                        // The child profile gets no dots button, so this bar offers it no way into
                        // settings.
                        if (!bambino) {
                            val puntiniAttivi = inAlto && stato.alto == DashboardStato.Alto.PUNTINI
                            val azionePuntini = remember(tessere, applicazione) { { esegui(DashboardStato.Esito.APRI_IMPOSTAZIONI) } }
                            PuntiniDashboard(puntiniAttivi, azionePuntini)
                        }
                    }
                }

                // Strip scadenza abbonamento
                StrisciaScadenza(
                    applicazione,
                    tocco,
                    modifier = Modifier.padding(top = (if (tocco) 8 else 20).tv),
                )

                // Avviso versione app obsoleta: solo testo, l'aggiornamento
                // resta eventuale (download da sito).
                if (applicazione.config.appObsoleta) {
                    T("C'è una versione nuova dell'app: scaricala dal sito",
                        22, Colori.rosso,
                        modifier = Modifier.padding(horizontal = 60.tv, vertical = 8.tv))
                }

                // weight(1f) gives the tiles all height left after the top bar, the expiry strip
                // and the optional update notice.
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    PaginaDashboardContenuto(
                        tessere = tessere, tocco = tocco, stato = stato,
                        applicazione = applicazione,
                    )
                }

            }
        }
    }

    /** Esegue l'esito di un'azione sulla dashboard. */
    internal fun paginaDashboardEsegui(tessere: List<*>, stato: DashboardStato, applicazione: Applicazione, esito: DashboardStato.Esito) {
        // Esiti not listed here are ignored.
        when (esito) {
            DashboardStato.Esito.APRI_TESSERA -> {
                // An index outside the tile list opens nothing.
                val tessera = tessere.getOrNull(stato.indice) as? TesseraDashboard ?: return
                applicazione.navigazione.vai(tessera.pagina ?: return, false)
            }
            DashboardStato.Esito.APRI_CERCA -> applicazione.navigazione.vai(Pagina.CERCA, false)
            DashboardStato.Esito.APRI_IMPOSTAZIONI -> applicazione.navigazione.vai(Pagina.IMPOSTAZIONI, false)
            DashboardStato.Esito.APRI_PROFILI -> applicazione.navigazione.vai(Pagina.PROFILI, false)
            DashboardStato.Esito.COMMUTA_PRIVACY -> {
                // The action is logged before the privacy setting is toggled.
                applicazione.azione("dashboard", "privacy in dashboard")
                val privacy = SceltaPrivacy(applicazione, applicazione.scope, "dashboard")
                privacy.suMessaggio = { messaggio -> messaggio?.let { suAvviso(it) } }
                privacy.commuta()
            }
            else -> {}
        }
    }

    /**
     * Mostra la pagina moderna con l'elenco home delle serie o dei film,
     * a seconda di [serie].
     */
    @JvmStatic
    @Composable
    fun PaginaModernoSezione(app: Applicazione, activity: MainActivity, serie: Boolean) {
        // Series and films share one page; only the home list passed in differs.
        PaginaModernoCon(
            app = app, activity = activity,
            home = if (serie) app.homeSerie else app.homeFilm,
        )
    }

    /** Pagina per inserire il PIN del profilo in uso. */
    @Composable
    fun PaginaPinProfilo(app: Applicazione, act: MainActivity) {
        val tv = LocalTouch.current
        val scope = rememberCoroutineScope()
        val pl = app.archivio.selezionata()
        val profilo = app.profiloInUso()
        val stato = remember { PinAvvioStato() }
        // The wait after five wrong PINs is measured on the wall clock.
        val tentativi = remember { TentativiPin { System.currentTimeMillis() } }
        // Titolo col nome del profilo.
        val base = "Inserisci il PIN di {nome}"
        val frase = base.replace("{nome}", profilo.nome)
        // Remembered once, so it keeps the first profile name; later resets rebuild it from base
        // with the current name.
        val titolo = remember { mutableStateOf(frase) }
        val cifre = remember { mutableStateOf("") }
        val occupato = remember { mutableStateOf(false) }
        val scrivi = remember(pl, profilo) { ScriviPinLambda(0, stato, cifre, pl, tentativi, profilo, scope, occupato, app, titolo) }
        // Keyed on the digits, so it runs on every key press; the PIN is checked only once
        // four digits are in.
        androidx.compose.runtime.LaunchedEffect(cifre.value) {
            if (pl != null) PinCifreAttesa(cifre, pl, tentativi, profilo, scope, stato, occupato, app, titolo)
        }
        // Allo spegnimento il titolo conta i secondi d'attesa, poi si riparte.
        androidx.compose.runtime.LaunchedEffect(stato.spento) {
            PinAttesaTitolo(stato, tentativi, frase, titolo)
        }
        // Frecce e OK del telecomando sul tastierino; il tasto 12 e' "Cambia profilo".
        androidx.compose.runtime.DisposableEffect(tv) {
            act.suTasto = { evento -> stato.tasto(evento, scrivi) { paginaPinProfiloCambia(app) } }
            onDispose { act.suTasto = null }
        }
        // The vertical layout is used only when tv is true and the modern style is on.
        if (tv && app.stileModerno.acceso) {
            BackHandler { paginaPinProfiloCambia(app) }
            Box(
                modifier = Modifier.fillMaxSize().testTag("pin-profilo"),
                contentAlignment = Alignment.TopStart,
            ) {
                PinVerticale(
                    titolo.value, cifre.value, PinAvvioStato.TASTI,
                    { paginaPinProfiloCambia(app) },
                    { tasto ->
                        stato.svuotaInattivita(scope)
                        scrivi(tasto)
                    },
                    { paginaPinProfiloCambia(app) },
                    stato.spento,
                )
            }
        } else {
            // Logo, avatar con tastiera e suggerimento posizionati a mano in un Box.
            Box(
                modifier = Modifier.fillMaxSize().testTag("pin-profilo"),
                contentAlignment = Alignment.TopStart,
            ) {
                // Sfondo a gradiente.
                Sfondo(R.drawable.bg_gradient)
                // Logo in alto a sinistra.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 40.tv, top = (if (tv) 12 else 30).tv, end = 40.tv),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier.height((if (tv) 40 else 60).tv),
                    )
                }
                // Avatar a sinistra + numpad a destra, centrati in orizzontale e verticale.
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy((if (tv) 48 else 120).tv),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The column is 120 wider than the avatar: 240 when tv is true, 310 otherwise.
                    val dimAvatar = if (tv) 120 else 190
                    Column(
                        modifier = Modifier.width((dimAvatar + 120).tv),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarTondo(
                            profilo.avatar, dimAvatar, profilo.nome, cerchioBianco = true,
                            modifier = Modifier.testTag("pin-avatar"),
                        )
                        // Nome sotto, in grassetto.
                        T(
                            profilo.nome,
                            if (tv) 22 else 40,
                            Color.White,
                            700,
                            Modifier.padding(top = 12.tv),
                            1,
                            TextOverflow.Ellipsis,
                        )
                        // When tv is true the button sits under the name; otherwise it goes under
                        // the keypad.
                        if (tv) {
                            PulsanteCambia(
                                false,
                                modifier = Modifier.padding(top = 16.tv),
                                onClick = { paginaPinProfiloCambia(app) },
                            )
                        }
                    }
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        PannelloPin(
                            titolo.value, cifre.value,
                            if (tv) -1 else stato.fuoco,
                            stato.spento,
                        ) { tasto ->
                            stato.svuotaInattivita(scope)
                            scrivi(tasto)
                        }
                        // Fuori dal touch, "Cambia profilo" sotto la tastiera.
                        if (!tv) PulsanteCambia(stato.fuoco == 12, modifier = Modifier.padding(top = 24.tv), onClick = { paginaPinProfiloCambia(app) })
                    }
                }
                // Suggerimento in basso.
                T(
                    "PIN dimenticato? Può toglierlo un altro profilo adulto con il suo PIN dalla matita di Cambia profilo, oppure chiedi al tuo rivenditore",
                    if (tv) 12 else 18,
                    Colori.grigio,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 60.tv, vertical = (if (tv) 6 else 28).tv),
                    righe = 2,
                    align = TextAlign.Center,
                )
            }
        }
    }

    fun paginaPinProfiloCambia(applicazione: Applicazione) {
        applicazione.azione("profili", "pin avvio: cambia profilo")
        applicazione.navigazione.vai(Pagina.PROFILI, false)
    }

    fun paginaPinProfiloProva(
        inCorso: MutableState<Boolean>,
        pin: MutableState<String>,
        errore: MutableState<String>,
        valore: String,
        potere: CoroutineScope,
        applicazione: Applicazione,
        stato: PinAvvioStato,
        utente: Playlist?,
        profilo: Profilo,
        tentativi: TentativiPin,
    ) {
        // Blocks a second submission while the check from an earlier correct PIN is still running.
        if (inCorso.value) return
        // Without a playlist nothing happens, and the attempt is not counted because this returns
        // before tentativi.prova.
        val p = utente ?: return
        // A profile with no PIN yields an empty list of accepted values.
        when (tentativi.prova(valore, listOfNotNull(profilo.pin))) {
            TentativiPin.Esito.OK -> {
                // Set before launching, so an OK pressed before the coroutine starts is already
                // ignored.
                inCorso.value = true
                potere.launch {
                    PinProva(inCorso, pin, applicazione, p, profilo)
                }
            }
            TentativiPin.Esito.ERRATO -> {
                pin.value = ""
                errore.value = "PIN errato: riprova"
            }
            TentativiPin.Esito.ATTENDI -> {
                // troppi tentativi: la pagina si spegne e il fuoco passa al pulsante 12
                pin.value = ""
                stato.spento = true
                stato.fuoco = 12
            }
        }
    }

    /** Digitazione del PIN: ⌫ cancella, OK invia, ogni altro tasto aggiunge fino a 4 caratteri. */
    fun paginaPinProfiloScrivi(
        pin: MutableState<String>,
        inCorso: MutableState<Boolean>,
        errore: MutableState<String>,
        valore: String,
        potere: CoroutineScope,
        applicazione: Applicazione,
        stato: PinAvvioStato,
        utente: Playlist?,
        profilo: Profilo,
        tentativi: TentativiPin,
    ) {
        // Once blocked, every key is ignored, including ⌫ and OK.
        if (stato.spento) return
        // OK with an empty PIN does nothing and costs no attempt.
        when (valore) {
            "⌫" -> pin.value = pin.value.dropLast(1)
            "OK" -> if (pin.value.length > 0) paginaPinProfiloProva(
                inCorso,
                pin,
                errore,
                pin.value,
                potere,
                applicazione,
                stato,
                utente,
                profilo,
                tentativi,
            )
            else -> if (pin.value.length < 4) pin.value += valore
        }
    }

    @Composable
    fun PaginaPlayerRegistrazione(app: Applicazione, activity: MainActivity, archivio: RichiestaArchivio) {
        // Built once per page, so later changes to archivio are not picked up.
        val piano = remember {
            val fuoco = app.archivio.formatoOra()
            // startTs is in seconds and Date takes milliseconds, so 1000 becomes 1000000.
            val quando = SimpleDateFormat("dd/MM", Locale.ITALY).format(Date(archivio.registrazione.startTs * 1000))
            PianoPlayer(
                archivio.url,
                archivio.daMs,
                archivio.registrazione.titolo,
                "${archivio.canale.aVideo} · $quando ${Rw.oraBreve(archivio.registrazione.startTs, fuoco)} - ${Rw.oraBreve(archivio.registrazione.stopTs, fuoco)} · ${"{n} min".replace("{n}", archivio.registrazione.minuti.toString())}",
                archivio.registrazione.descrizione.orEmpty(),
            )
        }
        val riproduttore = remember { Riproduttore(app, activity) }
        val menuTracce = remember { mutableStateOf(false) }
        val fuocoOsd = remember { mutableIntStateOf(0) }
        val osd = remember {
            Osd(
                azioni = riproduttore.azioniOsd({ app.navigazione.indietro() }),
                vod = true,
                conAudio = { riproduttore.conAudio() },
                conSottotitoli = { riproduttore.conSottotitoli() },
                inPausa = { riproduttore.stato.inPausa },
            )
        }
        DisposableEffect(Unit) {
            fun avvisaUscita(completata: Boolean) =
                paginaPlayerRegistrazioneAvvisaUscita(archivio, riproduttore, completata)
            riproduttore.suFine = {
                    avvisaUscita(true)
                    app.playerAperto = null
                    app.navigazione.indietro()
                }
            activity.suTasto = { PaginaVodLambda34(osd, app, menuTracce, riproduttore, archivio, fuocoOsd, 6).invoke(it) as Boolean }
            riproduttore.apri(piano.url, false, piano.daMs,
                ErrorePlayer.Contenuto("registrazione", archivio.canale.streamId, "${archivio.canale.nome} \u00B7 ${piano.nome}"))
            onDispose {
                // Runs on every exit, so after onFine has reported, suUscita is called again with the
                // current position.
                avvisaUscita(false)
                riproduttore.rilascia()
                activity.suTasto = null
                // Lets the screen turn off again once playback is left.
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                app.playerAperto = null
            }
        }
        LaunchedEffect(menuTracce.value) {
            if (menuTracce.value) {
                try {
                    osd.mostra(System.currentTimeMillis())
                    aggiornaOsdVisibilita(osd, app, menuTracce)
                } finally {
                    // Runs when the menu closes or the page goes away, and bumping the counter forces
                    // a recomposition.
                    fuocoOsd.intValue++
                }
            }
        }
        // letto qui perché la pagina si ricomponga a ogni cambio
        fuocoOsd.intValue

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            VistaPlayer(
                riproduttore = riproduttore,
                osd = osd,
                osdVisibile = menuTracce.value,
                fuoco = osd.fuoco,
                titolo = piano.nome,
                sottotitolo = piano.sottotitolo,
                descrizione = piano.descrizione,
                dopo = emptyList(),
                vod = true,
                suTocco = alPremereOsd(app, osd, menuTracce, fuocoOsd),
                suPulsante = alGirareOsd(app, osd, menuTracce, fuocoOsd),
            )
        }
    }

    fun paginaPlayerRegistrazioneAvvisaUscita(
        archivio: RichiestaArchivio,
        riproduttore: Riproduttore,
        paginaSegnaMs: Boolean,
    ) {
        val avvisa = archivio.suUscita ?: return
        val posizione = riproduttore.posizione()
        // Nothing is reported while the second value is zero. With a pair of (120000, 3600000), a
        // completed exit sends (3600000, 3600000) and any other exit sends (120000, 3600000).
        if (posizione.second > 0L) {
            avvisa(if (paginaSegnaMs) posizione.second.toLong() else posizione.first.toLong(), posizione.second.toLong())
        }
    }

    @Composable fun PaginaPlayerVod(app: Applicazione, activity: MainActivity) {
        val playerAperto = app.playerAperto
        val registrazione = playerAperto?.archivio
        // An open recording takes precedence over any VOD request and goes to its own page.
        if (registrazione != null) {
            PaginaPlayerRegistrazione(app, activity, registrazione)
            return
        }
        val richiesta = playerAperto?.richiesta
        if (richiesta == null) {
            // With no request, go back from an effect rather than during composition, once per entry.
            LaunchedEffect(Unit) { app.navigazione.indietro() }
            return
        }

        val riproduttore = remember { Riproduttore(app, activity) }
        val osdVisibile = remember { mutableStateOf(false) }
        var fermo by osdVisibile
        var errore by remember { mutableStateOf<Int?>(null) }
        val versione = remember { mutableIntStateOf(0) }
        var apertura by versione
        // This starts equal to the initial request, so the first apri keeps the bookmark state as it
        // is.
        val videoLocale = remember { mutableStateOf(richiesta) }
        var videoLocaleCorrente by videoLocale
        val salvataggio = remember { SalvaPosizione(app.orologio) { PaginaVodLambda32(app, 0).invoke(it) } }
        // Secondi alla fine dell'episodio, negli ultimi 10; null altrimenti.
        val contoAllaRovescia = remember { mutableStateOf<Any?>(null) }

        fun apri(richiesta: RichiestaVod) =
            paginaPlayerVodApri(salvataggio, app, riproduttore, videoLocale, contoAllaRovescia, versione, richiesta)

        fun salvaUscita() = PaginaPlayerVodSalvaUscita(riproduttore, salvataggio, app)

        val osd = remember {
            Osd(
                riproduttore.azioniOsd(
                    { app.navigazione.indietro() },
                    cambiaEpisodio = { delta: Int ->
                        paginaPlayerVodVicino(videoLocaleCorrente, delta)?.let { apri(videoLocaleCorrente.copy(episodio = it, daMs = 0L)) }
                    }),
                vod = true,
                conAudio = { riproduttore.conAudio() },
                episodi = richiesta.episodio != null,
                attivoDi = { p -> (p != Osd.Pulsante.PRECEDENTE && p != Osd.Pulsante.SUCCESSIVO) ||
                    paginaPlayerVodVicino(videoLocaleCorrente, if (p == Osd.Pulsante.SUCCESSIVO) 1 else -1) != null },
                conSottotitoli = { riproduttore.conSottotitoli() },
                inPausa = { riproduttore.stato.inPausa })
        }

        // Opens once on first composition; leaving the page saves the bookmark.
        DisposableEffect(Unit) {
            riproduttore.suPosizione = SuProgressoVod(salvataggio, Ref.BooleanRef(), app, videoLocale, contoAllaRovescia, riproduttore, versione)
            riproduttore.suFine = { if (videoLocaleCorrente.episodio == null) app.navigazione.indietro() }
            activity.suTasto = { PaginaVodLambda34(osd, app, osdVisibile, riproduttore, salvataggio, versione, 5).invoke(it) as Boolean }
            apri(richiesta)
            onDispose { salvaUscita(); riproduttore.rilascia(); activity.suTasto = null }
        }
        LaunchedEffect(fermo) { aggiornaOsdVod(osd, app, riproduttore, osdVisibile, versione) }
        // Letto qui perché la pagina si ricomponga a ogni nuova apertura.
        apertura

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val vod = videoLocaleCorrente
            // The title comes from videoLocaleCorrente, so it follows episode changes made from the
            // OSD.
            VistaPlayer(riproduttore, osd, fermo, osd.fuoco, vod.nomeSerie ?: vod.titolo.nome,
                vod.episodio?.let { "Stagione " + it.stagione + " · Episodio " + it.numero + "  " + it.titolo } ?: "",
                vod.episodio?.trama ?: "", emptyList(), true,
                alPremereOsd(app, osd, osdVisibile, versione),
                alGirareOsd(app, osd, osdVisibile, versione))
            (contoAllaRovescia.value as Int?)?.let { n ->
                Box(Modifier.align(Alignment.TopEnd).padding(top = 30.tv, end = 40.tv)) { ProssimoEpisodioTesto(n) }
            }
            errore?.let { codice -> SottoLaPrivacy { Bolla(codice) } }
        }
    }

    /** Fumetto con il messaggio dell'errore [codice] (HTTP) del flusso. */
    @Composable
    fun Bolla(codice: Int) = FumettoSopra(top.comunicazione.player.core.Proxy.messaggioAccount(codice) ?: "Errore $codice", Modifier)

    // Apre un VOD: un file locale, oppure lo stream dal server della playlist selezionata.
    fun paginaPlayerVodApri(
        salvataggio: SalvaPosizione,
        app: Applicazione,
        riproduttore: Riproduttore,
        videoLocale: MutableState<RichiestaVod>,
        contoAllaRovescia: MutableState<Any?>,
        versione: MutableIntState,
        richiesta: RichiestaVod,
    ) {
        var videoLocaleCorrente by videoLocale
        var apertura by versione
            // Il prossimo segnalibro nasce dal film nuovo, non da quello di prima.
            if (richiesta != videoLocaleCorrente) {
                // Reopening the same request keeps the pending bookmark; only a different item clears
                // it.
                salvataggio.visto = null
                salvataggio.salvato = null
                salvataggio.ultimoSalvataggio = 0
                app.portabilita.forza = true
            }
            videoLocaleCorrente = richiesta
            contoAllaRovescia.value = null
            val nomeSerie = richiesta.nomeSerie
            val episodio = richiesta.episodio
            val titolo = richiesta.titolo
            val fila = richiesta.locale
            if (fila != null) {
                // Un URI content:// si lascia com'è, un percorso diventa un URI di file.
                val uri = if (fila.startsWith("content://")) fila else Uri.fromFile(File(fila)).toString()
                val etichetta = ErrorePlayer.Contenuto(
                    if (episodio != null) "episodio" else "film",
                    if (episodio != null) episodio.id else titolo.id,
                    nomeSerie ?: titolo.nome)
                riproduttore.apri(uri, false, richiesta.daMs, etichetta)
                apertura++
                return
            }
            val info = app.archivio.serverInfo()
            val sel = app.archivio.selezionata()
            // Without server info or a selected playlist there is no stream URL, so the page is left.
            if (info == null || sel == null) { app.navigazione.indietro() ; return }
            val urlStreaming = if (episodio != null) {
                // Missing playlist credentials are passed as empty strings.
                Xui.urlDellEpisodio(info, sel.playlistUsername ?: "", sel.playlistPassword ?: "",
                    episodio.id, episodio.extension)
            } else {
                Xui.urlDelFilm(info, sel.playlistUsername ?: "", sel.playlistPassword ?: "",
                    titolo.id, titolo.extension)
            }
            val etichettaPlayer = if (episodio != null)
                ErrorePlayer.Contenuto("episodio", episodio.id, (nomeSerie ?: titolo.nome) + " · " + episodio.titolo)
            else ErrorePlayer.Contenuto("film", titolo.id, titolo.nome)
            riproduttore.apri(urlStreaming, false, richiesta.daMs, etichettaPlayer)
            apertura++
        }

    // Salva il segnalibro all'uscita: il riproduttore conta in ms, la ripresa in secondi.
    fun PaginaPlayerVodSalvaUscita(riproduttore: Riproduttore, salvataggio: SalvaPosizione, app: Applicazione) {
            val (pos, durata) = riproduttore.posizione()
            var visto = salvataggio.visto
            if (visto != null) {
                if (pos > 0 && durata > 0) {
                    // Position is updated only when both values are positive; 754321 ms of 5400000 ms
                    // becomes 754 s of 5400 s, truncated.
                    visto = Ripresa(visto.itemId, visto.episodeId, pos / 1000, durata / 1000, visto.serie)
                }
                salvataggio.visto = visto
                // Writes only when the bookmark changed since the last save, so an unchanged exit does
                // not save twice.
                if (visto != salvataggio.salvato) {
                    salvataggio.ultimoSalvataggio = System.currentTimeMillis()
                    salvataggio.salvato = visto
                    salvataggio.salva(visto)
                }
            }
            app.portabilita.forza = true
        }

    // L'episodio successivo (delta positivo) oppure il precedente, anche a cavallo delle stagioni.
    fun paginaPlayerVodVicino(serie: RichiestaVod, delta: Int): Episodio? {
            val attuale = serie.episodio ?: return null
            val stagioni = serie.stagioni
            val indiceStag = attuale.stagione
            if (delta > 0) return Vod.successivo(stagioni, indiceStag, attuale.id)
            // Seasons sort by numeric value; keys that are not numbers compare as null and come first.
            val stagioniOrdinate = stagioni.keys.sortedWith(compareBy<String> { it.toIntOrNull() })
            val stagione = stagioniOrdinate.indexOf(indiceStag)
            if (stagione < 0) return null
            // The key comes from stagioni.keys, so the lookup cannot miss.
            val lista = stagioni[stagioniOrdinate[stagione]]!!.sortedWith(compareBy<Episodio> { it.numero })
            val pos = lista.indexOfFirst { it.id == attuale.id }
            if (pos < 0) return null
            if (pos > 0) return lista[pos - 1]
            // Primo episodio della stagione: il precedente è l'ultimo della prima stagione
            // non vuota che viene prima.
            var si = stagione - 1
            while (si >= 0) {
                val prima = stagioni[stagioniOrdinate[si]]!!.sortedWith(compareBy<Episodio> { it.numero })
                if (prima.isNotEmpty()) return prima.last()
                si--
            }
            return null
        }

    @JvmStatic
    @Composable
    fun PaginaProfili(applicazione: Applicazione, activity: MainActivity) {
        val scope = rememberCoroutineScope()
        val tocco = LocalTouch.current
        // Read so that the page is drawn again when the lists' data change.
        val datiLista = applicazione.datiListaStato
        val lista = applicazione.archivio.lista()
        val profiliListaVoci = lista.map { Profili.elenco(it.extra) }
        val richiestaPin = remember { mutableStateOf<RichiestaPin?>(null) }
        val selezione = remember { mutableStateOf<Pair<Int, Int>?>(null) }
        val modifica = { apriModifica(lista, applicazione, selezione, richiestaPin) }
        // Nome visibile di ogni playlist con i suoi profili
        val nomiProfili = lista.map { Vod.getNomeVisibile(it) to Profili.elenco(it.extra) }
        val voci = Rw.voci(nomiProfili)
        val tendinaElenco = remember { mutableStateOf(false) }
        val bambino = applicazione.filtro().profilo.bambino
        // Da bambino: solo Modifica
        val vociMenu = listOf("Modifica" to modifica) +
            (if (!bambino) listOf("Impostazioni" to PagineLambda15(applicazione, 17)) else emptyList())
        val vociMenuSt = rememberUpdatedState(vociMenu)
        val vociSt = rememberUpdatedState(voci)
        val listaSt = rememberUpdatedState(lista)
        // Created only once, so the menu lambda reads vociMenuSt.value to always see the current
        // entries instead of the ones from the first composition.
        val stato = remember {
            SceltaProfiloStato(PagineLambda15(applicazione, 18), { vociMenuSt.value.size })
        }
        val tentativi = remember { TentativiPin { System.currentTimeMillis() } }
        val pinImmesso = remember { mutableStateOf("") }
        // Chiave del tastierino PIN: cambiandola il tastierino riparte da capo
        val proposta = remember { mutableIntStateOf(0) }
        val zoomLista = remember { mutableStateOf(false) }
        // Posizione di ritorno (nome playlist, colonna) lasciata in Rw.valore: consumata una sola volta
        val ritorno = remember {
            // Clearing Rw.valore before use means recomposition or a later visit will not jump back
            // again. A name no longer in the list yields null, and the start falls back to the
            // selected playlist.
            val valore = Rw.valore
            Rw.valore = null
            valore?.let { (nome, colonna) ->
                lista.indexOfFirst { it.playlistName == nome }.takeIf { it >= 0 }?.let { it to colonna }
            }
        }
        LaunchedEffect(Unit) { avviaScelta(applicazione, lista, stato, ritorno) }
        val tentatoElimina = remember { mutableStateOf<Pair<Playlist, String>?>(null) }
        // Each new PIN request, or its dismissal, starts from an empty entry.
        LaunchedEffect(richiestaPin.value) { azzeraPin(richiestaPin, pinImmesso, proposta) }
        val eseguiOraSt = rememberUpdatedState(
            eseguiOra(
                voci, vociMenu, nomiProfili, applicazione, lista, profiliListaVoci, scope,
                zoomLista, tentatoElimina, richiestaPin, tendinaElenco,
            )
        )
        // Keys are rebound only when the input mode changes. The State holders let the handlers reach
        // fresh lists, menu and actions without re-registering.
        DisposableEffect(tocco) {
            collegaTasti(
                activity, tocco, stato, richiestaPin, tendinaElenco, tentatoElimina,
                vociSt, listaSt, applicazione, eseguiOraSt, vociMenuSt,
            )
        }
        // Senza posizione di ritorno si parte dalla playlist selezionata (o dalla prima)
        val iniziale = remember {
            ritorno ?: run {
                val indice = lista.indexOfFirst {
                    it.playlistName == applicazione.archivio.selezionata()?.playlistName
                }.coerceAtLeast(0)
                indice to Profili.inUso(lista.getOrNull(indice)?.extra ?: emptyMap())
            }
        }
        // Focus tracking reruns on every cursor move and whenever the input mode switches.
        LaunchedEffect(stato.riga.intValue, stato.colonna.intValue, stato.suPulsanti, tocco) {
            seguiFuoco(tocco, lista, stato, voci, selezione, applicazione)
        }
        if (tocco) {
            ProfiliTelefono(
                applicazione, lista, voci, iniziale, vociMenu, zoomLista.value, { selezione.value = it.fila to (it.profilo?.n ?: 0) },
            ) {
                paginaProfiliScegliVoce(
                    it, nomiProfili, applicazione, lista, profiliListaVoci, scope,
                    zoomLista, tentatoElimina, richiestaPin, tendinaElenco,
                )
            }
        } else {
            ProfiliModerno(applicazione, lista, voci, stato, selezione.value, vociMenu, zoomLista.value) {
                paginaProfiliScegliVoce(
                    it, nomiProfili, applicazione, lista, profiliListaVoci, scope,
                    zoomLista, tentatoElimina, richiestaPin, tendinaElenco,
                )
            }
        }

        if (tendinaElenco.value) {
            // Solo le liste con meno di 5 profili
            val indici = nomiProfili.indices.filter { nomiProfili[it].second.size < 5 }
            Tendina("In quale lista?", indici.map { nomiProfili[it].first }, 0, { tendinaElenco.value = false }, false) {
                // The chosen position refers to indici, not to lista, so it must be mapped back
                // through indici.
                aggiungiInLista(it, indici, tendinaElenco, lista, applicazione)
            }
        }

        tentatoElimina.value?.let { (playlist, messaggio) ->
            val avviso = remember(playlist.playlistName) { applicazione.pulizia.avvisoLista(playlist.playlistName) }
            val domanda = messaggio + "\nEliminare questa playlist? (" + Vod.getNomeVisibile(playlist) + ")"
            PopupFuocoNo(
                if (avviso != null) avviso + "\n\n" + domanda else domanda,
                { eliminaPlaylist(scope, tentatoElimina, applicazione, playlist, stato) },
                { tentatoElimina.value = null },
            )
        }

        richiestaPin.value?.let { richiesta ->
            BackHandler { richiestaPin.value = null }
            key(proposta.intValue) {
                TastierinoLibero(activity, richiesta.titolo, true) {
                    tastoPin(it, tentativi, richiesta, richiestaPin, pinImmesso, proposta)
                }
            }
            // The hint is skipped when the keypad is laid out vertically.
            if (!tastierinoVerticale(activity, tocco)) {
                Box(Modifier.fillMaxSize().padding(bottom = 24.tv), contentAlignment = Alignment.BottomCenter) {
                    T(
                        "PIN dimenticato? Pu\u00f2 toglierlo un altro profilo adulto con il suo PIN dalla matita di Cambia profilo, oppure chiedi al tuo rivenditore",
                        if (tocco) 13 else 18,
                        Colori.grigio,
                        modifier = Modifier.padding(horizontal = 40.tv).testTag("pin-dimenticato"),
                        maxLines = 2,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }

    // Profili
    fun paginaProfiliScegliVoce(
        voce: ProfiliListe.Voce?,
        righeProfili: List<Pair<String, List<Profilo>>>,
        app: Applicazione,
        listeVisibili: List<Playlist>,
        profiliPerLista: List<List<Profilo>>,
        scope: CoroutineScope,
        busyAttivita: MutableState<Boolean>,
        profiloAperto: MutableState<Pair<Playlist, String>?>,
        richiestaPin: MutableState<RichiestaPin?>,
        chiediListaNuovoProfilo: MutableState<Boolean>,
    ) {
        val v = voce ?: return
        val profilo = v.profilo
        if (profilo == null) {
            if (Rw.conPosto(righeProfili).size > 1) {
                // più di una lista con posto: chiedi a quale associare il nuovo profilo
                app.azione("profili", "nuovo: in quale lista")
                chiediListaNuovoProfilo.value = true
            } else {
                // al più una lista con posto: nuovo profilo direttamente lì
                val indice = Rw.conPosto(righeProfili).singleOrNull() ?: return
                listeVisibili.getOrNull(indice)?.let { app.apriEditorProfilo(it, null) }
            }
            return
        }
        // A row whose list is no longer visible is ignored.
        val lista = listeVisibili.getOrNull(v.fila) ?: return
        val numero = profilo.n
        // Number 0 opens the editor with no profile for this list.
        if (numero == 0) {
            app.apriEditorProfilo(lista, null)
            return
        }
        // cerca il profilo nella lista in archivio, altrimenti in quella della pagina
        val reale = app.archivio.lista()
            .firstOrNull { it.playlistName == lista.playlistName }
            ?.let { Profili.elenco(it.extra) }
            ?: profiliPerLista[v.fila]
        // If the number is absent from the chosen list, the choice is ignored.
        val p = reale.firstOrNull { it.n == numero } ?: return
        app.azione("profili", "scelto ${p.n}")
        val pin = p.pin
        // The PIN is asked only when entry requires it and a PIN exists; entering then waits
        // for the dialog's callback.
        if (p.pinAllIngresso && pin != null) {
            richiestaPin.value = RichiestaPin(
                titolo = "Inserisci il PIN di {nome}".replace("{nome}", p.nome),
                atteso = listOf(pin),
                dopo = { scope.launch { entraProfilo(lista, p, app, busyAttivita, profiloAperto) } },
            )
        } else {
            // Busy is set before launching, so a second tap before the coroutine starts is
            // dropped instead of entering twice.
            if (busyAttivita.value) return
            busyAttivita.value = true
            scope.launch { entraProfilo(lista, p, app, busyAttivita, profiloAperto) }
        }
    }

    @JvmStatic
    fun paginaProfiloChiudiCifrePin(
        creazione: PinDelProfilo,
        tornoAlProfilo: Boolean,
        controlloTastiera: SoftwareKeyboardController?,
        pinRiga: MutableState<String?>,
        pinFase: MutableState<String?>,
        rileggiTipo: MutableState<Boolean>,
        onIndietro: Boolean,
    ) {
        pinRiga.value = null
        pinFase.value = null
        rileggiTipo.value = false
        creazione.setModifica(false)
        // The keyboard is hidden only on a back press returning to the profile. A failing hide
        // doesn't stop the close.
        if (tornoAlProfilo && onIndietro && controlloTastiera != null) {
            try {
                controlloTastiera.hide()
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun paginaProfiloLista(
        applicazione: Applicazione,
        profilo: Applicazione.ModificaProfilo,
    ): Playlist? = applicazione.archivio.lista().firstOrNull { it.playlistName == profilo.lista }

    @JvmStatic
    fun paginaProfiloElenco(
        applicazione: Applicazione,
        profilo: Applicazione.ModificaProfilo,
    ): List<Profilo> = paginaProfiloLista(applicazione, profilo)?.let { Profili.elenco(it.extra) } ?: emptyList()

    @JvmStatic
    fun paginaProfiloNoDisponibile(
        applicazione: Applicazione,
        profilo: Applicazione.ModificaProfilo,
    ): Boolean {
        val profili = paginaProfiloElenco(applicazione, profilo)
        // An empty list also counts as having no child profile.
        return profili.isEmpty() || profili.none { it.bambino }
    }

    @JvmStatic
    fun paginaProfiloNoDisponibileStile(
        applicazione: Applicazione,
        profilo: Applicazione.ModificaProfilo,
        bozza: MutableState<Bozza>,
    ): Boolean {
        val profili = paginaProfiloElenco(applicazione, profilo)
        // The edited profile is excluded, so if it is the only child profile, the result is
        // true.
        return profili.isEmpty() || profili.none { it.bambino && it.n != bozza.value.n }
    }

    @JvmStatic
    fun paginaProfiloSalva(
        scope: CoroutineScope,
        applicazione: Applicazione,
        profilo: Applicazione.ModificaProfilo,
        bozza: MutableState<Bozza>,
        salvataggio: MutableState<Boolean?>,
        pinRiga: MutableState<Bozza>,
        pinFase: MutableState<Boolean>,
        rileggiTipo: MutableState<Boolean>,
        tornoAlProfilo: MutableState<Boolean>,
        creazione: ProceduraProfilo,
        conPin: MutableState<Boolean>,
        pinPrimo: MutableState<Boolean>,
        informaDopoSalva: Boolean,
    ) {
        // Without a matching playlist the save does nothing and shows no message.
        val lista = paginaProfiloLista(applicazione, profilo) ?: return
        val attuale = bozza.value
        val profiliAttuali = paginaProfiloElenco(applicazione, profilo)
        val nome = attuale.nome.trim()
        // il profilo in modifica non conta come doppione di se stesso
        val errore = when {
            // Length is checked after trimming, so "  Anna  " counts as 4 characters.
            nome.isEmpty() || nome.length > 24 -> "nome"
            profiliAttuali.any { it.n != attuale.n && it.nome.trim().equals(nome, ignoreCase = true) } -> "nome_doppio"
            // The 5-profile cap applies only to new profiles, so editing an existing one is
            // never blocked by it.
            attuale.n == null && profiliAttuali.size >= 5 -> "limite_profili"
            else -> null
        }
        if (errore != null) {
            // The name error has a fixed message. Other codes go through GestioneProfili.testo
            // with 409.
            suAvviso(if (errore == "nome") "Il nome va da 1 a 24 caratteri" else GestioneProfili.testo(errore, 409))
            // On a failed check, salvataggio is cleared. For an existing profile whose tipo
            // differs from pinRiga's, tipo, pin and pinAmbito are restored from pinRiga.
            paginaProfiloTipoNonAndato(salvataggio, pinRiga, pinFase, rileggiTipo, bozza, bozza.value)
            return
        }
        // The list is re-read here. A false result blocks the save with the ultimo_adulto
        // message.
        if (!GestioneProfili.restaUnAdulto(paginaProfiloElenco(applicazione, profilo), bozza.value, null)) {
            suAvviso(GestioneProfili.testo("ultimo_adulto", 409))
            paginaProfiloTipoNonAndato(salvataggio, pinRiga, pinFase, rileggiTipo, bozza, bozza.value)
            return
        }
        // This is set before launching and reset to false on both outcomes.
        tornoAlProfilo.value = true
        // Snapshots are taken before launching, so edits to bozza during the save don't change
        // what is written or the list it is compared against.
        val daSalvare = bozza.value
        val profiliPrima = paginaProfiloElenco(applicazione, profilo)
        val vecchiNumeri = profiliPrima.map { prima -> prima.n }.toSet()
        val lanciaSalvataggio: suspend () -> Unit = {
            // The error path reverts against the saved snapshot, not the current draft.
            salvaProfilo(
                daSalvare, creazione, applicazione, lista, vecchiNumeri, informaDopoSalva, profiliPrima, tornoAlProfilo,
                pinFase, rileggiTipo, profilo, conPin, salvataggio, pinPrimo, bozza, pinRiga,
            )
        }
        // When informaDopoSalva is false, the save runs in applicazione.scope, so cancelling
        // the passed scope doesn't cancel it.
        val elaborazione = if (informaDopoSalva) scope else applicazione.scope
        elaborazione.launch { lanciaSalvataggio() }
    }

    @JvmStatic
    fun paginaProfiloRispostaPin(
        creazione: ProceduraProfilo,
        applicazione: Applicazione,
        bottoniDisattivi: MutableState<Boolean>,
        salvataggio: MutableState<Boolean>,
        profilo: Applicazione.ModificaProfilo,
        bozza: MutableState<Bozza>,
        scope: CoroutineScope,
        pinFase: MutableState<Boolean?>,
        pinPrimo: MutableState<Bozza>,
        rileggiTipo: MutableState<Boolean>,
        adultoSenzaPin: MutableState<Boolean>,
        conPin: ProceduraProfilo,
        tornoAlProfilo2: MutableState<Boolean>,
        azionePin: MutableState<((String, String) -> Unit)?>,
        risposta: Boolean,
    ) {
        // Ignored while buttons are disabled or a save is running, to avoid creating twice.
        if (bottoniDisattivi.value || salvataggio.value) return
        val nessunBambino = paginaProfiloNoDisponibile(applicazione, profilo)
        // A PIN is forced whenever some profile is a child, whatever the answer was.
        creazione.conPin = risposta || !nessunBambino
        if (creazione.conPin == true) {
            applicazione.azione("profili", "nuovo profilo: pin si")
            // With a PIN, creation waits: the callback runs later with the entered code and
            // its ambito.
            azionePin.value = { codice, ambito ->
                paginaProfiloCreaProfilo(creazione, bottoniDisattivi, bozza, scope, applicazione, profilo, pinFase, pinPrimo, rileggiTipo, adultoSenzaPin, conPin, salvataggio, tornoAlProfilo2, codice, ambito)
            }
        } else {
            applicazione.azione("profili", "nuovo profilo: pin no")
            paginaProfiloCreaProfilo(creazione, bottoniDisattivi, bozza, scope, applicazione, profilo, pinFase, pinPrimo, rileggiTipo, adultoSenzaPin, conPin, salvataggio, tornoAlProfilo2, null, "profilo")
        }
    }

    @JvmStatic
    fun paginaProfiloCreaProfilo(
        creazione: ProceduraProfilo,
        bottoniDisattivi: MutableState<Boolean>,
        bozza: MutableState<Bozza>,
        scope: CoroutineScope,
        applicazione: Applicazione,
        profilo: Applicazione.ModificaProfilo,
        pinFase: MutableState<Boolean?>,
        pinPrimo: MutableState<Bozza>,
        rileggiTipo: MutableState<Boolean>,
        adultoSenzaPin: MutableState<Boolean>,
        conPin: ProceduraProfilo,
        salvataggio: MutableState<Boolean>,
        tornoAlProfilo: MutableState<Boolean>,
        codice: String?,
        ambito: String,
    ) {
        // Disabled buttons mean a save is already in progress.
        if (bottoniDisattivi.value) return
        bozza.value = when (creazione.scelta) {
            // scelta 2: profilo bambino, sempre senza pin
            2 -> bozza.value.copy(tipo = "bambino", pin = null, pinAmbito = "profilo")
            else -> bozza.value.copy(tipo = "adulto_xxx", pin = codice, pinAmbito = if (codice == null) "profilo" else Profili.ambitoDa(ambito))
        }
        // The argument order shifts the slots here: bottoniDisattivi fills
        // paginaProfiloSalva's tornoAlProfilo slot, so the buttons stay disabled while the
        // save runs and re-enable on either outcome. Passing true keeps the save on the given
        // scope.
        paginaProfiloSalva(scope, applicazione, profilo, bozza, pinFase, pinPrimo, rileggiTipo, adultoSenzaPin, bottoniDisattivi, conPin, salvataggio, tornoAlProfilo, true)
    }

    @JvmStatic
    fun paginaProfiloIndietroProcedura(
        creazione: ProceduraProfilo,
        applicazione: Applicazione,
        bottoniDisattivi: MutableState<Boolean>,
        bozza: MutableState<Bozza>,
    ) {
        // Reset first so outcomes 1 and 2 leave the buttons enabled.
        bottoniDisattivi.value = false
        // l'esito di indietro() è distinto per posizione
        when (creazione.indietro(bozza.value.nome).ordinal) {
            // Outcome 0 disables the buttons only when the procedure is now on the AVATAR
            // step.
            0 -> if (creazione.passo == ProceduraProfilo.Passo.AVATAR) bottoniDisattivi.value = true
            1 -> Unit
            2 -> applicazione.navigazione.indietro()
        }
    }

    @JvmStatic
    fun paginaProfiloDiventaAdulto(
        applicazione: Applicazione,
        pinRiga: MutableState<String?>,
        pinFase: MutableState<((String, String) -> Unit)?>,
        bozza: MutableState<Bozza>,
        rileggiTipo: MutableState<Boolean?>,
        adultoSenzaPin: MutableState<Boolean>,
        conPin: MutableState<Boolean>,
        vecchio: Int,
        codice: String?,
        ambito: String,
    ) {
        pinRiga.value = null
        pinFase.value = null
        val profilo = bozza.value.n
        val modalita = if (codice != null) "col pin" else "senza pin"
        applicazione.azione("profili", "stile $profilo: adulto $modalita")
        // rileggiTipo is true only when vecchio is 0.
        rileggiTipo.value = vecchio == 0
        val pinPrecedente = codice == null && bozza.value.pin != null
        // Set when a code is given or an existing PIN is removed. It is never reset here.
        if (codice != null || pinPrecedente) adultoSenzaPin.value = true
        if (codice != null) conPin.value = true
        // An existing "adulto" stays "adulto". Any other type becomes "adulto_xxx".
        bozza.value = bozza.value.copy(tipo = if (bozza.value.tipo == "adulto") "adulto" else "adulto_xxx", pin = codice, pinAmbito = if (codice == null) "profilo" else Profili.ambitoDa(ambito))
    }

    @JvmStatic
    fun <T> paginaProfiloMetti(
        applicazione: Applicazione,
        codice: String?,
        scelta: MutableState<T?>,
        bozza: MutableState<Bozza>,
        pinMostrato: MutableState<Boolean>,
        pinScelto: MutableState<Boolean>,
        ambito: String,
    ) {
        scelta.value = null
        applicazione.azione("profili", "pin ambito ${bozza.value.n}: $ambito")
        // The ambito is stored as given, without Profili.ambitoDa.
        bozza.value = bozza.value.copy(pin = codice, pinAmbito = ambito)
        pinMostrato.value = true
        pinScelto.value = true
    }

    @JvmStatic
    fun paginaProfiloAvanti(
        creazione: ProceduraProfilo,
        controlloTastiera: SoftwareKeyboardController?,
        fuocoNome: FocusManager,
        bozza: MutableState<Bozza>,
        creazioneAvviata: MutableState<Boolean>,
    ) {
        // A false result from avanti keeps the step and shows the name-length message.
        if (!creazione.avanti(bozza.value.nome)) {
            suAvviso("Il nome va da 1 a 24 caratteri")
            return
        }
        // Hiding the keyboard and clearing focus are best effort. A failure still marks
        // creation as started.
        try {
            controlloTastiera?.hide()
            fuocoNome.clearFocus()
        } catch (e: Exception) {
        }
        creazioneAvviata.value = true
    }

    /**
     * Crea un profilo (i quattro passi di [ProceduraProfilo]) o modifica quello aperto in
     * [Applicazione.modificaProfilo]: nome, avatar, stile, PIN, riproduzione automatica,
     * cronologia, cancellazioni ed eliminazione.
     */
    @Composable
    fun PaginaProfilo(applicazione: Applicazione, activity: MainActivity) {
        val m = applicazione.modificaProfilo ?: return
        val iniziale = m.bozza ?: return
        val touch = LocalTouch.current
        val scope = rememberCoroutineScope()
        val tastiera = LocalSoftwareKeyboardController.current
        val fuoco = LocalFocusManager.current
        val bozza = remember { mutableStateOf(iniziale) }
        // La bozza com'e' sul server: si salva quando la bozza se ne discosta.
        val salvata = remember { mutableStateOf(iniziale) }
        val crea = remember { ProceduraProfilo(m.primo) }
        val campi = remember { iniziale.n?.let { n -> paginaProfiloLista(applicazione, m)?.let { Profili.campi(n, it.extra) } } ?: emptyMap() }
        val inCorso = remember { mutableStateOf(false) }
        val avvisoBambino = remember { mutableStateOf(false) }
        val stileDopo = remember { mutableStateOf<Boolean?>(null) }
        val pinCambiato = remember { mutableStateOf(false) }
        val ambitoCambiato = remember { mutableStateOf(false) }
        val stileAcceso = remember { mutableStateOf(StileProfilo.acceso(campi)) }
        val autoplayAcceso = remember { mutableStateOf(!Profili.autoplaySpenta(campi)) }
        val senzaCronologia = remember { mutableStateOf(Profili.noCronologia(campi)) }
        // Chi aspetta il PIN nuovo (e il suo ambito): la creazione o il passaggio ad adulto.
        val nuovoPinPer = remember { mutableStateOf<((String, String) -> Unit)?>(null) }
        val griglia = remember { mutableStateOf(false) }
        val dialogoAperto = remember { mutableStateOf(false) }
        val menuStile = remember { mutableStateOf(false) }
        val sceltaStile = remember { mutableStateOf<Int?>(null) }
        val menuPin = remember { mutableStateOf(false) }
        val nomeAperto = remember { mutableStateOf(false) }
        val nomeScritto = remember { mutableStateOf(iniziale.nome) }
        val nomeAlFuoco = remember { mutableIntStateOf(0) }
        val apriNome = remember { mutableIntStateOf(0) }
        val pinStato = remember { PinDelProfilo() }
        val pinInLinea = remember { mutableStateOf<String?>(null) }
        val pinPrimo = remember { mutableStateOf<String?>(null) }
        val pinSbagliato = remember { mutableStateOf(false) }
        if (m.bozza?.n == null) {
            val indietro = remember { PaginaProfiloIndietroProcedura(crea, applicazione, griglia, bozza) }
            if (touch) {
                BackHandler { indietro() }
            } else {
                DisposableEffect(Unit, effect = remember {
                    EffettoTastiProfilo(
                        activity, crea, griglia, nuovoPinPer, dialogoAperto, menuStile, sceltaStile, avvisoBambino, avvisoBambino,
                        applicazione, bozza, inCorso, m, scope, stileDopo, salvata, pinCambiato, ambitoCambiato, crea, stileAcceso,
                        tastiera, fuoco,
                    )
                })
            }
            TelaModerno(touch) {
                CreaProfiloContent(
                    touch, crea, indietro,
                    remember { PaginaProfiloSceltaStile(crea, inCorso, avvisoBambino, bozza, scope, applicazione, m, stileDopo, salvata, pinCambiato, ambitoCambiato, crea, stileAcceso) },
                    bozza.value.nome, inCorso.value, 0,
                    { colonna, riga ->
                        // A tap on the on-screen keyboard types that key, as OK does with the remote.
                        crea.tastiera.tocca(riga, colonna)
                        bozza.value = bozza.value.copy(nome = Vod.applica(bozza.value.nome, crea.tastiera.tastoAFuoco).take(24))
                    },
                    { bozza.value = bozza.value.copy(nome = it.take(24)) },
                    remember { AvantiProfilo(crea, tastiera, fuoco, bozza, griglia) },
                    // The PIN pills report whether No was chosen; the answer is whether a PIN is wanted.
                    remember { PaginaProfiloRispostaPin(crea, applicazione, inCorso, avvisoBambino, m, bozza, scope, stileDopo, salvata, pinCambiato, ambitoCambiato, crea, stileAcceso, nuovoPinPer) }
                        .let { risposta -> { no: Boolean -> risposta(!no) } },
                    paginaProfiloNoDisponibile(applicazione, m),
                    bozza.value.avatar,
                )()
                // Al passo dell'avatar la griglia: la scelta porta allo stile, indietro torna al nome.
                if (griglia.value) GrigliaAvatar(activity, bozza.value.nome, bozza.value.avatar, indietro) { chiave ->
                    bozza.value = bozza.value.copy(avatar = chiave)
                    griglia.value = false
                    crea.avanti(bozza.value.nome)
                }
            }
            if (crea.chiediUscita) {
                PopupFuocoNo("Uscire senza creare il profilo?", { applicazione.navigazione.indietro() }, { crea.chiediUscita = false })
            }
        } else {
            val n = iniziale.n
            val primo = remember { FocusRequester() }
            FuocoIniziale(primo)
            // Ogni cambio della bozza (nome, avatar, stile, PIN) si salva subito.
            LaunchedEffect(bozza.value) {
                if (!inCorso.value) salvaSeModificata(scope, applicazione, m, bozza, salvata, stileDopo, pinCambiato, ambitoCambiato, inCorso, crea, avvisoBambino, stileAcceso)
            }
            val indiceStile = if (bozza.value.tipo == "bambino") 2 else if (stileAcceso.value) 0 else 1
            val voci = arrayListOf(
                VoceEditor("Avatar", "", tag = "editor-avatar") { griglia.value = true },
                VoceEditor(
                    "Nome", bozza.value.nome, tag = "editor-nome",
                    // Al tocco il campo in linea; col telecomando la tastiera sotto la riga, aperta da OK.
                    inLinea = if (touch) ({ PaginaProfiloVNomeLambda(nomeAlFuoco, nomeScritto, apriNome, bozza)() })
                    else if (nomeAperto.value) ({ PaginaProfiloVNomeLambda(activity, bozza, nomeAperto, nomeScritto)() }) else null,
                ) { if (touch) apriNome.intValue += 1 else nomeAperto.value = true },
                VoceEditor("Stile", listOf("Moderno", "Tradizionale", "Bambino")[indiceStile], tag = "editor-stile") { menuStile.value = true },
            )
            // Un bambino non ha PIN.
            if (bozza.value.tipo != "bambino") {
                voci += VoceEditor(
                    "PIN", if (bozza.value.pin == null) "Nessuno" else if (bozza.value.pinAmbito == "xxx") "Solo contenuti XXX" else "All'ingresso",
                    tag = "editor-pin",
                ) {
                    if (bozza.value.pin == null) nuovoPinPer.value = { h, ambito -> paginaProfiloMetti(applicazione, h, pinInLinea, bozza, pinCambiato, ambitoCambiato, ambito) } else menuPin.value = true
                }
            }
            // Le categorie si scelgono e si ordinano per profilo, dalla lista in uso.
            voci += VoceEditor(
                "Categorie", "",
                if (bozza.value.tipo == "bambino") "Quali categorie puo' vedere, e in che ordine"
                else "Spegni, riaccendi e metti in ordine le categorie di TV in diretta, Film e Serie",
                tag = "editor-categorie",
            ) { top.comunicazione.player.core.ArchivioStatoLambda7(applicazione, m, bozza, 6)() }
            voci += VoceEditor(
                "Riproduzione automatica", "", tag = "editor-autoplay", siNo = autoplayAcceso.value,
                suSiNo = PaginaProfiloCallback(0, applicazione, m, autoplayAcceso, bozza),
                azione = ToggleImpostazioneProfilo(1, autoplayAcceso, bozza, m, applicazione),
            )
            voci += VoceEditor(
                "Salva la cronologia", "", tag = "editor-cronologia", siNo = !senzaCronologia.value,
                suSiNo = PaginaProfiloCallback(1, applicazione, m, senzaCronologia, bozza),
                azione = ToggleImpostazioneProfilo(0, senzaCronologia, bozza, m, applicazione),
            )
            voci += VoceEditor("Cancella la cronologia", "", tag = "editor-cancella-cronologia") { scope.launch { cancellaDatiProfilo(applicazione, "cronologia", bozza) } }
            voci += VoceEditor("Cancella i preferiti", "", tag = "editor-cancella-preferiti") { scope.launch { cancellaDatiProfilo(applicazione, "preferiti", bozza) } }
            voci += VoceEditor("Elimina il profilo", "", tag = "editor-elimina") { dialogoAperto.value = true }
            EditorModerno(applicazione, touch, bozza.value.avatar, bozza.value.nome, voci, inCorso.value, primo)
            // All'uscita si salva l'ultimo nome scritto.
            DisposableEffect(Unit) {
                onDispose { UltimoNomeDispose(nomeScritto, bozza, scope, applicazione, m, stileDopo, salvata, pinCambiato, ambitoCambiato, inCorso, crea, avvisoBambino, stileAcceso).dispose() }
            }
            TelaModerno(touch) {
                if (griglia.value) GrigliaAvatar(activity, bozza.value.nome, bozza.value.avatar, { griglia.value = false }) { chiave ->
                    griglia.value = false
                    bozza.value = bozza.value.copy(avatar = chiave)
                }
                if (menuStile.value) EditorStileLambda4(
                    activity, indiceStile, { menuStile.value = false },
                    SceltaStileProfilo(indiceStile, applicazione, menuStile, bozza, pinStato, touch, tastiera, pinInLinea, pinPrimo, pinSbagliato, m, menuPin, sceltaStile, stileAcceso, pinCambiato),
                )()
                // Da bambino a un altro stile: la domanda del PIN (il No solo se nessun altro profilo e' un bambino).
                sceltaStile.value?.let { indice ->
                    EditorStileLambda7(
                        activity, paginaProfiloNoDisponibileStile(applicazione, m, bozza), true, { sceltaStile.value = null },
                        {
                            sceltaStile.value = null
                            ApriDialogoStile(dialogoAperto, nuovoPinPer, indice, applicazione, pinInLinea, bozza, stileDopo, pinCambiato, ambitoCambiato)()
                        },
                        {
                            sceltaStile.value = null
                            PaginaProfiloAzione(0, indice, dialogoAperto, applicazione, m, bozza, pinInLinea, nuovoPinPer, stileDopo, pinCambiato, ambitoCambiato)()
                        },
                    )()
                }
            }
            if (menuPin.value) {
                DomandaCosaPin({ menuPin.value = false }) { scelta ->
                    menuPin.value = false
                    when (scelta) {
                        "modifica" -> nuovoPinPer.value = { h, ambito -> paginaProfiloMetti(applicazione, h, pinInLinea, bozza, pinCambiato, ambitoCambiato, ambito) }
                        "togli" -> paginaProfiloMetti(applicazione, null, pinInLinea, bozza, pinCambiato, ambitoCambiato, "profilo")
                    }
                }
            }
            if (dialogoAperto.value) {
                PopupFuocoNo("Eliminare il profilo " + bozza.value.nome + "?", {
                    dialogoAperto.value = false
                    paginaProfiloLista(applicazione, m)?.let { scope.launch { eliminaProfilo(applicazione, it, n, bozza) } }
                }, { dialogoAperto.value = false })
            }
        }
        // Il PIN nuovo (due volte), poi che cosa protegge.
        nuovoPinPer.value?.let { dopo -> ImpostaPinConAmbito(activity, { nuovoPinPer.value = null }, dopo) }
        if (avvisoBambino.value) AvvisoPinBambino(remember { LinguetteLambda1(2, m.bozza?.n == null, applicazione, avvisoBambino) })
    }

    @Composable
    fun PaginaScaricati(applicazione: Applicazione, activity: MainActivity) {
        val tv = LocalTouch.current
        val stato = remember { ScaricatiStato() }
        val benvenuto = applicazione.scarica.profilo()
        val scelteVero = applicazione.scarica.scelte
        // Recomputed only when the choices or the active profile change.
        val cartellaAttiva = remember(scelteVero, benvenuto) {
            benvenuto?.let { applicazione.scarica.cartellaScelta(it) }
        }
        // Download del profilo attivo oppure della cartella scelta per quel profilo
        val voci: List<Scaricato> = if (benvenuto == null) {
            emptyList()
        } else {
            applicazione.scarica.gestore.voci
                .filter { it.profilo == benvenuto || (cartellaAttiva != null && it.cartella == cartellaAttiva) }
                .sortedWith(compareBy { it.creato })
        }
        // Runs after every successful composition, so stato always holds the same list the page shows.
        SideEffect { stato.voci = voci }

        LaunchedEffect(Unit) {
            applicazione.scarica.gestore.avvia()
        }

        LaunchedEffect(Unit) {
            applicazione.azione("scaricati", "apri")
        }

        val daTogliereStato = remember { mutableStateOf<Scaricato?>(null) }
        var daTogliere by daTogliereStato
        val attivo = applicazione.filtro().profilo
        val menu = MenuLaterale.vociPer(applicazione)
        var voceMenu by remember { mutableStateOf(HomeStato.Voce.SCARICATI) }
        // The key handler outlives recompositions, so it reads menu and voci through these holders to
        // see current values without being reinstalled.
        val menuAggiornato = rememberUpdatedState(menu)
        val vociAggiornate = rememberUpdatedState(voci)

        fun vaiVoce(voce: HomeStato.Voce) = paginaScaricatiVaiVoce(applicazione, stato, voce)

        fun esegui(esito: ScaricatiStato.Esito, v: Scaricato?) = paginaScaricatiEsegui(applicazione, daTogliereStato, esito, v)

        // Keyed on tv, so the key handler is reinstalled only when that flag changes. Returning false
        // leaves the key unhandled while a delete confirmation is open or on touch. onDispose clears
        // the handler so the activity never calls into a screen that has left composition.
        DisposableEffect(tv) {
            activity.suTasto = { tasto ->
                if (tv || daTogliere != null) {
                    false
                } else {
                    stato.tasto(
                        tasto,
                        menuAggiornato.value,
                        vociAggiornate.value,
                        voceMenu,
                        { voceMenu = it },
                        { vaiVoce(it) },
                        { esito, v -> esegui(esito, v) },
                    )
                }
            }
            onDispose { activity.suTasto = null }
        }

        val pagina: @Composable (Modifier) -> Unit = { modifier ->
            PaginaScaricatiPagina(tv, voci, stato, applicazione, daTogliereStato, modifier)
        }

        if (tv) {
            ConCapsula(applicazione, HomeStato.Voce.SCARICATI, attivo.avatar, attivo.nome, { vaiVoce(it) }) {
                pagina(Modifier.fillMaxSize())
            }
        } else {
            Box(Modifier.fillMaxSize()) {
                pagina(Modifier.fillMaxSize())
                ColonnaMenu(
                    applicazione,
                    HomeStato.Voce.SCARICATI,
                    if (stato.zona == ScaricatiStato.Zona.MENU) voceMenu else null,
                    attivo.avatar,
                    attivo.nome,
                    { vaiVoce(it) },
                )
            }
        }

        daTogliere?.let { valore ->
            PopupFuocoNo(
                "Cancellare il download di {titolo}?"
                    .replace(
                        "{titolo}",
                        valore.nome + if (valore.episodio != null) " · S${valore.stagione ?: "?"} E${valore.numero ?: "?"}" else "",
                    ),
                {
                    applicazione.azione("scaricati", "elimina ${valore.id}")
                    applicazione.scarica.gestore.cancella(valore.id, valore.profilo)
                    // Clearing this closes the popup.
                    daTogliere = null
                },
                { daTogliere = null },
            )
        }
    }

    /** Una voce del menu dalla pagina dei download. */
    fun paginaScaricatiVaiVoce(applicazione: Applicazione, stato: ScaricatiStato, voce: HomeStato.Voce) {
            applicazione.azione("scaricati", "voce ${voce.name.lowercase()}")
            when (voce) {
                HomeStato.Voce.PROFILO -> applicazione.navigazione.vai(Pagina.PROFILI, false)
                HomeStato.Voce.CERCA -> { applicazione.home.apri(HomeStato.Scheda.CERCA); applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
                HomeStato.Voce.HOME -> { applicazione.home.apri(HomeStato.Scheda.HOME); applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
                HomeStato.Voce.DIRETTE -> applicazione.navigazione.vai(Pagina.LIVE, false)
                HomeStato.Voce.FILM -> applicazione.navigazione.vai(Pagina.FILM, false)
                HomeStato.Voce.SERIE -> applicazione.navigazione.vai(Pagina.SERIE, false)
                HomeStato.Voce.PREFERITI -> { applicazione.home.rigaAttesa = "preferiti"; applicazione.home.apri(HomeStato.Scheda.HOME); applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
                HomeStato.Voce.ARCHIVIO -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
                HomeStato.Voce.XXX -> applicazione.navigazione.vai(MenuLaterale.PAGINA_XXX, false)
                // Choosing the current page only moves focus from the menu back to the list.
                HomeStato.Voce.SCARICATI -> if (stato.zona == ScaricatiStato.Zona.MENU) stato.zona = ScaricatiStato.Zona.LISTA
                HomeStato.Voce.PRIVACY -> {
                    applicazione.azione("scaricati", "privacy in dashboard")
                    val privacy = SceltaPrivacy(applicazione, applicazione.scope, "scaricati")
                    privacy.suMessaggio = { }
                    privacy.commuta()
                }
            }
    }

    /** Il tasto o il tocco su un download: [esito] dice cosa farne; il cestino passa da [cancella]. */
    fun paginaScaricatiEsegui(applicazione: Applicazione, cancella: MutableState<Scaricato?>, esito: ScaricatiStato.Esito, v: Scaricato?) {
            if (v == null) return
            when (esito) {
                ScaricatiStato.Esito.RIPRODUCI -> {
                    applicazione.azione("scaricati", "riproduci ${v.id}")
                    applicazione.conPinXxxTitolo(Titolo(v.titoloId, v.nome, v.locandina, v.categoria, v.estensione, v.serie)) { applicazione.scarica.riproduci(v) }
                }
                ScaricatiStato.Esito.RIPROVA -> {
                    applicazione.azione("scaricati", "riprova ${v.id}")
                    val gestore = applicazione.scarica.gestore
                    // Reload the entry by id and profile, since v may be an older copy with an
                    // outdated stato.
                    val agg = gestore.voce(v.id, v.profilo)
                    if (agg != null) {
                        when (agg.stato) {
                            // Solo i download fermi tornano in coda
                            "interrotto", "in_pausa" -> {
                                // The previous error is cleared when the entry is queued again, then
                                // the queue is started.
                                gestore.passa(agg, "in_attesa") { it.copy(errore = null) }
                                gestore.avvia()
                            }
                            "in_attesa_connessione" -> gestore.sveglia.trySend(Unit)
                        }
                    }
                }
                // Deletion waits for the confirmation popup.
                ScaricatiStato.Esito.CESTINO -> cancella.value = v
                else -> Unit
            }
    }

    /** Indietro dalla pagina dei download (il tasto del telefono). */
    fun paginaScaricatiIndietro(app: Applicazione) {
        app.azione("scaricati", "indietro")
        app.navigazione.indietro()
    }

    /**
     * Scheda di un film (stile classico): sfondo, dati, tasti, trama e cast. Col telecomando i tasti
     * scorrono in riga e giù scende al cast (PaginaVodLambda49); OK esegue il tasto a fuoco.
     */
    @Composable
    fun PaginaScheda(app: Applicazione, activity: MainActivity) {
        val richiesta = app.schedaAperta ?: run {
            LaunchedEffect(Unit) { app.navigazione.vai(Pagina.DASHBOARD, false) }
            return
        }
        val t = richiesta.titolo
        val touch = LocalTouch.current
        val scope = rememberCoroutineScope()
        val info = remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
        val cast = remember { mutableStateOf<List<Tmdb.Attore>>(emptyList()) }
        val versione = remember { mutableIntStateOf(0) }
        val preferito = remember { mutableStateOf(app.ePreferitoVod(t)) }
        val scegliVersione = remember { mutableStateOf(false) }
        val zonaEpisodi = remember { mutableStateOf(false) }
        val zonaCast = remember { mutableStateOf(false) }
        val iCast = remember { mutableIntStateOf(0) }
        val iEpisodio = remember { mutableIntStateOf(0) }
        val nessunEpisodio = remember { mutableStateOf<Map<String, List<Episodio>>>(emptyMap()) }
        val scorrimento = ricordaScorrimento()
        val vociMenu = remember { ArrayList<VoceMenu>() }
        val menuTc = remember { MenuTelecomando(false, { vociMenu.size }) }
        // Si riprende solo un film non appena iniziato né quasi finito.
        val ripresa = app.ripresaDi(t)?.takeIf { it.resumeTime > 5L && !Vod.finito(it.resumeTime, it.duration) }
        val conTrailer = !Xui.stringa(info.value["youtube_trailer"]).isNullOrBlank() && !app.filtro().profilo.bambino
        val tipi = listOfNotNull(
            Vod.Pulsante.VERSIONE.takeIf { t.versioni.size > 1 },
            if (ripresa != null) Vod.Pulsante.RIPRENDI else Vod.Pulsante.PLAY,
            Vod.Pulsante.RICOMINCIA.takeIf { ripresa != null },
            Vod.Pulsante.TRAILER.takeIf { conTrailer },
            Vod.Pulsante.CUORE,
        )
        val tipiAttuali = rememberUpdatedState(tipi)
        val riga = remember { top.comunicazione.player.core.RigaTasti { tipiAttuali.value } }
        LaunchedEffect(t.id) { caricaScheda(app, t, info, versione, cast) }
        DisposableEffect(ripresa) {
            activity.suTasto = PaginaVodLambda49(scorrimento, zonaEpisodi, zonaCast, cast, nessunEpisodio, versione, scegliVersione, info,
                preferito, versione, iCast, iEpisodio, vociMenu, emptyList(), scope, app, activity, menuTc, riga, ripresa, t)
            onDispose { activity.suTasto = null }
        }
        // Letto qui: ogni tasto premuto ridisegna la pagina.
        versione.intValue
        Box(Modifier.fillMaxSize()) {
            (Xui.stringa((info.value["backdrop_path"] as? List<*>)?.firstOrNull()) ?: Xui.stringa(info.value["backdrop_path"]))
                ?.takeIf { it.isNotBlank() }?.let { SfondoDellaScheda(true, it) }
            PaginaSchedaContenuto(scorrimento, vociMenu, app, t, menuTc, info, 0, tipi, riga, activity, preferito, ripresa,
                scegliVersione, zonaEpisodi, zonaCast, cast, touch, iCast)()
            if (menuTc.aperto) MenuPuntini(vociMenu, menuTc) { menuTc.aperto = false; versione.intValue++ }
        }
        if (scegliVersione.value) TendinaVersioni(app, t) { scegliVersione.value = false }
    }

    /** Esegue un tasto della scheda del film. */
    fun paginaSchedaEsegui(
        app: Applicazione, titolo: Titolo, ripresa: Ripresa?, activity: MainActivity, scegliVersione: MutableState<Boolean>,
        info: MutableState<Map<String, Any?>>, preferito: MutableState<Boolean>, pulsante: Vod.Pulsante?,
    ) {
        app.azione("scheda", "tasto ${pulsante?.name}")
        when (pulsante) {
            Vod.Pulsante.VERSIONE -> scegliVersione.value = true
            Vod.Pulsante.PLAY, Vod.Pulsante.RICOMINCIA -> app.apriPlayer(RichiestaVod(titolo))
            // La ripresa è in secondi, la richiesta in millisecondi.
            Vod.Pulsante.RIPRENDI -> app.apriPlayer(RichiestaVod(titolo, daMs = (ripresa?.resumeTime ?: 0L) * 1000))
            Vod.Pulsante.TRAILER -> app.apriTrailer(activity, Xui.stringa(info.value["youtube_trailer"]))
            Vod.Pulsante.CUORE -> preferito.value = app.commutaPreferitoVod(titolo)
            null -> {}
        }
    }

    // Schermata della serie: sfondo, contenuto scorrevole, menù puntini, riquadro della trama,
    // tendina delle stagioni e scelta delle versioni.
    @Composable
    fun PaginaSerie(applicazione: Applicazione, activity: MainActivity) {
        val richiesta = applicazione.schedaAperta
            ?: run {
                // With no series open, this goes back to the dashboard and returns before any state
                // below is created.
                LaunchedEffect(Unit) { applicazione.navigazione.vai(Pagina.DASHBOARD, false) } // difesa: nessuna serie scelta → rinvia
                return
            }

        val scope = rememberCoroutineScope()
        val infoStato = remember { mutableStateOf<Map<String, Any?>>(emptyMap()) }
        val dettagli by infoStato
        val episodiStato = remember { mutableStateOf<Map<String, List<Episodio>>>(emptyMap()) }
        val episodi by episodiStato
        val statoSerieStato = remember { mutableStateOf<SerieScheda.Stato?>(null) }
        val statoSerie by statoSerieStato
        val etichettaStato = remember { mutableStateOf<SerieScheda.Etichetta?>(null) }
        var etichetta by etichettaStato
        val cast = remember { mutableStateOf<List<Tmdb.Attore>>(emptyList()) }
        val suggerimento = remember { mutableStateOf(false) }
        var toccato by remember { mutableStateOf(false) }
        // Every pointer event sets toccato to true. This effect restarts on that change and puts it
        // back to false.
        LaunchedEffect(toccato) { if (toccato) { toccato = false } }
        val titolo = richiesta.titolo
        val preferitoStato = remember { mutableStateOf(applicazione.ePreferitoVod(titolo)) }
        val ricaricaStato = remember { mutableIntStateOf(0) }
        var ricarica by ricaricaStato // ++ quando lo stato della serie cambia → ricompone
        val versioniStato = remember { mutableStateOf(false) }
        var mostraVersioni by versioniStato
        val touch = LocalTouch.current
        val scorrimento = ricordaScorrimento()
        val scrollCard = ricordaScorrimento()
        val vociMenu = remember { ArrayList<VoceMenu>() }
        // The size is passed as a lambda, so MenuTelecomando always reads the current number of
        // entries.
        val telecomando = remember { MenuTelecomando(false, { vociMenu.size }) }

        // Metadati ed episodi della serie, caricati una volta all'ingresso.
        LaunchedEffect(Unit) {
            caricaDatiSerie(applicazione, titolo, infoStato, episodiStato, cast, statoSerieStato, suggerimento, ricaricaStato)
        }
        LaunchedEffect(suggerimento.value) { ritardaSuggerimento(suggerimento) }

        // Col telecomando: prima il menù dei puntini, poi le zone della scheda; OK esegue l'azione.
        DisposableEffect(Unit) {
            activity.suTasto = { e ->
                tastoMenuTelecomando(e, telecomando, vociMenu, { }, { ricarica++ }, null)
                    ?: tastoPaginaSerie(e, statoSerie, telecomando) { azione ->
                        `PaginaSerie$esegui`(etichettaStato, applicazione, activity, titolo, statoSerieStato, episodiStato, infoStato,
                            preferitoStato, versioniStato, ricaricaStato, azione)
                    }.also { ricarica++ }
            }
            onDispose { activity.suTasto = null }
        }

        // Tasto indietro: chiude prima menù, trama e versioni, poi la pagina.
        DisposableEffect(Unit) {
            val indietro = activity.registraIndietro {
                // The order matters: menu, then plot, then versions, and only last the page closes.
                // Each press closes one layer.
                when {
                    telecomando.aperto -> { telecomando.aperto = false }
                    statoSerie?.modale == true -> {
                        statoSerie?.modale = false
                        // Resets the plot scroll, so the next time it opens it starts from the top.
                        scope.launch { scrollCard.scrollTo(0) }
                    }
                    mostraVersioni -> { mostraVersioni = false }
                    else -> { applicazione.navigazione.indietro() }
                }
            }
            onDispose { indietro.remove() }
        }

        // On touch the top gap of the row goes from 20 to 13.
        val spostamento = if (touch) -7 else 0
        // Reading the counter here subscribes the page to it. Changes to fields of statoSerie take
        // effect on screen only through the ricarica++ that follows them.
        ricarica // letto qui: ogni ricarica ricompone la pagina
        val stato = statoSerie
        // Etichetta del pulsante play serie.
        etichetta = if (stato == null) null else Rw.etichettaPlay(
            episodi,
            if (applicazione.xxxNoto(titolo)) emptyList() else applicazione.riprese(true) + listOfNotNull(applicazione.ultimoEpisodioSerie(titolo)),
            titolo.id,
            stato.stagione,
        )

        Box(Modifier.fillMaxSize().pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    // awaitPointerEvent does not consume the event, so clicks still reach the
                    // children.
                    awaitPointerEvent()
                    toccato = true
                }
            }
        }) {
            // backdrop_path può essere una lista (si usa il primo) o una stringa
            val sfondo = dettagli["backdrop_path"].let { b ->
                ((b as? List<*>)?.firstOrNull() as? String ?: b as? String)
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
            }
            sfondo?.let { SfondoDellaScheda(true, it) }

            // On touch everything inside is drawn at 75% of the current scale.
            CompositionLocalProvider(LocalScala provides LocalScala.current * (if (touch) 0.75f else 1f)) {
                PaginaSerieContent(scorrimento, vociMenu, applicazione, titolo, telecomando, stato, infoStato, touch, spostamento,
                    ricaricaStato, etichetta, activity, preferitoStato, suggerimento, etichettaStato, statoSerieStato,
                    versioniStato, versioniStato, cast)
            }

            if (telecomando.aperto) {
                MenuPuntini(vociMenu, telecomando) {
                    telecomando.aperto = false
                    ricarica++
                }
            }

            // Riquadro modale della trama
            if (stato != null && stato.modale) {
                Box(
                    Modifier.fillMaxSize()
                        .background(Color(0xCC000000), RectangleShape)
                        .clickable(remember { MutableInteractionSource() }, null) {
                            stato.modale = false
                            ricarica++
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        Modifier.fillMaxWidth(0.7f).fillMaxHeight(0.8f)
                            .clip(forma(15))
                            .background(Color(0x99000000), RectangleShape)
                            .border(3f.tv, Color(0x40FFFFFF), forma(15))
                            .padding(40.tv)
                            .clickable(remember { MutableInteractionSource() }, null) { },
                    ) {
                        // The text shown is "Trama".
                        T("Trama:".trimEnd(':'), 35, Colori.oro, 600, Modifier.padding(bottom = 20.tv))
                        Column(Modifier.fillMaxSize().verticalScroll(scrollCard)) {
                            val contenuto = Xui.stringa(dettagli["plot"])
                                ?: Xui.stringa(dettagli["description"])
                                ?: "Nessuna descrizione"
                            T(contenuto, 35, Colori.scheda, lineHeightScale = 1.35f)
                        }
                    }
                }
            }

            if (stato != null && stato.tendina) {
                val voci = stato.stagioniOrdinate.map { s ->
                    "Stagione " + s + " (" + (episodi[s]?.size ?: 0) + " episodi)"
                }
                val indice = stato.stagioniOrdinate.indexOf(stato.stagione)
                // If the current season is not in the list (indexOf gives -1), the first entry is
                // highlighted.
                val attuale = if (indice < 0) 0 else indice
                Tendina("Stagione", voci, attuale, {
                    stato.tendina = false
                    ricarica++
                }) { scelta ->
                    stato.indiceTendina = scelta
                    // The drop-down has already closed itself (tendina false): ok() takes the choice only while it is open.
                    stato.tendina = true
                    stato.ok()
                    ricarica++
                }
            }
        }

        // It sits outside the Box and is drawn after it, so it covers the whole page.
        if (mostraVersioni) {
            TendinaVersioni(applicazione, titolo, { mostraVersioni = false })
        }
    }

    /** Esegue un'azione della pagina serie; restituisce false solo per [Azione.ESCI]. */
    fun `PaginaSerie$esegui`(
        etichetta: MutableState<Etichetta?>,
        app: Applicazione, activity: MainActivity, titolo: Titolo,
        stato: MutableState<Stato?>,
        mappaVod: MutableState<Map<String, List<Episodio>>>,
        dettagli: MutableState<Map<String, Any?>>,
        preferito: MutableState<Boolean>,
        tendinaVersione: MutableState<Boolean>,
        versione: MutableIntState,
        azione: Azione,
    ): Boolean {
        // Without a state nothing runs and the version is not bumped.
        val s = stato.value ?: return true
        when (azione) {
            Azione.VERSIONE -> {
                app.azione("serie", "versione: tendina")
                tendinaVersione.value = true
            }
            Azione.CUORE -> preferito.value = app.commutaPreferitoVod(titolo)
            Azione.TRAILER -> {
                val id = when (val o = dettagli.value["youtube_trailer"]) {
                    null -> null
                    is String -> o
                    is Int, is Long -> o.toString()
                    is Number -> {
                        val d = o.toDouble()
                        // Whole values below 1E15 lose the ".0" suffix, so 12345.0 gives "12345";
                        // fractional or larger values keep the Double text.
                        if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                    }
                    is Boolean -> o.toString()
                    else -> null
                }
                app.apriTrailer(activity, id)
            }
            Azione.PLAY -> {
                // Nella zona episodi riprende l'episodio selezionato dal punto salvato
                // (se non è troppo vicino all'inizio o alla fine); altrimenti apre
                // l'episodio dell'etichetta.
                if (s.zona == SerieScheda.Zona.EPISODI) {
                    val ep = s.episodi.getOrNull(s.indiceEpisodio)
                    if (ep != null) {
                        val da = app.ripresaDi(titolo, ep.id)
                            .let { r -> if (r != null && r.resumeTime > 5L && (r.duration <= 0L || r.resumeTime < r.duration - 180L && r.resumeTime < r.duration * 0.95)) r.resumeTime else 0L }
                        // The resume point is in seconds, so it is multiplied by 1000 into
                        // milliseconds; `daMs` below is already in milliseconds.
                        app.apriPlayer(RichiestaVod(titolo, ep, mappaVod.value, da * 1000, titolo.nome))
                    }
                } else {
                    val e = etichetta.value
                    e?.episodio?.let { ep ->
                        app.apriPlayer(RichiestaVod(titolo, ep, mappaVod.value, e.daMs, titolo.nome))
                    }
                }
            }
            // Returns before the version bump below.
            Azione.ESCI -> return false
            else -> {}
        }
        // Every action except ESCI, including unhandled ones, bumps the version.
        `PaginaSerie$lambda$25`(versione, versione.intValue + 1)   // rinfresca azioni/stati dopo l'azione
        return true
    }

    fun `PaginaSerie$lambda$25`(versione: MutableIntState, valore: Int) {
        versione.intValue = valore
    }

    /** Pagina con cornice [TelaModerno]; [tag] marca il contenuto, [chiudi] chiude la pagina; il contenuto riceve se la pagina non scorre. */
    @Composable
    fun PaginaSopra(
        tocco: Boolean,
        tag: String,
        chiudi: () -> Unit,
        contenuto: @Composable ColumnScope.(Boolean) -> Unit,
    ) {
        TelaModerno(tocco) {
            EditorStilePaginaSopra1(tocco, tag, chiudi, contenuto)()
        }
    }

    /** Editor dello stile: parte da [iniziale], notifica ogni scelta a [suScelta] e chiude una volta sola. */
    @Composable
    fun PaginaStileEditor(
        activity: MainActivity,
        iniziale: Int,
        chiudi: () -> Unit,
        suScelta: (Int) -> Unit,
    ) {
        val tocco = LocalTouch.current
        // Seeded from `iniziale` only on first composition; later changes to it do not reset the
        // choice.
        val scelta = remember { mutableIntStateOf(iniziale) }
        val chiuso = remember { mutableStateOf(false) }
        // The remembered lambdas read these holders, so they always call the latest callbacks.
        val sceltaAttuale = rememberUpdatedState(suScelta)
        val chiudiAttuale = rememberUpdatedState(chiudi)

        // Back, the key handler and the close button all come here, so `chiudi` runs at most once.
        fun chiudiUnaVolta() {
            if (!chiuso.value) {
                chiuso.value = true
                chiudiAttuale.value()
            }
        }

        val suTasto: (Int) -> Unit = remember(sceltaAttuale) {
            { tasto: Int ->
                // Left and right move among the three styles; OK reports the one with the focus.
                val n = when (tasto) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> (scelta.intValue - 1).coerceAtLeast(0)
                    KeyEvent.KEYCODE_DPAD_RIGHT -> (scelta.intValue + 1).coerceAtMost(2)
                    else -> scelta.intValue
                }
                scelta.intValue = n
                // After closing, choices still update the local value but are no longer reported.
                if (tasto == KeyEvent.KEYCODE_DPAD_CENTER || tasto == KeyEvent.KEYCODE_ENTER) if (!chiuso.value) sceltaAttuale.value(n)
            }
        }
        // A tap on a style sets fatto: the style with the focus is reported.
        val fatto = remember { mutableStateOf(false) }
        LaunchedEffect(fatto.value) { if (fatto.value && !chiuso.value) sceltaAttuale.value(scelta.intValue) }
        val chiudiTasti: () -> Unit = remember(chiudiAttuale) { { chiudiUnaVolta() } }

        TastiSopra(activity, tocco, suTasto, chiudiTasti)
        if (tocco) {
            val indietro: () -> Unit = remember(chiudiAttuale) { { chiudiUnaVolta() } }
            BackHandler(onBack = indietro)
        }
        val chiudiPagina: () -> Unit = remember(chiudiAttuale) { { chiudiUnaVolta() } }
        PaginaSopra(tocco, "editor-stile-pagina", chiudiPagina) { stretto ->
            with(remember { EditorStilePaginaStileEditor5(tocco, fatto, iniziale, scelta, fatto) }) { invoke(stretto) }
        }
    }

    /** La vista del trailer: una WebView con il player di YouTube nella sua cornice; senza WebView si ripiega sull'app. */
    private fun creaVistaTrailer(
        context: android.content.Context, app: Applicazione, cancellato: AtomicBoolean, activity: MainActivity,
        stato: Trailer.Stato, stile: MutableIntState, contenuto: MutableState<WebView?>, trailerId: String,
    ): View {
        val cornice = android.widget.FrameLayout(context)
        val webView = try { WebView(context) } catch (e: Exception) {
            stato.fase = Trailer.Fase.RIPIEGO
            return cornice
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.setBackgroundColor(android.graphics.Color.BLACK)
        webView.addJavascriptInterface(TrailerJsBridge(activity, stato, app, stile, webView), "K")
        webView.webViewClient = TrailerWebViewClient(app, webView, cancellato, activity, stato, stile)
        webView.webChromeClient = TrailerChromeClient(app, webView, Ref.ObjectRef<View?>(), cornice)
        webView.addOnLayoutChangeListener(TrailerLayoutListener(Ref.BooleanRef(), app, webView, trailerId))
        cornice.addView(webView, android.widget.FrameLayout.LayoutParams(-1, -1))
        contenuto.value = webView
        return cornice
    }

    /** All'uscita dalla pagina del trailer: ferma e distrugge la WebView. */
    fun paginaVodEffetto(app: Applicazione, activity: MainActivity, contenuto: MutableState<WebView?>, stato: Trailer.Stato, stile: MutableIntState, cancellato: AtomicBoolean) {
        cancellato.set(true)
        contenuto.value?.let { web ->
            misuraTrailer(app, web, "uscita " + stato.fase.name, emptyMap())
            web.stopLoading()
            web.destroy()
        }
        contenuto.value = null
    }

    /**
     * Shows the trailer page: loading text, the back button and the trailer view.
     */
    @Composable
    fun PaginaTrailer(app: Applicazione, activity: MainActivity) {
        val trailerId = app.trailerId
        // Until an id exists nothing else is composed. The loader starts once each time this branch
        // enters composition, because it is keyed on Unit.
        if (trailerId == null) {
            LaunchedEffect(Unit) { indietroDaTrailer(app) }
            return
        }
        val stato = remember {
            Trailer.Stato().apply {
                // Starting in CARICAMENTO makes the loading hint show from the first frame.
                fase = Trailer.Fase.CARICAMENTO
                codiceErrore = -1
                apertaA = -1L
            }
        }
        val stile = remember { mutableIntStateOf(0) }
        val contenuto = remember { mutableStateOf<WebView?>(null) }
        // This flag is an AtomicBoolean because it is shared with the view factory and the disposal
        // cleanup.
        val cancellato = remember { AtomicBoolean(false) }
        val errore = remember { mutableStateOf(false) }

        // The cleanup gets the same remembered objects that the view factory and the loader use. Keep
        // them in remember so all three share one instance.
        DisposableEffect(Unit) { onDispose { paginaVodEffetto(app, activity, contenuto, stato, stile, cancellato) } }
        // Keyed on Unit, so a later change of trailerId does not restart loading.
        LaunchedEffect(Unit) { seguiStatoTrailer(stato, app, trailerId, stile, errore, contenuto) }

        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
            AndroidView(
                factory = { context -> creaVistaTrailer(context, app, cancellato, activity, stato, stile, contenuto, trailerId) },
                modifier = Modifier.fillMaxSize(),
            )

            // Read so the page recomposes when the value changes.
            stile.intValue
            // Back button.
            when {
                // This branch must stay first, since the plain touch branch below also matches. With
                // no touch input, no back button is drawn at all.
                LocalTouch.current && app.stileModerno.acceso -> {
                    TastoIndietroTelefono(
                        Modifier.align(Alignment.TopStart).windowInsetsPadding(WindowInsets.displayCutout)
                            .padding(TastoIndietroTelefono.margine()),
                        "trailer-indietro",
                        remember(app) { { app.navigazione.indietro() } }
                    )
                }

                LocalTouch.current -> {
                    val margineTv = 30.tv
                    PulsanteOsd(
                        icona = "\uF060",
                        etichetta = "Indietro",
                        inFocus = false,
                        modifier = Modifier.align(Alignment.TopStart).padding(start = 40.tv, top = margineTv).clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = remember(app) { { app.navigazione.indietro() } },
                        ),
                    )
                }
            }

            // Loading hint.
            val fase = stato.fase
            // In any other phase the hint is hidden.
            if (fase == Trailer.Fase.CARICAMENTO || fase == Trailer.Fase.PRONTO || fase == Trailer.Fase.ATTESA_OK) {
                Box(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(40.tv)
                        .background(Color(0x99000000), forma(12))
                        .padding(
                            horizontal = Tema.osd.pulsantePadding[1].tv,
                            vertical = Tema.osd.pulsantePadding[0].tv,
                        ),
                    contentAlignment = Alignment.TopStart,
                ) { T("Carico il trailer…", 26, Colori.oro, 600) }
            }
        }
    }

    fun paginaVodApriCerca(
        app: Applicazione,
        userId: String,
        ordinati: TitoliOrdinati,
        categoria: MutableState<String>,
        profilo: MutableState<Boolean>,
        indiceFuocoVodVecchio: MutableIntState,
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
            userId,
            ultimaCategoria,
            ultimoId,
            true,
        )
        app.navigazione.vai(Pagina.CERCA, false)
    }

    fun paginaVodImpostaStato(sp: MutableState<Boolean>, valore: Boolean) {
        sp.value = valore
    }

    fun paginaVodImpostaPagina(p: MutableIntState, valore: Int) {
        p.intValue = valore
    }

    fun paginaVodImpostaScorri(r: MutableIntState, valore: Int) {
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
            LaunchedEffect(Unit, block = PaginaXxxBambinoIndietro(app))
            return
        }

        // Computed once and remembered, so a later change in whether a PIN is required does not lock
        // the page again after a successful unlock.
        val sbloccato = remember { mutableStateOf(!app.chiedePinXxx()) }

        if (!sbloccato.value) {
            Box(Modifier.fillMaxSize().background(Color.Black, RectangleShape)) {
                val playlist = app.archivio.selezionata()
                val titolo = playlist?.playlistName.orEmpty()

                // Remembered per app so the same callback instance is passed across recompositions; a
                // cancelled PIN leaves the page.
                val onPinRiuscito = remember(app) {
                    { ok: Boolean -> if (ok) sbloccato.value = true else app.navigazione.indietro() }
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
            // scalaPagina still receives the unscaled ambient value, not the override.
            Xxx(app, activity, touch, scalaFallback)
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

    /** Pillola CERCA: compatta = sola icona in un cerchio, altrimenti icona + «Ricerca». */
    @Composable
    fun PillolaCerca(fuoco: Boolean, compatta: Boolean, suTap: () -> Unit) {
        if (compatta) {
            Box(
                modifier = Modifier
                    .testTag(if (fuoco) "dash-fuoco-CERCA" else "dash-cerca")
                    .padding(end = 18.tv)
                    .size(64.tv)
                    .clip(forma((32))) // compatta = un cerchio chiuso
                    .background(Color(0x33000000), androidx.compose.ui.graphics.RectangleShape)
                    .border(if (fuoco) 4.tv else 1.tv, if (fuoco) Colori.oro else Color(0x33FFFFFF), forma((32)))
                    .clickable(remember { MutableInteractionSource() }, null, onClick = suTap)
                    .semantics { },
                contentAlignment = Alignment.Center
            ) { Icona("\uf002", (26), if (fuoco) Colori.oro else Color.White) }
            // The compact circle replaces the Row entirely.
            return
        }
        // The padding comes after clickable, so the whole padded pill is tappable. The rectangular
        // background is cut to the rounded shape by the earlier clip.
        Row(
            modifier = Modifier
                .testTag(if (fuoco) "dash-fuoco-CERCA" else "dash-cerca")
                .padding(end = 18.tv)
                .clip(forma((40)))
                .background(Color(0x33000000), androidx.compose.ui.graphics.RectangleShape)
                .border(if (fuoco) 4.tv else 1.tv, if (fuoco) Colori.oro else Color(0x33FFFFFF), forma((40)))
                .clickable(remember { MutableInteractionSource() }, null, onClick = suTap)
                .padding(
                    horizontal = 20.tv,
                    vertical = 12.tv
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icona("\uf002", (24), if (fuoco) Colori.oro else Color.White)
            T("Ricerca", (22), Color.White, 700, Modifier.padding(start = 10.tv))
        }
    }

    /**
     * Pillola privacy: icona con la "A" sovrapposta se AUTOMATICA o barrata se DIRETTO,
     * seguita dal testo dello stato. Non compare se [ricordaPrivacyVisibile] dice di no.
     */
    @Composable
    fun PillolaPrivacy(
        pillola: StatoPillola,
        attiva: Boolean,
        visibile: Boolean,
        modifier: Modifier,
        ricordaAzione: () -> Unit,
        fuoco: Boolean,
        onTap: (() -> Unit)?,
        destra: Boolean,
        soglia: Int
    ) {
        // The empty lambda is remembered so the same instance reaches ricordaPrivacyVisibile on every
        // recomposition.
        val azione: () -> Unit = remember { {} }
        // Returns before any layout, so a hidden pill emits nothing and takes no space.
        if (!ricordaPrivacyVisibile(attiva, visibile, azione, destra, soglia)) return
        // Colours follow the enum's declaration order, not its names: ordinals 0 and 1 get oro, 2 gets
        // COLORE_OFF, and any further ordinal throws. Reordering StatoPillola changes the colours.
        val colore = when (pillola.ordinal) {
            0, 1 -> Colori.oro
            2 -> Color(PillolaPrivacy.COLORE_OFF.toULong())
            else -> throw NoWhenBranchMatchedException()
        }
        var sfondo = modifier
            .anelloFuori(Tema.osd.fuoco, 12, fuoco)
            .background(Color(0x99000000), forma((12)))
        // Tap handling is attached only when onTap is given. The null indication means no ripple, so
        // focus shows only through anelloFuori.
        if (onTap != null) {
            sfondo = sfondo.clickable(remember { MutableInteractionSource() }, null) { onTap() }
        }
        Row(
            modifier = sfondo
                .padding(
                    horizontal = 16.tv,
                    vertical = Tema.osd.pulsantePadding[0].tv
                )
                .testTag("pillola-privacy-${pillola.name.lowercase()}${if (fuoco) "-fuoco" else ""}"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The "A" or the red bar is stacked centred over the icon.
            Box(Modifier, contentAlignment = Alignment.Center) {
                Icona("\uf3ed", (26), colore)
                if (pillola == StatoPillola.AUTOMATICA) {
                    T("A", (14), Color.Black, 800)
                }
                if (pillola == StatoPillola.DIRETTO) {
                    Box(
                        modifier = Modifier
                            .width(33.tv)
                            .height(3.tv)
                            .graphicsLayer(rotationZ = 0f)
                            .background(Color(0xFFE50914), androidx.compose.ui.graphics.RectangleShape)
                    )
                }
            }
            T(
                PillolaPrivacy.testo(pillola), (26), colore, 600,
                Modifier.padding(start = 12.tv)
            )
        }
    }

    @JvmStatic
    @Composable
    fun PinVerticale(
        titolo: String,
        cifre: String,
        tasti: List<String>,
        annulla: () -> Unit,
        suTasto: (String) -> Unit,
        apriTastiera: (() -> Unit)? = null,
        nuovaCameraAttiva: Boolean = false,
        messaggio: String? = null,
    ) {
        TelaModerno(true) {
            Column(Modifier.fillMaxSize().background(FONDO).padding(vertical = pv(24).tv)) {
                PinVerticaleLambda(titolo, messaggio, nuovaCameraAttiva, apriTastiera, cifre, tasti, 64, suTasto)
            }
        }
    }

    @JvmStatic
    @Composable
    fun PulsanteCambia(acceso: Boolean, modifier: Modifier, onClick: () -> Unit) {
        // The test tag changes with focus so tests can tell the focused button apart. Padding
        // comes after clickable, so the padded area also takes taps.
        val modello = modifier
            .testTag(if (acceso) "pin-fuoco-cambia" else "pin-cambia")
            .anelloFuori(Tema.osd.pulsanteFuoco, 6, acceso)
            .clip(forma(6))
            .background(if (acceso) Colori.oro else Color(0x22FFFFFF), RectangleShape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
            .padding(horizontal = 28.tv, vertical = 12.tv)
        Box(modello, contentAlignment = Alignment.TopStart) {
            // Touch screens use 18 instead of 24.
            T(
                "Cambia profilo",
                if (LocalTouch.current) 18 else 24,
                if (acceso) Color.Black else Color.White,
                600,
            )
        }
    }

    @JvmStatic
    @Composable
    fun PulsanteInLinea(testo: String, testTag: String, onClick: () -> Unit, focus: Boolean, wide: Boolean = false) {
        // The same corner radius of 40 is used for ring and clip so their outlines match.
        val modello = Modifier
            .testTag(if (focus) "$testTag-fuoco" else testTag)
            .anello(focus, 40)
            .clip(forma(40))
            .background(if (wide) Color.White else Color(0x40FFFFFF), RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() },
            )
            .padding(horizontal = 26.tv, vertical = 12.tv)
        Row(modello, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            T(
                testo,
                22,
                if (wide) Color.Black else Color.White,
                700,
                maxLines = 1,
            )
        }
    }

    /** Le finestre delle registrazioni: il menu delle cartelle, la domanda aperta e lo spostamento in corso. */
    @Composable
    fun RegistrazioniDialoghi(app: Applicazione, registrazioni: Registrazioni) {
        if (registrazioni.tendina) {
            val scelte = remember(app.scarica.scelte) { app.scarica.scelteFisse() }
            val inUso = scelte.indexOfFirst { it.chiave == app.scarica.cartellaInUso() }
            Tendina("Cartella delle registrazioni", scelte.map { it.testo }, inUso, { registrazioni.tendina = false }) { i ->
                registrazioni.tendina = false
                registrazioni.applica(scelte[i].chiave)
            }
        }
        registrazioni.domanda?.let { domanda ->
            Popup(registrazioni.testoDomanda(domanda), "Sì", "No", { registrazioni.rispondi(true) }, { registrazioni.rispondi(false) })
        }
        registrazioni.spostamento?.let { (fatte, totale) ->
            PopupBase("Sposto le registrazioni: $fatte di $totale", null, null, null, false, null)
        }
    }

    @Composable
    fun RigaCerca(
        app: Applicazione,
        riga: RigheHome.Riga,
        indice: Int,
        cerca: CercaStato,
        compatta: Boolean,
        misure: List<*>,
        onScelta: (Int) -> Unit
    ) {
        // A row is in focus only outside compact mode, with search in the row zone, and only when the
        // focused row is this one.
        val inRegia = !compatta && cerca.zona == CercaStato.Zona.RIGHE && cerca.riga == indice
        val pillola = cerca.colonna(indice)
        val inGuida = riga.tipo == RigheHome.Tipo.IN_TV
        val lista = riga.titoli.orEmpty()
        val algoritmica = riga.id == "cerca-canali" || riga.id == "cerca-piu-live"
        val jolly = riga.id == "cerca-pillole"
        val guida = riga.programmi
        // The item count comes from the programmes on guide rows and from the titles otherwise. The
        // scroll clamp depends on it.
        val elementi = if (inGuida) guida.size else lista.size
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 14.tv).testTag("cerca-riga-${riga.id}")
        ) {
            if (riga.titolo.isNotEmpty()) T(
                riga.titolo,
                if (compatta) 24 else 28,
                if (inRegia) Colori.oro else Color.White,
                700,
                Modifier.padding(bottom = 8.tv),
                1
            )
            val capoId = when {
                // Guide rows have no title ids, so the first programme's start time is used as the key
                // instead.
                inGuida -> guida.firstOrNull()?.programma?.inizio?.toString()
                else -> lista.firstOrNull()?.id
            }
            // The list state is keyed by row id plus the first item's id, so a row whose contents
            // change gets a fresh scroll position. Compact rows always start at item 0.
            val listaStato = ricordaLista(
                "${riga.id}|$capoId",
                if (compatta) 0 else pillola
            )
            if (!compatta) {
                LaunchedEffect(pillola, inRegia) {
                    // Only the row that holds focus in search scrolls. Other rows keep their own
                    // position when pillola changes.
                    if (!inRegia) return@LaunchedEffect
                    // The upper bound is floored at 0 so that coerceIn never gets a max below its min
                    // on an empty row. For example, 3 items and pillola 7 gives item 2, and 0 items
                    // gives item 0.
                    listaStato.animateScrollToItem(pillola.coerceIn(0, (elementi - 1).coerceAtLeast(0)))
                }
            }
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = listaStato,
                contentPadding = PaddingValues(horizontal = 8.tv, vertical = 10.tv),
                horizontalArrangement = Arrangement.spacedBy(18.tv),
                verticalAlignment = Alignment.Top
            ) {
                paginaCerca(
                    inGuida = inGuida,
                    riga = riga,
                    lista = lista,
                    app = app,
                    inRegia = inRegia,
                    pillola = pillola,
                    onScelta = onScelta,
                    jolly = jolly,
                    misure = misure,
                    algoritmica = algoritmica,
                    compatta = compatta
                )
            }
        }
    }

    /**
     * La stessa riga nella scheda Cerca della home: il fuoco sta in [stato], il titolo apre la riga
     * intera ([onApri]) e una cella chiama [onAzione] con la sua colonna.
     */
    @Composable
    fun RigaCerca(
        app: Applicazione,
        stato: HomeStato,
        riga: RigheHome.Riga,
        compatta: Boolean,
        onAzione: (RigheHome.Riga, Int) -> Unit,
        etichette: List<String>,
        onApri: (RigheHome.Riga) -> Unit,
    ) {
        val indice = stato.righe.indexOfFirst { it.first == riga.id }
        val inRegia = !compatta && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
        Column(Modifier.fillMaxWidth().padding(top = 14.tv).testTag("cerca-riga-${riga.id}")) {
            if (riga.titolo.isNotEmpty()) T(
                riga.titolo, if (compatta) 24 else 28, if (inRegia) Colori.oro else Color.White, 700,
                Modifier.padding(bottom = 8.tv).clickable(remember { MutableInteractionSource() }, null) { onApri(riga) }, 1
            )
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                state = ricordaLista(riga.id, if (compatta) 0 else stato.colonna(indice)),
                contentPadding = PaddingValues(horizontal = 8.tv, vertical = 10.tv),
                horizontalArrangement = Arrangement.spacedBy(18.tv),
                verticalAlignment = Alignment.Top
            ) {
                paginaCerca(riga.tipo == RigheHome.Tipo.IN_TV, riga, riga.titoli.orEmpty(), app, inRegia, stato.colonna(indice),
                    { onAzione(riga, it) }, riga.id == "cerca-pillole", etichette,
                    riga.id == "cerca-canali" || riga.id == "cerca-piu-live", compatta)
            }
        }
    }

    /**
     * Riga della home: il titolo e, sotto, le locandine scorrevoli dei contenuti.
     */
    @Composable
    fun RigaInTv(
        app: Applicazione,
        riga: RigheHome.Riga,
        indice: Int,
        stato: HomeStato,
        tv: Boolean,
        suTap: (CercaGuida.Scelta) -> Unit,
    ) {
        val altezzaCard = if (tv) 300 else 340
        // Image height is 9/16 of the card width, truncated: 300 gives 168 and 340 gives 191.
        val altezzaImmagine = (altezzaCard * 0.5625f).toInt()
        val spaziatura = if (tv) 112 else 100
        // Never true on TV, so the row title highlight and auto-scroll only happen off TV.
        val selezionata = !tv && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
        val formatoOra = app.archivio.formatoOra()
        // Istante attuale in secondi epoca, letto una volta per riga.
        val adessoEpoca = System.currentTimeMillis() / 1000
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.tv)
                .testTag("home-riga-${riga.id}"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Titolo della riga, evidenziato quando la riga e' selezionata.
            T(
                riga.titolo, if (tv) 30 else 32,
                if (selezionata) Color.White else Color(0xFFE5E5E5), 700,
                Modifier.padding(start = (if (tv) 24 else 60).tv, bottom = 10.tv), 1,
            )
            // On TV the list always starts at column 0; elsewhere it starts at the row's remembered
            // column.
            val lista = ricordaLista(riga.id, colonna = if (tv) 0 else stato.colonna(indice))
            // Fuori dalla TV la riga scorre per seguire la colonna selezionata.
            if (!tv) {
                LaunchedEffect(stato.colonna(indice), selezionata) {
                    // The effect restarts on every column or selection change, but only the selected
                    // row scrolls.
                    if (!selezionata) return@LaunchedEffect
                    val prima = lista.primoItemVisibile()
                    val ultima = lista.ultimoItemVisibile()
                    val attuale = stato.colonna(indice)
                    val nuovaPrima = when {
                        attuale < prima -> attuale
                        // When the selected column passes the last visible item, shift so it lands
                        // just inside the window, keeping the window width. Example: prima 2, ultima
                        // 6, attuale 6 gives 6 - 4 + 1 = 3.
                        attuale > ultima - 1 -> attuale - (ultima - prima) + 1
                        else -> prima
                    }.coerceIn(0, (riga.programmi.size - 1).coerceAtLeast(0))
                    // Scrolls only when the first item actually changes, so moving within the visible
                    // window leaves the row still.
                    if (nuovaPrima != prima) lista.scrollToItem(nuovaPrima, 0)
                }
            }
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((altezzaImmagine + spaziatura + 16).tv),
                state = lista,
                contentPadding = PaddingValues(horizontal = (if (tv) 24 else 60).tv),
                horizontalArrangement = Arrangement.spacedBy(14.tv),
                verticalAlignment = Alignment.Top,
            ) {
                // The index is part of the key so the same content id twice in a row still gives
                // unique keys, which LazyRow requires.
                itemsIndexed(riga.programmi, key = { i, c -> "${riga.id}-${c.variante.id}-$i" }) { i, contenuto ->
                    val foco = stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice && stato.colonna(indice) == i
                    Box(
                        // niente zoom sul foco
                        modifier = Modifier.onFocusChanged { f ->
                            if (!f.isFocused) return@onFocusChanged
                            stato.zona = HomeStato.Zona.RIGHE
                            stato.riga = indice
                            stato.segnaColonna(i)
                        }.clickable { suTap(contenuto) },
                    ) {
                        Column(modifier = Modifier.width(altezzaCard.tv)) {
                            // Segnaposto dell'immagine: l'iniziale del nome.
                            Box(
                                modifier = Modifier
                                    .width(altezzaCard.tv)
                                    .height(altezzaImmagine.tv)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(Color(0xFF1F2430)),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                // Card width is below 340 only on TV, which gets the smaller initial.
                                T(
                                    contenuto.programma.titolo.take(1).uppercase(),
                                    if (altezzaCard < 340) 34 else 40,
                                    if (foco) Colori.oro else Color.White,
                                    700,
                                    Modifier,
                                    1,
                                )
                            }
                            // Titolo sotto l'immagine
                            T(
                                contenuto.programma.titolo, 18,
                                if (foco) Color.White else Colori.grigio,
                                if (foco) 700 else 400,
                                Modifier.padding(top = 8.dp)
                                    .width(altezzaCard.tv),
                                2,
                            )
                            // Sul fuoco: l'orario del contenuto.
                            if (foco) {
                                // Every card in the row uses the same adessoEpoca, so their times
                                // agree within one composition.
                                T(
                                    "▶ " + battutaRitardo(contenuto.programma, adessoEpoca, formatoOra),
                                    15, Colori.oro, 700,
                                    Modifier.padding(top = 3.dp).width(altezzaCard.tv),
                                    1,
                                )
                            }
                        }
                    }
                }
            }
        }
    }


    /** L'orario di un programma sotto la sua tessera: da quanti minuti è in onda, o a che ora comincia. */
    private fun battutaRitardo(p: CercaGuida.Programma, adesso: Long, formatoOra: String): String =
        if (p.inizio <= adesso) "In onda da ${(adesso - p.inizio) / 60} min" else "Alle " + Orologio.ora(p.inizio, formatoOra)

    /**
     * Riga di pillole scorrevoli, una per titolo della riga.
     */
    @Composable
    fun RigaPillole(
        riga: RigheHome.Riga,
        indice: Int,
        pillole: List<String>,
        stato: HomeStato,
        tv: Boolean,
        suTap: (Int, String) -> Unit,
    ) {
        // A row with no titles shows no pills.
        val titoli = riga.titoli ?: emptyList()
        val selezionata = !tv && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice
        val altezzaPillola = if (tv) 64 else 60
        val colonna = if (tv) 0 else stato.colonna(indice)
        val lista = ricordaLista(riga.id, colonna = colonna)
        // Same scroll rule as the content rows, bounded by the number of titles.
        if (!tv) {
            LaunchedEffect(stato.colonna(indice), selezionata) {
                if (!selezionata) return@LaunchedEffect
                val prima = lista.primoItemVisibile()
                val ultima = lista.ultimoItemVisibile()
                val attuale = stato.colonna(indice)
                val nuovaPrima = when {
                    attuale < prima -> attuale
                    attuale > ultima - 1 -> attuale - (ultima - prima) + 1
                    else -> prima
                }.coerceIn(0, (titoli.size - 1).coerceAtLeast(0))
                if (nuovaPrima != prima) lista.scrollToItem(nuovaPrima, 0)
            }
        }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.tv)
                .height((altezzaPillola + 16).tv)
                .testTag("home-riga-${riga.id}"),
            state = lista,
            contentPadding = PaddingValues(horizontal = (if (tv) 24 else 60).tv),
            horizontalArrangement = Arrangement.spacedBy(12.tv),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keyed by index plus title, so repeated titles stay distinct.
            itemsIndexed(titoli, key = { i, t -> "$i-${t.id}" }) { i, titolo ->
                val foco = stato.zona == HomeStato.Zona.RIGHE && stato.riga == indice && stato.colonna(indice) == i
                // pillole: superfici fisse, niente zoom sul foco
                    Box(
                        modifier = Modifier
                            .height(altezzaPillola.tv)
                            .clip(RoundedCornerShape(altezzaPillola.tv))
                            .background(if (foco) Colori.oro else Color(0x33FFFFFF))
                            .clickable(remember { MutableInteractionSource() }, null) { suTap(i, pillole.getOrElse(i) { titolo.nome }) }
                            .padding(horizontal = 22.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        T(titolo.nome, if (tv) 22 else 20, if (foco) Color.Black else Color(0xFFE5E5E5), if (foco) 700 else 400, Modifier, 1)
                    }
            }
        }
    }

    // Card of one recording: title, channel and times, scrollable description and a play button.
    @JvmStatic
    @Composable
    fun SchedaRegistrazione(
        stato: ArchivioStato,
        registrazione: Registrazione,
        nascondiAnello: Boolean,
        onPlay: () -> Unit
    ) {
        val schermoTouch = LocalTouch.current
        val pagineContenuti = Applicazione.PAGINE_CONTENUTI
        val formatoOra = app.archivio.formatoOra()
        val canaleAperto: top.comunicazione.player.core.Canale? = stato.canaleAperto

        // guidaPadding[1] is used horizontally and guidaPadding[0] vertically.
        val modificatoreScheda = Modifier
            .fillMaxSize(1.0f)
            .clip(forma(10))
            .background(Color(1711276032L), RectangleShape)
            .padding(horizontal = Tema.osd.guidaPadding[1].tv, vertical = Tema.osd.guidaPadding[0].tv)

        // Touch screens get smaller text: 18/26 against 26/35 on other screens.
        val dimensioneTesto = if (schermoTouch) 18 else 26
        val dimensioneTitolo = if (schermoTouch) 26 else 35

        Column(
            modificatoreScheda,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is capped at two lines and ellipsized, leaving room for the
            // description.
            T(
                text = registrazione.titolo,
                size = dimensioneTitolo,
                weight = 600,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The channel comes from the archive state, not from the recording; with no open
            // channel the name is empty and the line starts with " · ". With minuti = 45 the
            // last part reads "45 min".
            T(
                text = (canaleAperto?.nome ?: "") + " · " + Orologio.dataItaliana(
                registrazione.startTs.toString()
            ) + " · " + Orologio.ora(registrazione.startTs, formatoOra) + " - " + Orologio.ora(
                registrazione.stopTs,
                formatoOra
            ) + " · " + "{n} min".replace("{n}", "${registrazione.minuti}".toString()),
                size = dimensioneTesto,
                color = Colori.oro,
                modifier = Modifier.padding(top = 8.tv),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // weight(1f) gives the description only the height left between the header lines
            // and the play button, so a long text scrolls inside this box and the button stays
            // on screen.
            Box(
                modifier = Modifier
                    .weight(1.0f)
                    .fillMaxWidth(1.0f)
                    .padding(top = 14.tv),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize(1.0f)
                        .verticalScroll(ricordaScorrimento()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // An empty description shows the placeholder, so the area never renders
                    // blank.
                    T(
                        text = registrazione.descrizione.orEmpty().ifEmpty { "Nessuna descrizione" },
                        size = dimensioneTesto,
                        color = Color(4292203989L),
                        lineHeightMultiplier = 1.3f
                    )
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth(1.0f)
                    .padding(top = 30.tv),
                contentAlignment = Alignment.CenterStart
            ) {
                // The focus ring is drawn only on non-touch screens and only when the caller
                // does not ask to hide it; with indication null there is no press ripple, so
                // the ring is the only highlight.
                Box(
                    modifier = Modifier.anelloFuori(
                        Tema.osd.pulsanteFuoco,
                        10,
                        !schermoTouch && !nascondiAnello
                    )
                        .clip(forma(10))
                        .background(Color(2566914048L), RectangleShape)
                        .border(2.46f.tv, Color(1090519039L), forma(10))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onPlay() }
                        )
                        .padding(horizontal = 32.tv, vertical = 12.tv),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icona(
                            "\uf04b",
                            24,
                            Color.White,
                            Modifier.padding(end = 12.tv)
                        )
                        T(text = "Play", size = 28, weight = 600, maxLines = 1)
                    }
                }
            }
        }
    }

    @Composable
    fun SchedaTitolo(
        t: Titolo,
        evidenziato: Boolean,
        modifier: Modifier,
        verticale: Boolean,
        numero: Int? = null,
        etichetta: Pair<Tipo, String>? = null
    ) {
        // Vertical cards keep a 0.625 width-to-height ratio (200 wide gives 320 high); horizontal
        // cards use a fixed 400.tv height whatever their width.
        val base = modifier
            .fillMaxWidth()
            .let { if (verticale) it.aspectRatio(0.625f) else it.height(400.tv) }
        // Only the highlighted card scales by 1.16 and moves to z-index 1, so it draws over its
        // neighbours; its polite live region makes screen readers announce the newly focused title.
        val fuoco = zoomFuoco(1.16f, base, evidenziato)
            .zIndexDelFuoco(if (evidenziato) 1f else 0f)
            .let { if (evidenziato) it.semantics { liveRegion = LiveRegionMode.Polite } else it }
        // The ring is applied before the clip, so the rounded clip does not cut it; the clip comes
        // before the background so the black fill follows the rounded shape.
        Box(
            modifier = fuoco
                .semantics { contentDescription = t.nome.orEmpty() }
                .anelloFuori(Tema.osd.fuoco, 10, evidenziato)
                .clip(forma(10))
                .background(Color.Black)
        ) {
            Immagine(t.locandina, t.nome, R.drawable.noimagefound)
            // Etichetta 4K quando il nome indica una qualità UHD
            val qualita = if (Regex("\\b(4K|UHD|2160p)\\b", RegexOption.IGNORE_CASE)
                    .containsMatchIn(t.nome.orEmpty())
            ) "4K" else ""
            // The regex uses word boundaries, so "Film 4K" matches but "X4KB" does not; with no match,
            // or a null name, no badge is drawn.
            if (qualita.isNotEmpty()) {
                Etichetta4K(Modifier.align(Alignment.TopEnd).padding(8.tv))
            }
            if (numero != null) {
                // Rank sizes come from the card's shorter side: with quota 200, the font is 144sp and
                // the shadow blur is 2.
                BoxWithConstraints(modifier = Modifier.matchParentSize()) {
                    val quota = min(maxWidth, maxHeight)
                    val testo = numero.toString()
                    Text(
                        text = testo,
                        color = Color.White,
                        style = TextStyle(
                            shadow = Shadow(Color.Black, Offset(2f, 4f), quota.value / 100f)
                        ),
                        fontSize = (quota.value * 0.72f).sp,
                        fontWeight = FontWeight.Black,
                        fontStyle = FontStyle.Italic,
                        maxLines = 1,
                        softWrap = false,
                        overflow = TextOverflow.Visible,
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .offset(
                                x = -quota * (if (testo.length >= 2) 0.18f else 0.10f),
                                y = quota * 0.12f
                            )
                            .width(quota * 1.25f)
                    )
                }
            }
            // The gradient covers the bottom 60% only while highlighted, giving the title below a dark
            // backdrop.
            if (evidenziato) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.6f)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
                        )
                )
            }
            // Z-index 2 keeps the label and title above the rank number and the gradient.
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .zIndex(2f)
            ) {
                if (etichetta != null) {
                    EtichettaLocandina(etichetta.first, etichetta.second, Modifier)
                }
                if (evidenziato) {
                    T(
                        t.nome,
                        32,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.tv, vertical = 12.tv),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }

    /** Striscia dei canali, striscia dei giorni e colonna degli eventi. */
    @Composable
    fun StrisceTelefono(applicazione: Applicazione, stato: ArchivioModernoStato) {
        Column(Modifier.fillMaxSize()) {
            val canali = stato.canali
            val chiaviCanali = chiaviDi(canali) { it.id }
            val idxCanale = ricordaLista(canali, 0, 0)
            LazyRow(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.tv)
                    .testTag("archivio-canale-colonna"),
                idxCanale,
                horizontalArrangement = Arrangement.spacedBy(12.tv)
            ) {
                // Keys are looked up by position, so chiaviCanali must match canali in size and order.
                itemsIndexed(canali, key = { indice, _ -> chiaviCanali[indice] }) { indice, canale ->
                    val selezionato = canale.id == stato.canaleAperto?.id
                    CapsulaLinea(
                        etichetta = canale.nome,
                        evidenziato = selezionato,
                        suClic = ArchivioColonnaEventiAzione(stato, indice, 2),
                    )
                }
            }
            val giorni = stato.giorni
            // With no days, the day strip is left out, but the event column still renders.
            if (giorni.isNotEmpty()) {
                val idxGiorno = ricordaLista(giorni, stato.indiceGiorno, 0)
                val chiaviGiorni = chiaviDi(giorni) { it.g }
                LazyRow(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 14.tv)
                        .testTag("archivio-giorno-colonna"),
                    idxGiorno,
                    horizontalArrangement = Arrangement.spacedBy(10.tv)
                ) {
                    itemsIndexed(giorni, key = { indice, _ -> chiaviGiorni[indice] }) { indice, giorno ->
                        val corrente = giorno.etichetta == top.comunicazione.player.core.ArchivioServer.Etichetta.OGGI
                        // Today is labelled "OGGI"; selection compares dates with the open day,
                        // not the index.
                        CapsulaLinea(
                            etichetta = if (corrente) "OGGI" else ArchivioModerno.nomeGiorno(giorno),
                            evidenziato = giorno.g == stato.giornoAperto?.g,
                            suClic = ArchivioColonnaEventiAzione(stato, indice, 3),
                        )
                    }
                }
            }
            // Weight 1 gives the event column all height left below the strips.
            ColonnaEventi(
                applicazione,
                stato,
                true,
                Modifier
                    .weight(1f)
                    .padding(top = 14.tv)
            )
        }
    }

    // ───── tasti del telecomando sulla pagina sopra ─────
    // Col telecomando la pagina sopra prende tutti i tasti: Indietro la chiude, gli altri vanno a
    // [suTasto] col loro codice.
    @Composable
    fun TastiSopra(
        activity: MainActivity,
        tocco: Boolean,
        suTasto: (Int) -> Unit,
        chiudi: () -> Unit,
    ) {
        // l'effetto resta lo stesso finché non cambiano activity o tocco: le callback si leggono aggiornate
        val suTastoAttuale by rememberUpdatedState(suTasto)
        val chiudiAttuale by rememberUpdatedState(chiudi)
        DisposableEffect(activity, tocco) {
            val vecchio = activity.telecomandoGlobale
            if (!tocco) activity.telecomandoGlobale = { evento ->
                val codice = evento.keyCode
                // Arrows, OK and Back are taken (down and up); volume and the rest pass on.
                val nostro = codice == KeyEvent.KEYCODE_BACK || codice == KeyEvent.KEYCODE_ENTER ||
                    codice in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_CENTER
                if (nostro && evento.action == KeyEvent.ACTION_DOWN) {
                    if (codice == KeyEvent.KEYCODE_BACK) chiudiAttuale() else suTastoAttuale(codice)
                }
                nostro
            }
            // Restores the handler found at install time, so nested screens must unwind in reverse
            // order or an older handler comes back.
            onDispose { activity.telecomandoGlobale = vecchio }
        }
    }

    @Composable
    fun TastieraInLinea(
        activity: MainActivity,
        iniziale: String,
        testId: String,
        px: Int,
        allaTastiera: Boolean = false,
        titolo: String? = null,
        valoreVisibile: (String) -> String = { it },
        richiediTastiera: (String) -> Unit = {},
        chiudi: () -> Unit,
        suOk: (String) -> Unit,
    ) {
        var valore by remember { mutableStateOf(iniziale) }
        val stato = remember { TastieraStato(false, if (allaTastiera) Modo.CIFRE else Modo.TESTO) }
        var aperto by remember { mutableStateOf(false) }
        // 0 conferma · 1 annulla
        var fuoco by remember { mutableIntStateOf(0) }

        // telecomando: sulla tastiera si scrive, sui pulsanti si sceglie tra conferma e annulla
        DisposableEffect(Unit) {
            val vecchio = activity.telecomandoGlobale
            // Installed once. aperto, fuoco and valore are state, so each event sees their current
            // values.
            activity.telecomandoGlobale = { evento ->
                if (evento.action != KeyEvent.ACTION_DOWN) false
                else if (aperto) when (evento.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> { fuoco = 0; true }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> { fuoco = 1; true }
                    KeyEvent.KEYCODE_DPAD_UP -> { aperto = false; true }
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        if (fuoco == 0) suOk(valore) else chiudi()
                        true
                    }
                    KeyEvent.KEYCODE_BACK -> { chiudi(); true }
                    else -> false
                } else when (evento.keyCode) {
                    // Moving down to the buttons always starts on Conferma.
                    KeyEvent.KEYCODE_DPAD_DOWN -> { aperto = true; fuoco = 0; true }
                    // On an empty value dropLast leaves it empty, and richiediTastiera is still
                    // called.
                    KeyEvent.KEYCODE_DEL -> { valore = valore.dropLast(1); richiediTastiera(valore); true }
                    KeyEvent.KEYCODE_BACK -> { chiudi(); true }
                    else -> false
                }
            }
            // Restores the handler found at install time, so nested installs must be disposed in
            // reverse order.
            onDispose { activity.telecomandoGlobale = vecchio }
        }

        val requester = ricordaRequester()
        var offset by remember { mutableStateOf(IntSize.Zero) }
        val scorrimento = with(LocalDensity.current) { 32.tv.toPx() }
        // Runs again when the size, the button focus or the title changes, keeping a 32.tv margin
        // above and below the field.
        LaunchedEffect(offset, aperto, titolo) {
            // porta in vista il campo con un margine sopra e sotto
            requester.bringIntoView(Rect(0f, -scorrimento, offset.width.toFloat(), offset.height + scorrimento))
        }

        Column(Modifier.bringIntoViewRequester(requester).onSizeChanged { offset = it }
            .padding(start = 26.tv, top = 6.tv, bottom = 14.tv).testTag(testId),
               verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (titolo != null) {
                T(titolo, 22, Color(0xFFB3B3B3), 700, Modifier.padding(bottom = 4.tv))
            }
            Row(Modifier.width(620.tv).height(56.tv), verticalAlignment = Alignment.CenterVertically) {
                // il testo mostrato è quello ridotto da valoreVisibile, su una riga sola
                T(valoreVisibile(valore), 40, Color.White, 700, Modifier.testTag("$testId-testo"),
                    1, TextOverflow.Ellipsis)
                Box(Modifier.padding(start = 4.tv).width(3.tv).height(44.tv).background(Color.White, RectangleShape))
            }

            Box(Modifier.width(620.tv).height(2.tv).background(Color(0x66FFFFFF), RectangleShape))

            Box(Modifier.padding(top = 16.tv)) {
                // la tastiera è attiva finché il fuoco non passa ai pulsanti
                TastieraNostra(stato, !aperto, if (allaTastiera) 320 else 620) { tasto, _ ->
                    // il tasto si aggiunge finché il valore sta entro px caratteri
                    if (valore.length < px) {
                        // Keys are accepted only while the value is shorter than px: with px = 4,
                        // "123" takes one more key and "1234" takes none.
                        valore += tasto
                        richiediTastiera(valore)
                    }
                }
            }

            Row(Modifier.padding(top = 18.tv), horizontalArrangement = Arrangement.spacedBy(16.tv),
                verticalAlignment = Alignment.Top) {
                PulsanteInLinea("Conferma", "$testId-conferma", { suOk(valore) }, aperto && fuoco == 0, true)
                PulsanteInLinea("Annulla", "$testId-annulla", { chiudi() }, aperto && fuoco == 1)
            }
        }
    }

    /** Tendina per scegliere la versione del titolo. */
    @Composable
    fun TendinaVersioni(applicazione: Applicazione, t: Titolo, chiudi: () -> Unit) {
        val versioni = t.versioni
        val nomi = versioni.map { Rw.nomeVersione(it) }
        // If the current id is not among the versions, indexOfFirst gives -1 and the first entry is
        // preselected.
        val attuale = versioni.indexOfFirst { it.id == t.id }.coerceAtLeast(0)
        Tendina("Scegli la versione", nomi, attuale, chiudi) { i ->
            chiudi()
            // The index matches t.versioni because nomi was built from the same list in the same
            // order.
            applicazione.cambiaVersione(t.versioni[i])
        }
    }

    @Composable
    fun TesseraCanale(
        titolo: Titolo,
        fuoco: Boolean,
        mobile: Boolean,
        modificatore: Modifier
    ) {
        val larghezza = if (mobile) 200 else 260
        // Only the focused tile gets the test tag, so a lookup by that tag finds just the focused
        // title. The caller's modifier is chained last, after width and semantics.
        val destra = Modifier
            .width(larghezza.tv)
            .let { if (fuoco) it.testTag("cerca-fuoco-titolo") else it }
            .semantics(
                    properties = {
                        contentDescription = titolo.nome
                        isTraversalGroup = true
                        traversalIndex = 1f
                    }
                )
            .then(modificatore)
        Column(
            modifier = destra,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Height is the 16:9 share of the width with integer division, so 200 gives 112 (not
            // 112.5) and 260 gives 146. The frame sits before clip in the chain, so clip does not cut
            // off what it draws, and the 10 radius matches the clip shape.
            Box(
                modifier =
                    zoomFuoco(
                            1.06f,
                            Modifier
                                .width(larghezza.tv)
                                .height(((larghezza * 9) / 16).tv),
                            fuoco
                        )
                        .anelloFuori(Tema.osd.fuoco, 10, fuoco)
                        .clip(forma(10))
                        .background(Color(0xFF1F2430)),
                contentAlignment = Alignment.Center
            ) {
                // The 18 padding keeps the image or placeholder clear of the rounded edges.
                Box(
                    modifier = Modifier.fillMaxSize().padding(18.tv),
                    contentAlignment = Alignment.TopStart
                ) {
                    Immagine(
                        titolo.locandina,
                        titolo.nome,
                        R.drawable.segnaposto_cerca,
                        true
                    )
                }
            }
            val sizeText = if (mobile) 18 else 20
            // The name turns gold only while the tile has focus.
            T(
                titolo.nome,
                sizeText,
                if (fuoco) Colori.oro else Color.White,
                600,
                Modifier.padding(top = 8.tv),
                1,
                TextOverflow.Ellipsis
            )
        }
    }

    /** Una tessera di programma: anteprima (o logo del canale) + orario + titolo. */
    @Composable
    fun TesseraProgramma(app: Applicazione, scelta: CercaGuida.Scelta, fuoco: Boolean, onClick: () -> Unit) {
        val programma = scelta.programma
        val fuso = app.archivio.formatoOra()
        app.orologio
        // Epoch time in seconds, not milliseconds: 1_700_000_000_123 ms becomes 1_700_000_000 s.
        val adesso = System.currentTimeMillis() / 1000
        Column(
            modifier = Modifier
                .width(300.tv)
                .then(if (fuoco) Modifier.testTag("cerca-fuoco-titolo") else Modifier)
                .onFocusChanged { }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { onClick() },
        ) {
            // Zoom and ring come before clip, so the clip does not cut them off; the background comes
            // after clip, so it takes the rounded shape.
            Box(
                modifier = Modifier
                    .width(300.tv).height(168.tv)
                    .zoomFuoco(1.04f, fuoco)
                    .anelloFuori(Tema.osd.fuoco, 10, fuoco)
                    .clip(forma(10))
                    .background(Color(0xFF1F2430)),
                contentAlignment = Alignment.TopStart,
            ) {
                val titolo = programma.titolo
                // La foto del programma se l'ha; altrimenti il logo del canale al centro.
                if (programma.img != null) {
                    Immagine(programma.img, titolo, R.drawable.segnaposto_cerca)
                } else {
                    // The logo box is half the tile size in each direction (300×168 to 150×84), so it
                    // keeps the same proportions.
                    Box(Modifier.align(Alignment.Center).size(150.tv, 84.tv), contentAlignment = Alignment.TopStart) {
                        val canale = programma.canale
                        Immagine(canale.icona, canale.nome, R.drawable.segnaposto_cerca, riempi = true)
                    }
                }
            }
            // Label, badge background and label colour. The when has no else, so a new Stato value
            // must be handled here.
            val stato = when (programma.stato) {
                CercaGuida.Stato.IN_ONDA -> Triple("In diretta", Color(0xFFE50914), Color.White)
                CercaGuida.Stato.FUTURO -> Triple("Prossimamente", Color(0x99000000), Color(0xFFDDDDDD))
                CercaGuida.Stato.PASSATO -> Triple("Archivio", Color(0xCCFFFFFF), Color.Black)
            }
            Box(
                modifier = Modifier.padding(8.tv).clip(forma(6)).background(stato.second)
                    .padding(horizontal = 8.tv, vertical = 2.tv),
            ) {
                T(stato.first, 15, stato.third, 700, bold = true)
            }
            T(
                CercaGuida.orario(programma, CercaModerno.nomeGiorno(programma, adesso), fuso),
                16,
                Color(0xFFB3B3B3),
                righe = 1,
                overflow = TextOverflow.Ellipsis,
                modello = Modifier.padding(top = 8.tv),
            )
            T(programma.titolo, 20, if (fuoco) Colori.oro else Color.White, 700, righe = 1, overflow = TextOverflow.Ellipsis, modello = Modifier.padding(top = 2.tv))
        }
    }

    // Tessera di sezione della dashboard: sfondo a gradiente, poi locandina,
    // immagine o icona con i testi.
    @Composable
    fun TesseraSezione(
        dashboard: TesseraDashboard,
        indice: Int,
        fuoco: Boolean,
        scuro: Boolean,
        larghezza: Dp,
        altezza: Dp,
        onClick: () -> Unit,
    ) {
        val accentoComune = Color(0xFF55595E)
        val (coloreAlto, coloreBasso) = dashboard.colori
        val (start, end) = if (scuro) {
            // In dark mode both gradient ends move 65% of the way towards the shared grey, so tiles
            // look alike and less bright.
            lerp(coloreAlto, accentoComune, 0.65f) to lerp(coloreBasso, accentoComune, 0.65f)
        } else {
            coloreAlto to coloreBasso
        }
        val testo = if (scuro) Color(0xB3FFFFFF) else Color.White
        // Width relative to 390, clamped: 195 gives 0.5, 100 gives 0.4, 500 gives 1.0.
        val scala = (larghezza / 390.tv).coerceIn(0.4f, 1.0f)

        // Locandina: prima la cache in memoria, poi il caricamento nell'effetto.
        val visto = dashboard.visto
        // Null when visto is null.
        val chiave = visto?.locandina
        val densita = LocalDensity.current
        val larghezzaPx = with(densita) { larghezza.roundToPx() }
        val altezzaPx = with(densita) { altezza.roundToPx() }
        val dimensioni = larghezzaPx to altezzaPx
        // Keyed on chiave so a different locandina resets the state instead of keeping the previous
        // image.
        val locandina = remember(chiave) {
            mutableStateOf(Locandine.inMemoria(chiave))
        }
        LaunchedEffect(chiave) {
            // Loads only when nothing was found in memory; dimensioni are in pixels, not Dp.
            if (chiave != null && locandina.value == null) {
                locandina.value = Locandine.carica(chiave, dimensioni.first, dimensioni.second)
            }
        }
        // Falls back to reading the cache on every recomposition, so an entry cached after the state
        // was created still shows before the effect runs.
        val immagine = locandina.value ?: Locandine.inMemoria(chiave)

        Box(
            modifier = zoomFuoco(1.07f, Modifier.width(larghezza).height(altezza), fuoco)
                .zIndexDelFuoco(if (fuoco) 1f else 0f)
                .testTag(if (fuoco) "dash-fuoco-tessera-$indice" else "dash-tessera-$indice")
                .then(
                    if (fuoco) {
                        // White outer ring, 3 of gap, gold inner ring; 19 = 22 − 3 keeps the inner
                        // corners concentric with the outer ones.
                        Modifier
                            .border(3.tv, Color.White, forma(22))
                            .padding(3.tv)
                            .border(5.tv, Colori.oro, forma(19))
                    } else {
                        Modifier
                    },
                )
                .clip(forma(22))
                .background(Brush.verticalGradient(listOf(start, end)))
                // clickable senza indicazione visiva
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                ),
        ) {
            // Priority order: locandina, then photo, then icon with text.
            if (visto != null && immagine != null) {
                TesseraConLocandina(
                    dashboard,
                    visto,
                    immagine,
                    indice,
                    start,
                    end,
                    testo,
                    scuro,
                    scala,
                    larghezza,
                    altezza,
                )
            } else if (dashboard.immagine != null) {
                // Sezione con immagine: sfondo fotografico a tutta tessera, con il
                // nome in basso su sfondo scuro digradante.
                val filter = if (scuro) {
                    ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0.25f) })
                } else {
                    null
                }
                Image(
                    painter = painterResource(dashboard.immagine),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag("dash-immagine"),
                    alignment = BiasAlignment(horizontalBias = 50 / 50f - 1f, verticalBias = 0f),
                    contentScale = ContentScale.Crop,
                    colorFilter = filter,
                )
                // Transparent top half, darkening to 80% black at the bottom so the title stays
                // readable over the photo.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.5f to Color.Transparent,
                                1.0f to Color(0xCC000000),
                            ),
                        ),
                )
                // minRighe = 2 keeps the title block the same height for one-line titles.
                T(
                    text = dashboard.titolo,
                    dimensione = (40 * scala).toInt(),
                    colore = testo,
                    peso = 800,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 18.tv, vertical = (34 * scala).toInt().tv),
                    minRighe = 2,
                    allineamento = TextAlign.Center,
                )
            } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.tv),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icona(
                    nome = dashboard.glifo,
                    dimensione = (130 * scala).toInt(),
                    colore = testo,
                )
                // Gap shrinks with the tile: 28 at full size, 11 at scala 0.4.
                Spacer(Modifier.height((28 * scala).toInt().tv))
                T(
                    text = dashboard.titolo,
                    dimensione = (40 * scala).toInt(),
                    colore = testo,
                    peso = 800,
                    minRighe = 1,
                    maxRighe = 2,
                    allineamento = TextAlign.Center,
                )
                dashboard.riga?.let { riga ->
                    T(
                        text = riga,
                        dimensione = (22 * scala).toInt().coerceAtLeast(12),
                        colore = Color(if (scuro) 0x99FFFFFF else 0xE6FFFFFF),
                        modifier = Modifier.padding(top = 8.tv),
                        minRighe = 1,
                        maxRighe = 2,
                        allineamento = TextAlign.Center,
                    )
                }
            }
            }
        }
    }

    // Tessera della dashboard con la locandina dell'ultimo visto: l'immagine a tutta tessera, sotto
    // il nome della sezione, il titolo visto, l'avanzamento e il dettaglio.
    @Composable
    fun TesseraConLocandina(
        dashboard: TesseraDashboard,
        visto: VistoTessera,
        locandina: android.graphics.Bitmap,
        indice: Int,
        inizio: Color,
        fine: Color,
        testo: Color,
        scuro: Boolean,
        scala: Float,
        larghezza: Dp,
        altezza: Dp,
    ) {
        Box(Modifier.width(larghezza).height(altezza).testTag("dash-locandina-$indice")) {
            Image(
                bitmap = locandina.asImageBitmap(),
                contentDescription = visto.nome,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                colorFilter = if (scuro) ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0.25f) }) else null,
            )
            // The section colours fade in from the middle, so the texts stay readable.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0.35f to Color.Transparent, 0.75f to inizio.copy(alpha = 0.85f), 1f to fine)))
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(horizontal = 18.tv, vertical = (24 * scala).toInt().tv)) {
                T(dashboard.titolo, (40 * scala).toInt(), testo, 800, righe = 1)
                T(visto.nome, (24 * scala).toInt().coerceAtLeast(12), testo, 600, Modifier.padding(top = 4.tv), 1, TextOverflow.Ellipsis)
                visto.avanzamento?.let { a ->
                    Box(Modifier.padding(top = 8.tv).fillMaxWidth().height(5.tv).background(Color(0x55FFFFFF))) {
                        Box(Modifier.fillMaxWidth(a).fillMaxHeight().background(Colori.oro))
                    }
                }
                visto.dettaglio?.let { T(it, (20 * scala).toInt().coerceAtLeast(12), testo.copy(alpha = 0.8f), modifier = Modifier.padding(top = 6.tv), righe = 1) }
            }
        }
    }

    /** I puntini della barra della dashboard: aprono le impostazioni. */
    @Composable
    fun PuntiniDashboard(attivo: Boolean, azione: () -> Unit) = PuntiniIntestazione(attivo, false, azione)

    /** Tessera di un titolo con le sue pillole sotto la locandina. */
    @Composable
    fun TesseraPillola(t: Titolo, fuoco: Boolean, pillole: List<String>, modifier: Modifier) {
        Column(modifier.width(200.tv).testTag(if (fuoco) "cerca-fuoco-titolo" else "cerca-titolo")) {
            Box(Modifier.fillMaxWidth().height(300.tv).anello(fuoco, 10).clip(forma(10)).background(Color.Black)) {
                Immagine(t.locandina, t.nome, R.drawable.noimagefound, uso = UsoImmagine.TESSERA)
            }
            Row(Modifier.padding(top = 6.tv), horizontalArrangement = Arrangement.spacedBy(6.tv)) {
                pillole.forEach { p ->
                    T(p, 14, Color.Black, 700, Modifier.clip(forma(10)).background(Colori.oro).padding(horizontal = 8.tv, vertical = 2.tv), 1)
                }
            }
        }
    }

    fun XxxisAperto(v: androidx.compose.runtime.MutableState<Boolean>): kotlin.Boolean = v.value

    fun XxxsetAperto(v: androidx.compose.runtime.MutableState<Boolean>, nuovo: kotlin.Boolean) { v.value = nuovo }

    /**
     * Apre un risultato della ricerca e lo rimette in testa ai cercati,
     * aggiornandone contatore e ora.
     */
    fun XxxapriRisultato(
        applicazione: top.comunicazione.player.android.Applicazione,
        chiudiTastiera: kotlin.Boolean,
        stato: top.comunicazione.player.core.XxxStato,
        liveStato: top.comunicazione.player.core.LiveStato,
        categorie: kotlin.collections.List<Categoria>,
        filmStato: XxxFilmStato,
        focusOwner: FocusManager,
        tastieraCompose: androidx.compose.ui.platform.SoftwareKeyboardController?,
        attivita: MainActivity,
        ridisegno: MutableIntState,
        voce: top.comunicazione.player.core.XxxRicerca.Voce,
    ) {
        // Memoria: il risultato scelto risale in testa.
        val mem = applicazione.memoria
        val adesso = System.currentTimeMillis()
        val recenti = top.comunicazione.player.core.XxxRicerca.Cercati
            .righe(mem).toMutableList()
        val chiave = voce.chiave
        val gia = recenti.firstOrNull { top.comunicazione.player.core.XxxRicerca.Cercati.voce(it)?.chiave == chiave }
        // A missing or unparsable "n" counts as 0, so the first pick stores 1. The value is
        // read through its text as a double and then truncated, so a stored "3.0" becomes 4.
        val contatore = (Xui.stringa(gia?.get("n"))?.toDoubleOrNull() ?: 0.0).toLong() + 1
        // Every earlier entry with the same key is dropped, so a result appears at most once
        // however many duplicates were saved.
        recenti.removeAll { top.comunicazione.player.core.XxxRicerca.Cercati.voce(it)?.chiave == chiave }
        recenti.add(0, mapOf(
            "tipo" to voce.tipo.name, "id" to voce.id, "nome" to voce.nome,
            "cat" to voce.categoria, "ext" to voce.estensione,
            "n" to contatore, "t" to adesso,
        ))
        // Newest "t" comes first and a higher "n" breaks ties. Only 12 entries are kept. An
        // entry without a readable "t" counts as time 0 and sinks to the bottom, so it is the
        // first to be cut.
        mem.set("xxx_cercati",
            Xui.serializza(recenti.sortedWith(
                compareBy<Map<*, *>> { -(Xui.stringa(it["t"])?.toDoubleOrNull() ?: 0.0) }
                    .thenBy { -(Xui.stringa(it["n"])?.toDoubleOrNull() ?: 0.0) },
            ).take(12)))

        applicazione.azione("xxx", "risultato ${voce.tipo.name.lowercase()} ${voce.id}")
        // The search text is cleared before the keyboard is closed and the result opened.
        PaginaXxxStato.testoRicerca = ""
        if (chiudiTastiera) XxxchiudiTastieraSistema(focusOwner, tastieraCompose, attivita)

        when (voce.tipo) {
            top.comunicazione.player.core.XxxRicerca.Tipo.FILM -> {
                stato.apriScheda(top.comunicazione.player.core.XxxStato.Scheda.FILM)
                val daMs = XxxRicerca.Cercati.daMs(applicazione.memoria, voce.id)
                applicazione.apriPlayer(RichiestaVod(
                    Titolo(voce.id, voce.nome, null, voce.categoria ?: "", voce.estensione, false),
                    daMs = daMs,
                ))
            }
            top.comunicazione.player.core.XxxRicerca.Tipo.CANALE -> {
                stato.apriScheda(top.comunicazione.player.core.XxxStato.Scheda.LIVE)
                val i = liveStato.lista.indexOfFirst { it.streamId == voce.id }
                // If the channel is not in the loaded list, only the tab changes and nothing
                // is selected.
                if (i >= 0) {
                    liveStato.vaiA("xxx_live", i)
                    liveStato.tocca(liveStato.lista[i], false)
                    // The list zone is entered only when it has items, so focus never lands on
                    // an empty list.
                    if (stato.nVoci > 0) stato.zona = top.comunicazione.player.core.XxxStato.Zona.ELENCO
                }
            }
            top.comunicazione.player.core.XxxRicerca.Tipo.CATEGORIA -> {
                stato.apriScheda(top.comunicazione.player.core.XxxStato.Scheda.FILM)
                val i = categorie.indexOfFirst { it.id == voce.id }
                if (i >= 0) {
                    // The index is clamped to the existing pills. With no pills the range
                    // collapses to 0..0, so pill 0 is chosen.
                    stato.pillola = i.coerceIn(0, (stato.nPillole - 1).coerceAtLeast(0))
                    stato.zona = top.comunicazione.player.core.XxxStato.Zona.PILLOLE
                    filmStato.subito = voce.id
                }
            }
        }
        Xxxridisegna(ridisegno)
    }

    /**
     * Apre nel player il titolo alla riga data, riprendendo dal punto salvato.
     */
    fun XxxapriTitolo(
        applicazione: top.comunicazione.player.android.Applicazione,
        lista: top.comunicazione.player.core.Elenco,
        riga: kotlin.Int,
    ) {
        // The row must be a valid index in ids; an out-of-range row throws before anything is
        // logged or opened.
        val id = lista.ids[riga].toString()
        val ms = top.comunicazione.player.core.XxxRicerca.Cercati.daMs(applicazione.memoria, id)
        // A saved position above 0 is logged as a resume; 0 means the title starts from the
        // beginning.
        applicazione.azione("xxx", if (ms > 0) "riprendi $id" else "guarda $id")
        applicazione.apriPlayer(RichiestaVod(
            Titolo(
                id,
                lista.nomi[riga] ?: "",
                null,
                lista.categoria,
                lista.estensioni[lista.ext[riga].toInt() and 0xFF],
                false,
            ),
            daMs = ms,
        ))
    }

    /**
     * Chiude la tastiera senza lanciare: toglie il focus, nasconde la
     * tastiera Compose e poi quella del sistema Android.
     */
    fun XxxchiudiTastieraSistema(
        focusOwner: FocusManager,
        tastieraCompose: SoftwareKeyboardController?,
        attivita: MainActivity,
    ) {
        // The two try blocks are separate so a failure while clearing Compose focus still lets
        // the system keyboard be hidden.
        try {
            focusOwner.clearFocus()
            tastieraCompose?.hide()
        } catch (e: Exception) {
        }
        try {
            // The cast yields null instead of throwing if the service is not an
            // InputMethodManager.
            val manager = attivita.getSystemService("input_method") as? InputMethodManager
            manager?.hideSoftInputFromWindow(attivita.window.decorView.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    fun XxxisAttivo(stato: androidx.compose.runtime.MutableState<kotlin.Boolean>): kotlin.Boolean
        = stato.value

    fun XxxpremiTasto(stato: top.comunicazione.player.core.XxxStato, applica: () -> Unit) {
        val tasto = stato.tastiera.tastoAFuoco
        // The key named "voce" runs the callback and never changes the search text.
        if (tasto == "voce") {
            // Il tasto voce lancia l'azione ricevuta invece di scrivere.
            applica()
            return
        }
        PaginaXxxStato.testoRicerca = stato.tastiera.applica(PaginaXxxStato.testoRicerca)
    }

    /**
     * Incrementa il contatore che forza la ricomposizione.
     */
    fun Xxxridisegna(state: MutableIntState) {
        // Only the change of value matters for redrawing, so wrapping past Int.MAX_VALUE still
        // triggers it.
        state.intValue += 1
    }

    fun XxxvaiVoce(applicazione: top.comunicazione.player.android.Applicazione, voce: top.comunicazione.player.core.HomeStato.Voce) {
        when (voce) {
            top.comunicazione.player.core.HomeStato.Voce.PROFILO -> applicazione.navigazione.vai(Pagina.PROFILI, false)
            top.comunicazione.player.core.HomeStato.Voce.CERCA -> {
                applicazione.home.apri(top.comunicazione.player.core.HomeStato.Scheda.CERCA)
                applicazione.navigazione.vai(Pagina.DASHBOARD, false)
            }
            top.comunicazione.player.core.HomeStato.Voce.HOME -> {
                applicazione.home.apri(top.comunicazione.player.core.HomeStato.Scheda.HOME)
                applicazione.navigazione.vai(Pagina.DASHBOARD, false)
            }
            top.comunicazione.player.core.HomeStato.Voce.DIRETTE -> applicazione.navigazione.vai(Pagina.LIVE, false)
            top.comunicazione.player.core.HomeStato.Voce.FILM -> applicazione.navigazione.vai(Pagina.FILM, false)
            top.comunicazione.player.core.HomeStato.Voce.SERIE -> applicazione.navigazione.vai(Pagina.SERIE, false)
            top.comunicazione.player.core.HomeStato.Voce.PREFERITI -> {
                // The pending row is set before the home tab opens, so it is in place when the
                // dashboard is shown.
                applicazione.home.rigaAttesa = "preferiti"
                applicazione.home.apri(top.comunicazione.player.core.HomeStato.Scheda.HOME)
                applicazione.navigazione.vai(Pagina.DASHBOARD, false)
            }
            top.comunicazione.player.core.HomeStato.Voce.ARCHIVIO -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
            // This entry leads nowhere: the page is already the XXX one.
            top.comunicazione.player.core.HomeStato.Voce.XXX -> {}
            top.comunicazione.player.core.HomeStato.Voce.SCARICATI -> applicazione.navigazione.vai(top.comunicazione.player.android.MenuLaterale.PAGINA_SCARICATI, false)
            top.comunicazione.player.core.HomeStato.Voce.PRIVACY -> {
                applicazione.azione("xxx", "privacy in dashboard")
                val privacy = SceltaPrivacy(applicazione, applicazione.scope, "xxx")
                privacy.suMessaggio = { messaggio -> messaggio?.let { suAvviso(it) } }
                privacy.commuta()
            }
        }
    }

    /**
     * Conferma il nome scritto (senza spazi ai lati, al massimo 24 caratteri)
     * se non è vuoto e cambia quello della bozza.
     */
    fun PaginaProfiloconfermaNome(testo: MutableState<String>, bozza: MutableState<GestioneProfili.Bozza>) {
        // Spaces are trimmed before the 24-character cut. A blank or unchanged name leaves the
        // draft as it is.
        val nome = testo.value.trim().take(24)
        if (nome.isNotBlank() && nome != bozza.value.nome) {
            bozza.value = bozza.value.copy(nome = nome)
        }
    }

    /**
     * Riceve un PIN di quattro cifre: la prima volta lo tiene da confermare,
     * la seconda lo confronta con il primo.
     */
    fun PaginaProfilopinScritto(
        profilo: PinDelProfilo,
        applicazione: Applicazione,
        primoPin: MutableState<String?>,
        errore: MutableState<Boolean>,
        testo: MutableState<String?>,
        ridisegnoCampo: MutableIntState,
        ridisegnoTastiera: MutableIntState,
        bozza: MutableState<GestioneProfili.Bozza>,
        impronta: MutableState<String?>,
        modificato: MutableState<Boolean>,
        sceltaPin: MutableState<Boolean>,
        pin: String,
    ) {
        // Anything other than exactly four digits is ignored and leaves every state untouched.
        if (!Regex("^[0-9]{4}$").matches(pin)) return
        val primo = primoPin.value
        // First entry: the PIN is kept for confirmation and the field is emptied. Bumping both
        // counters redraws the field and the keypad.
        if (primo == null) {
            primoPin.value = pin
            errore.value = false
            testo.value = ""
            ridisegnoCampo.intValue += 1
            ridisegnoTastiera.intValue += 1
            return
        }
        if (primo == pin) {
            testo.value = null
            primoPin.value = null
            val attuale = bozza.value
            val nuovaImpronta = Parentale.impronta(pin)
            // Il PIN della bozza cambia solo se si sta modificando quello scelto.
            val pinAttuale = attuale.pin
            // The edit flag is cleared whatever the outcome, so a later confirmation cannot
            // reuse it.
            val valido = profilo.modifica && pinAttuale != null && pinAttuale == profilo.pinAllaScelta
            profilo.modifica = false
            val nuovo = if (valido) PinDelProfilo.PinNuovo(attuale.copy(pin = nuovaImpronta)) else null
            // Outside a valid edit, the hash goes into impronta and the draft is not changed.
            if (nuovo == null) {
                impronta.value = Parentale.impronta(pin)
                return
            }
            applicazione.azione("profili", "pin modificato ${bozza.value.n}")
            bozza.value = nuovo.bozza
            modificato.value = true
            sceltaPin.value = false
            return
        }
        // On a mismatch the first PIN is forgotten, so the user restarts from the first entry.
        suAvviso("I due PIN non coincidono: riprova")
        errore.value = true
        primoPin.value = null
        testo.value = ""
        ridisegnoCampo.intValue += 1
        ridisegnoTastiera.intValue += 1
    }

    fun PaginaSchedagetMappa(stato: MutableState<out Map<*, *>>): Map<*, *> = stato.value

    fun PaginaSeriegetMappa(stato: MutableState<out Map<*, *>>): Map<*, *> = stato.value

    // Carica i titoli di una categoria; un caricamento superato da uno piu' recente viene scartato.
    internal suspend fun carica(
      generazione: AtomicInteger,
      ordinati: TitoliOrdinati,
      idFisso1: String,
      idFisso2: String,
      idFisso3: String,
      primaVolta: Ref.BooleanRef,
      idEscluso1: String,
      idEscluso2: String,
      applicazione: Applicazione,
      tipo: String,
      idEscluso3: String,
      scope: CoroutineScope,
      caricamenti: MutableIntState,
      categoriaScelta: MutableState<String>,
      pagina: MutableIntState,
      categoriaRichiesta: MutableState<String?>,
      indice: MutableIntState,
      opzione: Boolean,
      statoEsito1: MutableState<List<Titolo>>,
      statoEsito2: MutableState<List<Titolo>>,
      statoEsito3: MutableState<List<Titolo>>,
      statoEsito4: MutableState<(String?) -> Boolean>,
      statoEsito5: MutableState<(String?) -> Boolean>,
      vuotaAllInizio: MutableState<Boolean>,
      categorie: MutableState<List<Categoria>>,
      idCategoria: String
    ) {
      // Balanced in finally, so the counter drops even on exceptions or the stale-result return.
      caricamenti.intValue += 1
      try {
        // This token is compared after the load. Any newer call makes this result stale.
        val mia = generazione.incrementAndGet()
        categoriaScelta.value = idCategoria
        pagina.intValue = 0
        categoriaRichiesta.value = null
        ordinati.fisso = idCategoria == idFisso1 || idCategoria == idFisso2 || idCategoria == idFisso3
        indice.intValue = 0
        // The list is built off the main thread. The state writes above happen before it starts.
        val esito = withContext(Dispatchers.Default) {
          caricaEsito(
            idCategoria, idEscluso1, applicazione, opzione, idEscluso2, idFisso1, idFisso2, idFisso3,
            idEscluso3, tipo, statoEsito1, statoEsito2, statoEsito3, categoriaRichiesta, statoEsito4, statoEsito5
          )
        }
        // Nel frattempo e' partito un altro caricamento: questo non conta piu'.
        if (mia != generazione.get()) return
        ordinati.grezzi = esito
        // Only the first completed load records whether the list started empty.
        if (primaVolta.element) {
          primaVolta.element = false
          vuotaAllInizio.value = ordinati.titoli.isEmpty()
        }
        if (ordinati.titoli.isEmpty() && idCategoria != idEscluso1 && idCategoria != idEscluso2 &&
          idCategoria != idFisso1 && idCategoria != idFisso2 && idCategoria != idFisso3
        ) {
          val categoria = categorie.value.firstOrNull { it.id == idCategoria }
          applicazione.categoriaVuota(tipo, idCategoria, categoria?.nome, categoriaRichiesta.value == idCategoria)
        }
        if (idCategoria != idEscluso1 && idCategoria != idEscluso2 && idCategoria != idEscluso3 &&
          idCategoria != idFisso1 && idCategoria != idFisso2 && idCategoria != idFisso3
        ) {
          // This is not awaited, so carica returns before the category refresh finishes.
          scope.launch {
            caricaTitoli(idCategoria, ordinati, applicazione, tipo, opzione, categoriaScelta, pagina)
          }
        }
      } finally {
        caricamenti.intValue -= 1
      }
    }

    @Composable
    internal fun pv(px: Int): Int = round(px / LocalScala.current).toInt()

    internal suspend fun sulMainCerca(azione: () -> Unit) {
      withContext(Dispatchers.Main) { azione() }
    }

    fun apri(app: Applicazione, tipo: String?, id: String, nome: String?) {
      app.scope.launch { apriGenere(tipo.orEmpty(), app, nome, id) }
    }

    // Posizione da cui riprendere, in millisecondi: 0 se appena iniziato o quasi finito.
    fun daMs(helper: KeyValueStore, id: String): Long {
      val voce = tutte(helper).firstOrNull { elemento ->
        val valore = (elemento as Map<*, *>)["id"]
        val chiave = when (valore) {
          is String -> valore
          is Int, is Long -> valore.toString()
          is Number -> {
            val d = valore.toDouble()
            // Integral numbers compare without ".0", so 42.0 matches id "42". The 1E15 bound keeps the
            // conversion to Long exact.
            if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
          }
          is Boolean -> valore.toString()
          else -> null
        }
        chiave == id
      } as Map<*, *>?
      val ripresa = voce?.let {
        Ripresa(
          id,
          null,
          Xui.stringa(it["t"])?.toDoubleOrNull()?.toLong() ?: 0L,
          Xui.stringa(it["d"])?.toDoubleOrNull()?.toLong() ?: 0L,
          false
        )
      }
      // Resume only past 5 s, and when the duration is known, at least 180 s before the end and before
      // 95%. With 1000 s that allows up to 819 s; with 3600 s up to 3419 s.
      val secondi = ripresa?.let { r ->
        r.resumeTime.takeIf {
          it > 5L && (r.duration <= 0L || it < r.duration - 180L && it < r.duration * 0.95)
        }
      }
      // The stored position is in seconds. An unknown id or a rejected position gives 0.
      return (secondi ?: 0L) * 1000
    }

    fun descrizione(prog: Diretta.Prog?): String? {
      return prog?.descrizione?.takeIf { it.isNotBlank() } ?: prog?.st?.takeIf { it.isNotBlank() }
    }

    fun etichettaGiorno(g: GruppoGiorno): String = when (g.tipo) {
      "oggi" -> "Oggi"
      "ieri" -> "Ieri"
      else -> Orologio.dataItaliana(g.ts.toString())
    }

    /**
     * Scales the width so the shorter side is 720. For example, 1280x720 gives 1280 and 720x1280 gives
     * 720. max(1, ...) avoids dividing by zero.
     */
    fun larghezza(maxWidthDp: Int, maxHeightDp: Int): Float =
      maxWidthDp * 720f / max(1, min(maxWidthDp, maxHeightDp))

    // Il primo indietro evidenzia il cambio profilo invece di uscire.
    @Composable
    fun ricordaEvidenzaCambiaProfilo(attivo: Boolean, app: Applicazione): Boolean {
      var evidenziata by remember { mutableStateOf(false) }
      // Disabled while highlighted, so a second back within the window reaches the next handler.
      BackHandler(enabled = attivo && !evidenziata) {
        evidenziata = true
      }
      // Keyed on the flag, so each new highlight starts its own 3 s timer.
      LaunchedEffect(evidenziata) {
        if (evidenziata) {
          delay(3_000L)
          evidenziata = false
        }
      }
      return attivo && evidenziata
    }

    @Composable
    fun ricordaPrivacyVisibile(
      visibile: Boolean,
      forzata: Boolean,
      onMostra: () -> Unit = {},
      inPrimoPiano: Boolean,
      chiave: Int
    ): Boolean {
      var mostrataDa by remember { mutableStateOf<Long?>(null) }
      var inFinestra by remember { mutableStateOf(false) }
      LaunchedEffect(visibile, inPrimoPiano, chiave) {
        // mostrataDa is never cleared, so onMostra runs at most once while this stays composed.
        if (visibile && !inPrimoPiano && mostrataDa == null) {
          mostrataDa = System.currentTimeMillis()
          inFinestra = true
          onMostra()
        }
      }
      LaunchedEffect(inFinestra) {
        if (inFinestra) {
          delay(5_000L)
          inFinestra = false
        }
      }
      val trascorsi: Long? = if (inFinestra) mostrataDa?.let { System.currentTimeMillis() - it } else null
      return forzata || inPrimoPiano || (trascorsi != null && trascorsi in 0L..4999L)
    }

    fun testo(ordine: Int): String = when(ordine) {
        1 -> {
            "A - Z"
        }
        2 -> {
            "Z - A"
        }
             3 -> {
            "Ultimi inseriti"
        }
        else -> {
            "Predefinito"
      }
    }

    /** Le posizioni salvate sotto "squadre_posizioni"; lista vuota se mancano o non sono leggibili. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun tutte(helper: KeyValueStore): List<Map<String, Any>> = try {
        (Lettore(StringReader(helper.get("squadre_posizioni") ?: "[]")).valore()
            as? List<Any?>)
            ?.mapNotNull { it as? Map<String, Any> }
            .orEmpty()
    } catch (_: Exception) {
        emptyList()
    }

    /**
     * Etichette uniche: a un'etichetta ripetuta si aggiunge un suffisso progressivo "#n";
     * un'etichetta nulla diventa "#".
     */
    @JvmStatic
    fun uniche(size: Int, label: (Int) -> Any?): ArrayList<String> {
        val seen = HashMap<String, Int>()
        val result = ArrayList<String>(size)
        for (i in 0 until size) {
            val base = label(i)?.toString() ?: "#"
            val n = seen[base] ?: 0
            seen[base] = n + 1
            // Only repeats get a suffix. Labels a, a, null, a become "a", "a#1", "#", "a#2".
            result.add(if (n == 0) base else "$base#$n")
        }
        return result
    }

    /**
     * Metadati del primo titolo da continuare: nome, locandina TMDB, avanzamento e tempo
     * mancante ("mancano X"). Nulla se non c'è un titolo o la sua locandina.
     */
    @JvmStatic
    fun vistoVod(app: Applicazione, conTessera: Boolean): VistoTessera? {
        // Only the first title is used; the others are ignored.
        val v: Titolo = app.continuaTessera(conTessera).firstOrNull() ?: return null
        val locandina = UrlImmagine.tmdb(v.locandina) ?: return null
        val ripresa: Ripresa? = app.ripresaDi(v)
        // Progress is null when duration is zero or less, which avoids dividing by zero, and
        // is clamped to 0..1. Remaining time is rounded up to whole units of 60, never below
        // 1: duration 3700 and resumeTime 100 give (3600 + 59) / 60 = 60, shown as "1 h 0
        // min".
        return VistoTessera(v.nome, locandina, ripresa?.let { r ->
            if (r.duration > 0L) (r.resumeTime.toFloat() / r.duration).coerceIn(0f, 1f) else null
        }, ripresa?.let { r ->
            if (r.duration <= 0L) null else "mancano {t}".replace(
                "{t}", maxOf(1L, (r.duration - r.resumeTime + 59) / 60).let { minuti ->
                    if (minuti >= 60L) "${minuti / 60} h ${minuti % 60} min" else "$minuti min"
                }
            )
        })
    }
}

@Composable
fun CerchioCampionato(
    squadra: Squadre.Squadra,
    grandezza: Int,
    lato: Int,
    focused: Boolean,
    dirette: Boolean,
    onClick: () -> Unit,
) {
    // Focus changes the test tag, and zIndexDelFuoco gets 1 for the focused tile and 0 for the
    // others. There is no press indication, so focus is shown only by the gold border.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .width(lato.tv)
            .zIndexDelFuoco(if (focused) 1.0f else 0.0f)
            .testTag(if (focused) "campionati-fuoco" else "campionati-cerchio")
            .semantics { contentDescription = squadra.nome }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() },
            ),
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(lato.tv),
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxSize()
                    .bordoFuoco(focused, 6.tv, Colori.oro, CircleShape)
                    .padding(12.tv), // spessore del bordo e margine interno
            ) {
                // Clip comes before background so the fallback colour fills only the circle. The
                // colour comes from the name, so a team keeps the same colour each time it is
                // drawn.
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .fillMaxSize()
                        .posto("squadra:${squadra.id}")
                        .clip(CircleShape)
                        .background(Color(Generi.coloreRipiego(squadra.nome)))
                        .testTag(
                            if (squadra.cerchio != null) "squadra-logo"
                            else "squadra-ripiego",
                        ),
                ) {
                    // The initial is drawn first and the logo after it, so the letter stays
                    // visible whenever cerchio is null or the image draws nothing. The size is 40%
                    // of grandezza, so 100 gives 40. Locale.ROOT keeps the uppercase result the
                    // same on every device locale.
                    T(
                        squadra.nome.take(1).uppercase(Locale.ROOT),
                        (grandezza * 0.4f).toInt(),
                        Color.White,
                        800,
                    )
                    squadra.cerchio?.let { logo ->
                        Immagine(logo, squadra.nome, 0, true, UsoImmagine.TESSERA)
                    }
                }
            }
            // This is declared after the circle, so the badge sits on top of it, anchored to the
            // top centre of the lato square.
            if (dirette) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .clip(forma(6))
                        .background(Color(0xFFE50914))
                        .padding(
                            horizontal = 10.tv,
                            vertical = 3.tv,
                        )
                        .testTag("campionati-in-diretta"),
                ) {
                    T(
                        "In diretta",
                        16,
                        Color.White,
                        700,
                        maxRighe = 1,
                        maiuscolo = true,
                    )
                }
            }
        }
        // The name sits under the circle on one line, cut with an ellipsis to the lato width.
        T(
            squadra.nome,
            22,
            Color.White,
            700,
            Modifier
                .padding(top = 6.tv)
                .fillMaxWidth(),
            1,
            TextOverflow.Ellipsis,
            TextAlign.Center,
        )
    }
}

@Composable
fun DomandaPinEditor(
    activity: MainActivity,
    editorAttivo: Boolean,
    puoTornareIndietro: Boolean,
    chiudi: () -> Unit,
    suSi: () -> Unit,
    suNo: () -> Unit,
) {
    val touch = LocalTouch.current
    // This state is lost when the dialog leaves the composition, so it opens again with
    // conferma set to false.
    val confermaStato = remember { mutableStateOf(false) }
    var conferma by confermaStato
    // A tap on Sì or No raises its flag, and the answer follows.
    val siOra = remember { mutableStateOf(false) }
    val noOra = remember { mutableStateOf(false) }
    // Keeps the latest suSi and suNo, so a key handler kept from an earlier composition still
    // calls the current callbacks.
    val confermaSiAggiornata by rememberUpdatedState(suSi)
    val confermaNoAggiornata by rememberUpdatedState(suNo)
    LaunchedEffect(siOra.value, noOra.value) {
        if (siOra.value) confermaSiAggiornata() else if (noOra.value) confermaNoAggiornata()
    }
    TastiSopra(activity, touch, { tasto ->
        gestioneTastiEditorPinDomanda(
            tasto,
            editorAttivo,
            conferma,
            { conferma = it },
            confermaSiAggiornata,
            confermaNoAggiornata,
        )
    }, chiudi)
    // The system back gesture is handled only in touch mode, and only while puoTornareIndietro
    // is true.
    if (touch) {
        BackHandler(puoTornareIndietro) { chiudi() }
    }
    PaginaSopra(touch, "editor-pin-domanda", chiudi) {
        with(remember { EditorStileDomandaPinEditor3(touch, editorAttivo, siOra, noOra, confermaStato) }) { invoke(it) }
    }
}

// Sinistra porta sul Sì, destra sul No (solo se il No c'è); OK risponde con la pillola a fuoco.
private fun gestioneTastiEditorPinDomanda(
    tasto: Int,
    editorAttivo: Boolean,
    conferma: Boolean,
    cambiaConferma: (Boolean) -> Unit,
    si: () -> Unit,
    no: () -> Unit,
) {
    when (tasto) {
        KeyEvent.KEYCODE_DPAD_LEFT -> cambiaConferma(false)
        KeyEvent.KEYCODE_DPAD_RIGHT -> cambiaConferma(editorAttivo)
        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> if (conferma) no() else si()
    }
}

@Composable
fun FilaCast(cast: List<Tmdb.Attore>, focus: Int) {
    val stato = ricordaLista(cast, focus)
    LaunchedEffect(focus, stato) {
        // Index 0 is skipped, so the first item (or any non-positive focus) leaves the scroll
        // where it is. The effect runs again whenever focus or the list state changes.
        if (focus > 0) {
            stato.scrollToItem(focus)
        }
    }
    LazyRow(
        Modifier.fillMaxWidth(),
        state = stato,
    ) {
        // Only the card whose index equals focus is drawn as focused.
        itemsIndexed(cast, contentType = { indice, _ -> FilaCastContentType(cast)(indice) }) { indice, _ -> FilaCastItem(cast, focus)(this, indice) }
    }
}

/**
 * Linguetta Live/Film. Il colore codifica due dimensioni:
 *  - scheda in uso → ORO pieno;
 *  - selezionata (col ring a tutta riga sotto) → BIANCO;
 *  - altrimenti → grigio `GRIGIO_60`.
 * Con [scalabile] le misure sono fisse in dp e il testo segue `LocalScalaTesto`;
 * altrimenti le misure passano da `tv`.
 */
@Composable
fun Linguetta(
    scheda: XxxStato.Scheda,
    selezionata: Boolean,
    attiva: Boolean,
    scalabile: Boolean,
    onClick: () -> Unit
) {
    // The lowercased enum name builds the test tags, e.g. LIVE gives "xxx-linguetta-live".
    val nome = scheda.name.lowercase()
    // attiva is tested before selezionata, so a tab that is both in use and selected shows gold
    // text, not white.
    val colore = when {
        attiva -> Colori.oro        // scheda in uso
        selezionata -> Color.White  // scheda selezionata col ring sotto
        else -> GRIGIO_60  // label a riposo
    }
    // With indication null there is no press ripple, so the colour is the only visible state.
    Column(
        Modifier
            .width(IntrinsicSize.Max)  // larga quanto la label, cosi' la riga sotto la segue
            .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = { onClick() }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Etichetta testuale stretta, anchor di test stabile `xxx-linguetta-*`.
        if (scalabile) {
            // Only LIVE shows "LIVE"; every other scheda is labelled "FILM".
            Text(
                text = (if (scheda == XxxStato.Scheda.LIVE) "Live" else "Film").uppercase(),
                modifier = Modifier.testTag("xxx-linguetta-$nome"),
                color = colore,
                fontSize = (LocalScalaTesto.current * 18).sp,
                fontWeight = FontWeight(800),
                fontFamily = Poppins,
                maxLines = 1
            )
        } else {
            // This keeps the same text and test tag as the scalable branch, so tests find the
            // label in both modes.
            T((if (scheda == XxxStato.Scheda.LIVE) "Live" else "Film").uppercase(),
                40, colore, 800, Modifier.testTag("xxx-linguetta-$nome"), 1)
        }
        // Linguetta selezionata: riga larga tutta la linguetta, sotto la label.
        if (selezionata) {
            // The underline fills the Column, whose width is the label's intrinsic width, and it
            // is always gold whatever the text colour.
            Box(
                Modifier
                    .padding(top = if (scalabile) 6.dp else 6.tv)
                    .fillMaxWidth()
                    .height(if (scalabile) 3.dp else 3.tv)
                    .clip(forma(2))
                    .background(Colori.oro)
                    .testTag("xxx-linguetta-riga-$nome")
            )
        }
    }
}

/** Conteggio della categoria formattato con [RigheIntere.migliaia]; nulla se assente o non positivo. */
@Composable
fun NumeroCategoria(conteggio: Int?, grigio: Color) {
    // Null, zero and negative counts draw nothing at all.
    if (conteggio == null || conteggio <= 0) return
    val touch = LocalTouch.current
    val n = RigheIntere.migliaia(conteggio)
    // As a polite live region, a changed count is announced by accessibility services without
    // interrupting what they are saying.
    T(
        n, if (touch) 20 else 24, grigio, 600,
        Modifier
            .padding(start = 10.tv)
            .semantics { liveRegion = LiveRegionMode.Polite },
        1
    )
}

fun paginaProfiloTipoNonAndato(
    revisioneTipo: MutableState<Boolean?>,
    revisionePin: MutableState<Bozza>,
    revisioneAmbito: MutableState<Boolean>,
    revisioneAutori: MutableState<Boolean>,
    bozza: MutableState<Bozza>,
    bozzaIniziale: Bozza,
) {
    revisioneTipo.value = null
    // Only existing profiles (n not null) are reverted, and only when tipo changed. A new
    // draft keeps what the user set.
    if (bozzaIniziale.n != null && bozzaIniziale.tipo != revisionePin.value.tipo) {
        revisioneAmbito.value = false
        revisioneAutori.value = false
        bozza.value = bozza.value.copy(
            tipo = revisionePin.value.tipo,
            pin = revisionePin.value.pin,
            pinAmbito = revisionePin.value.pinAmbito,
        )
    }
}

fun paginaProfiloCronologia(
    applicazione: Applicazione,
    profilo: Applicazione.ModificaProfilo,
    senzaCronologia: MutableState<Boolean>,
    bozza: MutableState<Bozza>,
    valore: Boolean,
) {
    senzaCronologia.value = !valore
    applicazione.azione("profili", "salva la cronologia ${bozza.value.n}: $valore")
    // The stored field is true or null, never false. It is null when history is kept. n
    // must be set, so this is for saved profiles only.
    bozza.value.n!!.let { numero -> applicazione.impostaCampoProfilo(profilo.lista, numero, "noCronologia", if (senzaCronologia.value) true else null) }
}

fun paginaProfiloStile(
    applicazione: Applicazione,
    profilo: Applicazione.ModificaProfilo,
    stileModerno: MutableState<Boolean>,
    bozza: MutableState<Bozza>,
    valore: Boolean,
) {
    stileModerno.value = valore
    applicazione.azione("profili", "stile moderno ${bozza.value.n}: $valore")
    bozza.value.n!!.let { numero -> applicazione.impostaCampoProfilo(profilo.lista, numero, "stileModerno", valore) }
}

fun paginaProfiloAutoplay(
    applicazione: Applicazione,
    profilo: Applicazione.ModificaProfilo,
    autoplaySpenta: MutableState<Boolean>,
    bozza: MutableState<Bozza>,
    valore: Boolean,
) {
    autoplaySpenta.value = valore
    applicazione.azione("profili", "riproduzione automatica ${bozza.value.n}: $valore")
    // The stored field is true when autoplay is turned off and removed (null) when it is
    // on.
    bozza.value.n!!.let { numero -> applicazione.impostaCampoProfilo(profilo.lista, numero, "autoplaySpenta", if (valore) null else true) }
}

// Row of category pills; it follows the focus only in the full-size layout.
@Composable
fun PilloleCategorie(
    stato: ArchivioModernoStato,
    compatto: Boolean,
    marginePagina: Dp,
) {
    // The last argument is 0 in compact mode and 3 otherwise.
    val listState = ricordaLista(stato.categorie, 0, if (compatto) 0 else 3)
    val zonaAttiva = stato.zona == ArchivioModernoStato.Zona.CATEGORIE
    // Focus tracking is skipped in the compact layout. It is also switched off when the
    // list is empty, so there is no index to follow.
    if (!compatto) SeguiIlFuoco(
        listState,
        true,
        stato.categorie.isNotEmpty(),
        { stato.indiceCategoria },
        null,
        { stato.zona = ArchivioModernoStato.Zona.CATEGORIE },
    )
    val categorie = stato.categorie
    val chiavi = chiaviDi(categorie) { voce -> voce.nome }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = (if (compatto) 14 else 20).tv)
            .testTag("archivio-pillole"),
        state = listState,
        contentPadding = PaddingValues(start = marginePagina),
        horizontalArrangement = Arrangement.spacedBy(12.tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each item's key is looked up by position, so chiavi must match categorie in size
        // and order. It is rebuilt on every recomposition from the current list.
        itemsIndexed(categorie, { indice, _ -> chiavi[indice] }) { indice, voce ->
            CapsulaLinea(
                etichetta = voce.nome,
                evidenziato = indice == stato.indiceCategoria,
                fuoco = !compatto && zonaAttiva && indice == stato.indiceCategoria,
                suClic = ArchivioColonnaEventiAzione(stato, indice, 1),
            )
        }
    }
}

@Composable
fun PulsanteCuore(
    attivo: Boolean,
    focused: Boolean,
    modifier: Modifier,
    larger: Boolean,
) {
    // The increment grows padding and glyph together. Larger gives padding 26 by 13 and a
    // 34 glyph. Otherwise it gives 20 by 10 and 28.
    val incremento = if (larger) 6 else 0
    // The ring comes before the clip so the clip does not cut it off. The background can
    // be rectangular because the clip already rounds it.
    val modello = modifier
        .anelloFuori(Tema.osd.pulsanteFuoco, 10, focused)
        .clip(forma(10))
        .background(Color(0x99000000), RectangleShape)
        .border(2.46f.tv, Color(0x40FFFFFF), forma(10))
        .semantics { selected = attivo }
        .padding(horizontal = (incremento + 20).tv, vertical = (incremento / 2 + 10).tv)
    Box(modello, contentAlignment = Alignment.Center) {
        Icona(
            glifo = "\uf004",
            size = incremento + 28,
            color = if (attivo) Color(0xFFE0245E) else Color.White,
            solida = !attivo,
        )
    }
}

/** Tasto della stagione (o della versione) della scheda: il testo e, con [conFreccia], la freccia della tendina. */
@Composable
fun PulsanteStagione(testo: String, conFreccia: Boolean, focused: Boolean, modifier: Modifier, larger: Boolean) {
    val incremento = if (larger) 6 else 0
    Row(
        modifier
            .anelloFuori(Tema.osd.pulsanteFuoco, 10, focused)
            .clip(forma(10))
            .background(Color(0x99000000), RectangleShape)
            .border(2.46f.tv, Color(0x40FFFFFF), forma(10))
            .padding(horizontal = (incremento + 20).tv, vertical = (incremento / 2 + 10).tv),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        T(testo, incremento + 28, Color.White, 600, maxLines = 1)
        if (conFreccia) Icona("\uf078", incremento + 20, Color.White, Modifier.padding(start = 12.tv))
    }
}

@Composable
fun RigaEpisodio(
    e: Episodio,
    locandina: String,
    regia: Boolean,
    corrente: Boolean,
    modifier: Modifier
) {
    val bring = ricordaRequester()
    // The card scrolls into view each time it gains the regia state.
    LaunchedEffect(regia) {
        if (regia) bring.bringIntoView()
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(120.tv)
            .bringIntoViewRequester(bring)
            .anelloFuori(Tema.osd.pulsanteFuoco, 10, regia)
            .clip(forma(10))
            .background(Color(0x6E000000))
            .border(3f.tv, Color(0x40FFFFFF), forma(10))
            .padding(8.tv),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(16f / 9f)
                .clip(forma(6))
                .background(Color(0xFF283C46))
        ) {
            // The series poster is used when the episode has no image of its own.
            Immagine(
                e.immagine ?: locandina,
                e.titolo,
                R.drawable.noimagefound
            )
            Icona(
                "\uf04b",
                24,
                Color.White,
                Modifier.align(Alignment.Center)
            )
        }
        Column(modifier = Modifier.weight(1f).padding(start = 20.tv)) {
            T(
                "S${e.stagione}:E${e.numero}  ${e.titolo}",
                28,
                peso = 600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A missing or non-numeric rating counts as 0. For example, "7.8" floors to 7 and is
            // capped at 5 stars.
            val voto = e.voto?.toDoubleOrNull() ?: 0.0
            // Number of filled stars, from 0 to 5
            val piene = minOf(floor(voto).toInt(), 5).coerceAtLeast(0)
            Row(
                modifier = Modifier.padding(top = 8.tv),
                verticalAlignment = Alignment.CenterVertically
            ) {
                for (i in 0 until 5) {
                    Icona(
                        "\uf005",
                        20,
                        if (i < piene) Colori.oro else Color(0xFF777777),
                        Modifier.padding(end = 4.tv)
                    )
                }
                // A null, zero or negative duration shows no label.
                e.durataSec?.takeIf { it > 0 }?.let {
                    T(
                        "{n} min".replace("{n}", (it / 60).toString()),
                        22,
                        Colori.grigio,
                        modifier = Modifier.padding(start = 20.tv)
                    )
                }
                if (corrente) Box(
                    modifier = Modifier
                        .padding(start = 16.tv)
                        .size(12.tv)
                        .clip(CircleShape)
                        .background(Colori.oro)
                )
            }
        }
    }
}

@Composable
fun RigaScaricato(s: top.comunicazione.player.core.Scaricato, kidsMode: Boolean, fuoco: ScaricatiStato.Azione?, onApri: () -> Unit, onRiprova: () -> Unit, onCestino: () -> Unit) {
    val altezza = if (kidsMode) 140 else 150
    val focusato = fuoco == ScaricatiStato.Azione.RIGA
    // The tag becomes "scaricato-fuoco" whenever any action in the row has focus, but the white
    // border and lighter background only appear for RIGA. Clip comes before background and border
    // so both follow the rounded shape. Indication is null, so focus is shown only by these
    // colours.
    Row(
        Modifier.fillMaxWidth().height(altezza.tv).testTag(if (fuoco != null) "scaricato-fuoco" else "scaricato").semantics { contentDescription = s.nome }.clip(forma(12)).background(if (focusato) Color(0x33FFFFFF) else Color(0xFF1F1F1F)).let { if (focusato) it.border(3.tv, Color.White, forma(12)) else it }.clickable(onClick = onApri, interactionSource = remember { MutableInteractionSource() }, indication = null).padding(10.tv),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
    ) {
        // Copertina: 16:9 per gli episodi, 2:3 per il resto.
        val wP = ((altezza - 20) * (if (s.episodio != null) 16f / 9f else 2f / 3f)).toInt()
        // Cover width comes from the row height minus the 10 + 10 padding. At height 150 an
        // episode gets 130 × 16/9 = 231 and anything else gets 130 × 2/3 = 86. In kids mode (140)
        // these are 213 and 80.
        Box(
            Modifier.fillMaxHeight().width(wP.tv).clip(forma(8)).background(Color(0xFF2B2B2B)),
            contentAlignment = Alignment.TopStart,
        ) {
            Immagine(s.locandina, s.nome)
        }
        Column(Modifier.weight(1f).padding(horizontal = 18.tv), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            T(Vod.titoloAVideo(s), size = if (kidsMode) 20 else 26, weight = 700, modifier = Modifier.testTag("scaricato-titolo"), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The episode name is shown only for episodes, even if nomeEpisodio is set.
            if (s.episodio != null) s.nomeEpisodio?.let { T(it, size = if (kidsMode) 15 else 18, color = Color(0xFFB3B3B3), maxLines = 1, overflow = TextOverflow.Ellipsis) }
            // A size of zero or less yields null, and every branch then leaves the size out.
            val info = s.dimensione.takeIf { it > 0 }?.let { Rw.testoSpazio(it) }
            when (s.stato) {
                "in_corso" -> {
                    val pct = s.percentuale
                    Row(Modifier.padding(top = 10.tv), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Box(Modifier.weight(1f).height(6.tv).clip(forma(3)).background(Color(0x55FFFFFF)).testTag("scaricato-barra"), contentAlignment = Alignment.TopStart) {
                            // The fill is pct / 100 of the track, so 45 fills 0.45 of it. A null
                            // percentage leaves the track empty.
                            Box(Modifier.fillMaxWidth((pct ?: 0) / 100f).fillMaxHeight().background(Color(0xFFE50914)))
                        }
                        // With no percentage, the label falls back to Vod.testoAvanzamento instead
                        // of "N%".
                        T(pct?.let { "$it%" } ?: Vod.testoAvanzamento(s), size = if (kidsMode) 15 else 18, color = Color.White, weight = 600, modifier = Modifier.padding(start = 12.tv).testTag("scaricato-percentuale"))
                    }
                    info?.let { T(it, size = if (kidsMode) 14 else 17, color = Color(0xFF8C8C8C), modifier = Modifier.padding(top = 4.tv).testTag("scaricato-dimensione")) }
                    Vod.testoStato(s)?.let { T(it, size = if (kidsMode) 14 else 17, color = Color(0xFFE5A50A), modifier = Modifier.padding(top = 4.tv).testTag("scaricato-motivo"), maxLines = 2, overflow = TextOverflow.Ellipsis) }
                }
                "interrotto", "in_attesa", "in_attesa_connessione", "in_pausa" -> {
                    val interrotto = s.stato == "interrotto"
                    // Null parts are dropped before joining. If both are null, the line is an
                    // empty string.
                    val riga = listOfNotNull(Vod.testoStato(s), info).joinToString(" · ")
                    T(riga, size = if (kidsMode) 15 else 18, color = if (interrotto) Color(0xFFE50914) else Color(0xFFB3B3B3), weight = if (interrotto) 600 else 400, modifier = Modifier.padding(top = 8.tv).testTag("scaricato-stato"), maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Marcatore invisibile con stato e motivo, per i test.
                    Box(Modifier.size(0.tv).testTag("scaricato-stato-${s.stato}${s.motivo?.let { "-$it" } ?: ""}"))
                }
                else -> T(info ?: "", size = if (kidsMode) 15 else 18, color = Color(0xFFB3B3B3), modifier = Modifier.padding(top = 8.tv).testTag("scaricato-dimensione"))
            }
        }
        // Azioni per stato: RIPROVA negli arresti, CESTINO sempre.
        if (s.stato == "interrotto" || s.stato == "in_pausa") {
            // Retry appears only for "interrotto" and "in_pausa", not for the waiting states.
            val ok = fuoco == ScaricatiStato.Azione.RIPROVA
            Row(Modifier.height((if (kidsMode) 44 else 52).tvAlto).clip(forma(26)).background(if (ok) Color.White else Color(0xFF2B2B2B)).testTag(if (ok) "scaricato-riprova-fuoco" else "scaricato-riprova").clickable(onClick = onRiprova, interactionSource = remember { MutableInteractionSource() }, indication = null).padding(horizontal = 18.tv), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icona("\uf01e", size = if (kidsMode) 16 else 20, color = if (ok) Color.Black else Color.White)
                T("Riprova", size = if (kidsMode) 16 else 20, color = if (ok) Color.Black else Color.White, weight = 700, modifier = Modifier.padding(start = 10.tv))
            }
        }
        // The bin button is shown in every state.
        val cestinoSa = fuoco == ScaricatiStato.Azione.CESTINO
        Box(Modifier.padding(start = 12.tv).size((if (kidsMode) 44 else 56).tvAlto).clip(CircleShape).background(if (cestinoSa) Color.White else Color(0xFF2B2B2B)).testTag(if (cestinoSa) "scaricato-cestino-fuoco" else "scaricato-cestino").clickable(onClick = onCestino, interactionSource = remember { MutableInteractionSource() }, indication = null), contentAlignment = Alignment.Center) {
            Icona("\uf1f8", size = if (kidsMode) 18 else 22, color = if (cestinoSa) Color.Black else Color.White)
        }
    }
}

@Composable
fun BoxScope.SottoLaPrivacy(contenuto: @Composable ColumnScope.() -> Unit) {
    Column(
        horizontalAlignment = Alignment.End,
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(top = 30.tv, end = 40.tv)
    ) {
        // Riga invisibile (alpha 0) e senza semantica per l'accessibilità
        Row(
            modifier = Modifier
                .alpha(0f)
                .clearAndSetSemantics {}
                .padding(vertical = Tema.osd.pulsantePadding[0].tv),
            verticalAlignment = Alignment.CenterVertically
        ) {
            T(
                "Privacy OFF",
                26,
                fontWeight = 600,
                modifier = Modifier.padding(end = 12.tv)
            )
            Icona("\uf070", 26)
        }
        Spacer(Modifier.height(20.tv))
        contenuto()
    }
}

fun misuraTrailer(applicazione: Applicazione, view: WebView, quando: String, extra: Map<String, Any?>) {
  val misure = LinkedHashMap<String, Any?>()
  misure["quando"] = quando
  misure["hw"] = view.isHardwareAccelerated
  misure["layer"] = view.layerType
  misure["px"] = "${view.width}x${view.height}"
  misure["attaccata"] = view.isAttachedToWindow
  // Stays "" below API 26 or if the lookup throws. It becomes null when no package is reported.
  var webview: String? = ""
  try {
    if (Build.VERSION.SDK_INT >= 26) {
      val pacchetto: PackageInfo? = WebView.getCurrentWebViewPackage()
      webview = if (pacchetto != null) pacchetto.packageName + " " + pacchetto.versionName else null
    }
  } catch (e: Exception) {
  }
  misure["webview"] = webview
  // Entries in extra replace the measured ones with the same key.
  misure.putAll(extra)
  Log.i("amytv", "trailer: " + misure.entries.joinToString(" ") { "${it.key}=${it.value}" })
  applicazione.sonda.invia("trailerMisure", misure, false)
}

@Composable
fun Modifier.sopraLaTastiera(): Modifier {
  val density = LocalDensity.current
  val bottomPx = WindowInsets.ime.getBottom(density)

  val tastieraVecchia = tastieraVecchia()
  val tastieraVecchiaPx = with(density) { tastieraVecchia.roundToPx() }

  // Se il sistema non riporta l'altezza della tastiera, si usa quella stimata.
  return this.imePadding()
    .padding(
      bottom = with(density) { (if (bottomPx > 0) 0 else tastieraVecchiaPx).toDp() },
    )
}
