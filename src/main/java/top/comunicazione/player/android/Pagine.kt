/*
 * Builds the Compose screens for the first-launch install permission, the account, the blocked
 * device and the sign-in code page, plus the shared menu tile and panel helpers. The permission
 * choices store a value in app.permesso.memoria and then either open the system settings or
 * continue startup through avvioDopoModalita. The code page keeps its field values, status message
 * and current device code in remembered state. Its effects keep the code current and, keyed on it,
 * start and close the activation and QR. Sizes scale through LocalScala: PannelloMenu and the
 * compact code page multiply the inherited scale, and TitoloTessera shrinks a title until it fits
 * on one line.
 */
package top.comunicazione.player.android

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.ViewTreeObserver
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lelegiptv.leleg_iptv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import top.comunicazione.player.Tema
import top.comunicazione.player.core.CodiceStato
import top.comunicazione.player.core.DeviceLinkPoller
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.TastieraStato

/**
 * Parallel to MODALITA_DELLE_VOCI by index, so both lists must keep the same order and length.
 */
val VOCI_MODALITA = listOf("Automatica (consigliata)", "Televisore con telecomando", "Telefono o tablet (touch)")

/**
 * Index 0 maps to null, which means no stored mode and the automatic choice; indexes 1 and 2 map
 * to TV and TOUCH.
 */
val MODALITA_DELLE_VOCI = listOf(null, Modalita.TV, Modalita.TOUCH)

/**
 * The TV and TOUCH labels match entries 1 and 2 of VOCI_MODALITA. The automatic label also names
 * the mode that automaticaDi resolves from the current signals: a TV result gives "Automatica
 * (televisore)", and any other result gives "Automatica (touch)".
 */
fun valoreModalita(app: Applicazione): String = when (app.modalita.leggi("modalita")) {
    Modalita.TV -> "Televisore con telecomando"
    Modalita.TOUCH -> "Telefono o tablet (touch)"
    null -> "Automatica ({m})".replace(
        "{m}",
        if (app.modalita.automaticaDi(app.segnaliModalita()) == Modalita.TV) "televisore" else "touch"
    )
}

/** Consenti: si apre l'impostazione di sistema per installare app; al ritorno l'avvio prosegue. */
fun consenti(app: Applicazione, activity: MainActivity) {
    app.azione("permesso", "consenti")
    app.sonda.invia(
        "aggiornamento",
        linkedMapOf("passo" to "permesso primo avvio", "scelta" to "consenti"),
        false
    )
    val permesso = app.permesso
    // The choice is stored before leaving for the settings, so it is kept even if the settings
    // screen cannot be opened.
    permesso.memoria.set("permesso_installazione", "consenti")
    // Set before startActivity, so the return from the settings can be recognised as the moment
    // for startup to continue.
    permesso.inAttesaDiRitorno = true
    try {
        activity.startActivity(
            Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${app.packageName}")
            )
        )
    } catch (e: Exception) {
        // If the settings activity cannot be started, the wait flag is cleared and startup
        // continues at once, so the user is not left on this page.
        app.permesso.inAttesaDiRitorno = false
        app.avvioDopoModalita()
    }
}

/** Più tardi: la scelta si ricorda e l'avvio prosegue. */
fun piuTardi(app: Applicazione) {
    app.azione("permesso", "piu' tardi")
    app.sonda.invia(
        "aggiornamento",
        linkedMapOf("passo" to "permesso primo avvio", "scelta" to "piu' tardi"),
        false
    )
    // Stores "rimandato", unlike the "consenti" stored by consenti, so the two choices stay
    // distinguishable later.
    app.permesso.memoria.set("permesso_installazione", "rimandato")
    app.avvioDopoModalita()
}

@Composable
fun PaginaPermesso(app: Applicazione, activity: MainActivity) {
    // The requester is handed to FuocoIniziale before the branch, and both layouts attach it to
    // the Consenti tile.
    val primo = remember { FocusRequester() }
    FuocoIniziale(primo)
    // On touch devices the phone layout is shown, and the early return skips the TV layout below.
    if (LocalTouch.current) {
        PermessoTelefono(primo, { consenti(app, activity) }, { piuTardi(app) })
        return
    }
    Box(Modifier.fillMaxSize()) {
        Sfondo(R.drawable.bg_gradient)
        Column(
            Modifier.fillMaxSize().padding(horizontal = 40.tv),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painterResource(R.drawable.logo), "Logo",
                Modifier.height(109.tv)
            )
            T(
                "Aggiornamenti dall'app", 44, peso = 500,
                modifier = Modifier.padding(vertical = 30.tv)
            )
            PannelloMenu {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(16.tv)
                ) {
                    TesseraMenu(Modifier.fillMaxWidth().focusRequester(primo), "Consenti") { consenti(app, activity) }
                    TesseraMenu(Modifier.fillMaxWidth(), "Più tardi") { piuTardi(app) }
                }
            }
            T(
                "Se rimandi, te lo chiederemo al primo aggiornamento.", 22, Colori.grigio,
                modifier = Modifier.padding(top = 30.tv)
            )
        }
    }
}

@Composable
fun PermessoTelefono(primo: FocusRequester, onConsenti: () -> Unit, onDopo: () -> Unit) {
    val conf = LocalConfiguration.current
    // Portrait only when height exceeds width, so a square screen counts as landscape and gets the
    // larger title: 32 versus 40.
    val verticale = conf.screenHeightDp > conf.screenWidthDp
    Box(Modifier.fillMaxSize()) {
        Sfondo(R.drawable.bg_gradient)
        BoxWithConstraints(
            Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)
                .testTag("permesso-telefono")
        ) {
            Column(
                Modifier.fillMaxSize().padding(24.tv),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                T("Aggiornamenti dall'app", if (verticale) 32 else 40, peso = 500)
                Spacer(Modifier.height(24.tv))
                TesseraMenu(Modifier.fillMaxWidth().focusRequester(primo), "Consenti", suOk = onConsenti)
                Spacer(Modifier.height(16.tv))
                TesseraMenu(Modifier.fillMaxWidth(), "Più tardi", suOk = onDopo)
            }
        }
    }
}

/** Altezza della tastiera di sistema prima di Android 11 (API 30); da lì in poi restituisce 0. */
@Composable
fun tastieraVecchia(): Dp {
    // The SDK level is fixed while the app runs, so this early return does not change which
    // remember and effect calls run between recompositions.
    if (Build.VERSION.SDK_INT >= 30) return 0.dp
    val vista = LocalView.current
    val dens = LocalDensity.current
    val altezza = remember { mutableStateOf(0) }
    // Keyed on the view, so the listener is registered once per view rather than on every
    // recomposition.
    LaunchedEffect(vista) {
        val ascolto = ViewTreeObserver.OnGlobalLayoutListener {
            val area = Rect()
            vista.getWindowVisibleDisplayFrame(area)
            // Keyboard height is the root height minus the bottom of the visible frame. For
            // example, 1920 px minus 1200 px gives 720 px. A negative result is clamped to 0.
            altezza.value = (vista.rootView.height - area.bottom).coerceAtLeast(0)
        }
        vista.viewTreeObserver.addOnGlobalLayoutListener(ascolto)
        try {
            // Keeps the effect suspended until it leaves composition, so the listener stays
            // registered only for as long as the composable is shown.
            awaitCancellation()
        } finally {
            // Removing the listener in finally means it is detached even when the effect is
            // cancelled.
            vista.viewTreeObserver.removeOnGlobalLayoutListener(ascolto)
        }
    }
    // Converts pixels to dp with the current density: 720 px at density 3 gives 240 dp.
    return with(dens) { altezza.value.toDp() }
}

@Composable
fun PaginaAccount(app: Applicazione) {
    // Letto perché la pagina si ricomponga quando cambiano i dati dell'account
    app.datiAccount
    val info = app.archivio.userInfo()
    val primo = remember { FocusRequester() }
    // Stays null until caricaPosti fills it. PaginaAccountBlocco receives the state itself, so it
    // recomposes once a value arrives.
    val posti = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Keyed on Unit, the devices are asked once (lista/posti) with the info read in the first
    // composition, then the account is reread.
    LaunchedEffect(Unit) {
        caricaPosti(info, app, posti)
    }
    // When nothing is selected, an empty map is passed to Profili.elenco instead of null.
    val profili = Profili.elenco(app.archivio.selezionata()?.extra ?: emptyMap()).size
    PaginaGestione(app, "Account") {
        PaginaAccountBlocco(info, profili, app, posti)
    }
}

@Composable
fun PaginaBloccato(app: Applicazione) {
    Box(Modifier.fillMaxSize()) {
        Sfondo(R.drawable.cinema)
        Column(
            Modifier.fillMaxSize().padding(40.tv),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Titolo("Dispositivo bloccato")
            Spacer(Modifier.height(24.tv))
            T(
                "Questo televisore \u00e8 stato bloccato da chi fornisce il servizio. Per riattivarlo, contattalo indicando il codice qui sotto.",
                22, allinea = TextAlign.Center
            )
            Spacer(Modifier.height(24.tv))
            // A null device code becomes an empty string, so the label is still shown but without
            // a code.
            T("Codice del televisore: " + (app.identita.did() ?: ""), 34, Colori.oro)
        }
    }
}

// Chiude la sessione di scrittura: nasconde la tastiera e toglie il fuoco dai campi
fun chiudiScrittura(gestore: SoftwareKeyboardController?, focus: FocusManager?) {
    // Each call has its own try, so a failure while hiding the keyboard does not skip clearing
    // focus. Both parameters may be null, in which case that step does nothing.
    try {
        gestore?.hide()
    } catch (e: Exception) {
    }
    try {
        focus?.clearFocus()
    } catch (e: Exception) {
    }
}

fun accedi(app: Applicazione, scope: CoroutineScope, nome: MutableState<String>, password: MutableState<String>, inCorso: MutableState<Boolean>) {
    // Re-entry guard: a second tap while a sign-in is running is ignored.
    if (inCorso.value) return
    app.azione("codice", "tap accedi")
    // The network check comes before inCorso is set, so an offline tap shows the notice without
    // locking the button.
    if (!app.reteDisponibile()) {
        suAvviso("Nessuna connessione a internet")
        return
    }
    inCorso.value = true
    suAvviso("Connessione in corso…")
    // The finally resets inCorso even if accediSospeso throws or the page's scope is cancelled, so
    // the button never stays blocked.
    scope.launch {
        try {
            accediSospeso(app, nome, password, inCorso)
        } finally {
            inCorso.value = false
        }
    }
}

fun privacyCommuta(privacy: MutableState<Boolean>, app: Applicazione) {
    // The new value is derived from the app's stored choice, not from the local state, so the
    // toggle re-syncs if the two ever disagree.
    val nuova = !app.privacy.scelta
    app.impostaPrivacy(nuova, true, null)
    privacy.value = nuova
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PaginaCodice(app: Applicazione) {
    val nome = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val messaggio = remember { mutableStateOf("In attesa…") }
    val attivo = remember { mutableStateOf(false) }
    // Starts from the current device code, or from an empty string when none exists yet.
    val codice = remember { mutableStateOf(app.identita.did() ?: "") }
    val campoNome = remember { FocusRequester() }
    val campoPassword = remember { FocusRequester() }
    val primo = remember { FocusRequester() }
    val gestore = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    val tattile = LocalTouch.current
    val activity = LocalContext.current as? MainActivity
    val qr = remember { mutableStateOf<DeviceLinkPoller?>(null) }
    val stato = remember { CodiceStato { } }
    // The list is rebuilt on each recomposition, but its elements are the remembered requesters,
    // so campi[0] and campi[1] stay stable.
    val campi = listOf(campoNome, campoPassword)
    val scope = rememberCoroutineScope()

    // Both branches reread the code once. On touch devices this happens through FuocoIniziale with
    // the name field. A null result keeps the value already held instead of clearing it.
    if (tattile) {
        FuocoIniziale(campoNome) { codice.value = app.identita.did() ?: codice.value }
    } else {
        LaunchedEffect(Unit) { codice.value = app.identita.did() ?: codice.value }
    }
    // Before the first registration the code is awaited, so the activation and the QR start as
    // soon as it exists.
    LaunchedEffect(app) { aggiornaDid(app, codice) }
    // isImeVisible is an experimental layout API, which is why this composable opts in to
    // ExperimentalLayoutApi.
    val imeVisibile = WindowInsets.isImeVisible
    val tastieraUsata = remember { mutableStateOf(false) }
    // Quando la tastiera si chiude, il fuoco lascia i campi
    LaunchedEffect(imeVisibile) {
        if (imeVisibile) {
            tastieraUsata.value = true
        } else if (tastieraUsata.value && !tattile) {
            tastieraUsata.value = false
            chiudiScrittura(gestore, focus)
        }
    }
    // A change of code closes the previous activation and QR and starts new ones. Leaving the
    // page closes them.
    DisposableEffect(codice.value, effect = PagineLambda3(app, scope, false, codice, attivo, messaggio, qr))
    val inCorso = remember { mutableStateOf(false) }
    val privacy = remember { mutableStateOf(app.privacy.scelta) }

    // On leaving the page the keyboard is hidden and focus is cleared, so no writing session
    // outlives the screen.
    DisposableEffect(Unit) {
        onDispose { chiudiScrittura(gestore, focus) }
    }

    // Disposizione compatta: colonne una sopra l'altra, scala ridotta e scrittura con la tastiera di sistema
    val compatta = true
    val colonnaAccesso: @Composable () -> Unit = {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.tv)) {
            BasicTextField(
                nome.value, { nome.value = it },
                Modifier.fillMaxWidth().focusRequester(campi[0]),
                textStyle = TextStyle(color = Color.White),
                singleLine = true
            )
            // Same single-line field as the name, with PasswordVisualTransformation masking the
            // characters shown.
            BasicTextField(
                password.value, { password.value = it },
                Modifier.fillMaxWidth().focusRequester(campi[1]),
                textStyle = TextStyle(color = Color.White),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation()
            )
            TesseraMenu(Modifier.fillMaxWidth().focusRequester(primo), "Accedi") {
                // The keyboard is hidden and focus is cleared before sign-in starts, so the
                // connection notices are not covered by the keyboard.
                chiudiScrittura(gestore, focus)
                accedi(app, scope, nome, password, inCorso)
            }
            RigaPrivacyTelefono(privacy.value) { privacyCommuta(privacy, app) }
        }
    }
    // The QR panel (the QR, the code under it, the address) and the status line.
    val colonnaQr: @Composable () -> Unit = { PaginaCodiceColonnaQr(qr, messaggio, attivo)(Modifier, 300.tv) }
    // Same QR column as colonnaQr, built at 200 instead of 300 for the stacked layout.
    val colonnaQrTelefono: @Composable () -> Unit = { PaginaCodiceColonnaQr(qr, messaggio, attivo)(Modifier, 200.tv) }
    Box(Modifier.fillMaxSize()) {
        Sfondo(R.drawable.cinema)
        val densita = LocalDensity.current
        // The bottom IME inset in dp, which is 0 when no keyboard inset is reported.
        val imeBasso = with(densita) { WindowInsets.ime.getBottom(densita).toDp() }
        // The keyboard height measured for older Android versions becomes bottom padding. It
        // applies only when the system reports no IME inset, because the next line sets it back to
        // 0 otherwise.
        var sopra = if (compatta) tastieraVecchia() else 0.dp
        if (imeBasso > 0.dp) sopra = 0.dp
        // Top padding of 48 dp, or 55.2 dp (48 × 1.15) when stileModerno is on. The arrow below is
        // shown only when this value is above zero.
        val soglia = if (compatta) 48.dp * (if (app.stileModerno.acceso) 1.15f else 1f) else 0.dp
        // The compact layout multiplies the inherited scale by 0.62, so an inherited scale of 1
        // becomes 0.62 for everything inside.
        CompositionLocalProvider(LocalScala provides LocalScala.current * (if (compatta) 0.62f else 1f)) {
            if (compatta) {
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                        .padding(top = soglia, bottom = sopra).padding(horizontal = 24.tv),
                    verticalArrangement = Arrangement.spacedBy(24.tv),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    colonnaQrTelefono()
                    colonnaAccesso()
                }
            } else {
                Row(
                    Modifier.fillMaxSize().padding(40.tv),
                    horizontalArrangement = Arrangement.spacedBy(40.tv),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(Modifier.weight(1f)) { colonnaAccesso() }
                    Box(Modifier.weight(1f)) { colonnaQr() }
                }
            }
        }
        if (soglia > 0.dp) {
            val luce = app.stileModerno.acceso
            FrecciaAccesso(luce) { PagineAzioni(app, 0)() }
        }
        if (!compatta && stato.scrittura && activity != null) {
            // Maps the writing zone to a field: ordinal 0 is the name, 1 is the password, and any
            // other zone shows no on-screen writer.
            val campo = when (stato.zona.ordinal) {
                0 -> 0
                1 -> 1
                else -> null
            }
            if (campo != null) {
                ScriviNomeNostro(
                    activity,
                    if (campo == 0) nome.value else password.value,
                    if (campo == 0) "Nome utente" else "Inserisci la password",
                    { stato.fine() },
                    TastieraStato.Modo.ACCESSO,
                    64
                ) { valore -> (if (campo == 0) nome else password).value = valore }
            }
        }
    }
}

@Composable
fun PaginaGestione(app: Applicazione, titolo: String, contenuto: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize()) {
        Sfondo(R.drawable.bg_gradient)
        Column(Modifier.fillMaxSize().padding(horizontal = 40.tv), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The header receives the current time and the menu for the section that navigation
            // currently points to.
            Intestazione(titolo, Orologio.adesso(app), menuSezione(app, app.navigazione.corrente))
            // weight(1f) gives the scrolling content the height left below the header, so the
            // scroll happens inside this column and not across the whole page.
            Column(
                Modifier.fillMaxWidth().weight(1f).verticalScroll(ricordaScorrimento()).padding(top = 30.tv, bottom = 30.tv),
                verticalArrangement = Arrangement.spacedBy(20.tv), horizontalAlignment = Alignment.Start, content = contenuto
            )
        }
    }
}

@Composable
fun PannelloMenu(contenuto: @Composable () -> Unit) {
    val scalaCorrente = LocalScala.current
    // Multiplies the inherited scale for the panel's contents: a base of 1 becomes 0.6 on touch
    // devices and 1.4640001 otherwise.
    val fattoreModalita = if (LocalTouch.current) 0.6f else 1.4640001f
    CompositionLocalProvider(LocalScala provides scalaCorrente * fattoreModalita) { contenuto() }
}

@Composable
fun RigaPrivacyTelefono(attiva: Boolean, suTocco: () -> Unit) {
    // Remembered so the same interaction source survives recomposition. With a null indication, a
    // tap shows no press effect.
    val interazione = remember { MutableInteractionSource() }
    Row(
        Modifier.padding(bottom = 16.tv).clip(forma(15)).background(Color(0x6B040404))
            .border(3f.tv, Color(0x40FFFFFF), forma(15))
            .clickable(interazione, null, onClick = { suTocco() })
            .testTag("codice-privacy")
            .padding(horizontal = 20.tv, vertical = 10.tv),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.eye_icon),
            null,
            Modifier.size(30.tv)
        )
        T("Privacy: ${if (attiva) "ON" else "OFF"}", 26, Color.White, 600, Modifier.padding(start = 12.tv), 1)
    }
}

@Composable
fun TesseraMenu(
    modifier: Modifier,
    titolo: String,
    focusabile: Boolean = true,
    evidenziata: Boolean? = null,
    suFuoco: (Boolean) -> Unit = {},
    suOk: () -> Unit
) {
    val fuoco = remember { mutableStateOf(false) }
    // A non-null evidenziata overrides the tile's own focus for highlighting, while null makes the
    // highlight follow real focus.
    val accesa = evidenziata ?: fuoco.value
    val richiesta = remember { FocusRequester() }
    // focusRequester, onFocusChanged and focusProperties come before focusable in the chain, so
    // they act on the focus target that focusable adds. Zoom and the gold focus border are skipped
    // on touch devices.
    val aspetto = modifier.height(110.tv)
        .zoomFuoco(1.02f, accesa && !LocalTouch.current)
        .zIndexDelFuoco(if (accesa) 1f else 0f)
        .focusRequester(richiesta)
        .onFocusChanged {
            fuoco.value = it.isFocused
            suFuoco(it.isFocused)
        }
        .focusProperties { canFocus = evidenziata != false }
        .clip(forma(15)).background(Color(0x6B040404))
        .border(3f.tv, Color(0x40FFFFFF), forma(15))
        .bordoFuoco(accesa && !LocalTouch.current, 3f.tv, Color(0xFFE7A101), forma(15))
        .clickable(remember { MutableInteractionSource() }, null, onClick = { suOk() })
        .focusable(focusabile)
        .padding(horizontal = Tema.osd.bassaPadding[1].tv, vertical = Tema.osd.bassaPadding[0].tv)
    Box(aspetto, contentAlignment = Alignment.Center) {
        if (evidenziata == true) {
            // Adds an invisible, zero-size node tagged "anello" only when the tile is forced
            // highlighted.
            Box(Modifier.size(0.dp).testTag("anello"))
        }
        Row(Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.eye_icon), titolo, Modifier.fillMaxHeight())
            TitoloTessera(
                titolo, 26, TextAlign.Start,
                Modifier.weight(1f).fillMaxHeight().padding(start = 24.tv)
            )
        }
    }
}

@Composable
fun TitoloTessera(testo: String, sp: Int, allinea: TextAlign, modifier: Modifier) {
    val misuratore = rememberTextMeasurer()
    val dens = LocalDensity.current
    val scala = LocalScala.current
    BoxWithConstraints(modifier, contentAlignment = if (allinea == TextAlign.Center) Alignment.Center else Alignment.CenterStart) {
        // Riduce il corpo del testo se il titolo non entra in una riga
        val stile = TextStyle(fontSize = sp.sp * scala, fontWeight = FontWeight(500))
        // Measures the title on a single line at the scaled size, then compares it with the
        // available width in pixels.
        val larghezza = misuratore.measure(testo, stile, maxLines = 1).size.width
        val limite = with(dens) { maxWidth.roundToPx() }
        // The shrink factor is the limit over the measured width, and the larger-than-zero check
        // avoids dividing by zero. For example, a 600 px title in a 450 px box gives 0.75.
        // Otherwise the factor is 1.
        val fattore = if (larghezza > limite && larghezza > 0) limite.toFloat() / larghezza else 1f
        // The scaled size is truncated to an integer: 26 × 0.75 = 19.5 becomes 19.
        T(
            testo,
            (sp * fattore).toInt(),
            peso = 500,
            modifier = Modifier.fillMaxWidth(),
            allinea = allinea
        )
    }
}
