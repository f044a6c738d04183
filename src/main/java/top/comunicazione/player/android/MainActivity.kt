/*
 * Hosts the Compose root and routes input for the whole app. `onCreate` picks the start page,
 * registers the base back handling and only then sets the content. The lifecycle callbacks mirror
 * foreground state into the `Applicazione`. Keys go through a fixed chain of nullable handlers
 * that pages set and clear: a handler returning true stops the chain, and while any dialog is open
 * only the first two handlers are tried. `Radice` copies the current page from the navigation
 * through its `suCambio` callback, and `PaginaDi` maps each `Pagina` to its composable.
 */
package top.comunicazione.player.android

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Ingresso
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.ScalaTelefono
import top.comunicazione.player.core.Voce
import top.comunicazione.player.core.Xui

/** L'activity dell'app: ospita la radice Compose e smista tasti, indietro e risultati di sistema. */
class MainActivity : ComponentActivity() {

    /** Tasti del telecomando per chi li vuole prima di tutti (tastiere, finestre in linea). */
    var telecomandoGlobale: ((KeyEvent) -> Boolean)? = null

    /** Tasti della finestra degli avatar, mentre è aperta. */
    var tastiAvatar: ((KeyEvent) -> Boolean)? = null

    /** Tasti della pagina aperta: il primo gestore presente che li consuma li ferma. */
    var tasti: ((KeyEvent) -> Boolean)? = null
    /**
     * These are further page handlers. In `dispatchKeyEvent` they are tried after `tasti`, in this
     * order, and only while `dialoghi` is empty.
     */
    var tastiPagina: ((KeyEvent) -> Boolean)? = null
    var suTasto: ((KeyEvent) -> Boolean)? = null

    /** Comandi del telecomando per le pagine che li interpretano da sé. */
    var gestoreComandi: ((KeyEvent) -> Unit)? = null

    /** Voci del menu laterale della pagina aperta e la scelta di una voce. */
    var vociMenu: (() -> List<HomeStato.Voce>)? = null
    var sceltaMenu: ((HomeStato.Voce) -> Unit)? = null

    /** Dialoghi aperti, l'ultimo in cima: indietro chiude quello. */
    val dialoghi = mutableStateListOf<Dialogo>()

    /** La vista della lista del player, per riportarvi il fuoco. */
    var listaPlayer: View? = null

    /**
     * Only the close action is kept. The back callback invokes it on the newest entry of
     * `dialoghi`.
     */
    class Dialogo(val chiudi: () -> Unit)

    /**
     * The cast assumes the process's application object is an `Applicazione`; any other type would
     * throw here.
     */
    private val app: Applicazione get() = application as Applicazione

    /**
     * The order matters: the start page is chosen before `setContent`, so `Radice` captures that
     * page at its first composition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `esci` finishes this activity instance, so each new instance rebinds it.
        app.esci = { finish() }
        // This callback is registered first. Callbacks added later through `registraIndietro` are
        // tried before it, because the dispatcher calls the most recently added enabled callback.
        onBackPressedDispatcher.addCallback(this) {
            val dialogo = dialoghi.lastOrNull()
            // While a dialog is open, back closes only that dialog and the navigation stays put.
            if (dialogo != null) dialogo.chiudi() else app.navigazione.indietro()
        }
        // Un dispositivo già bloccato resta su BLOCCATO anche quando l'activity si ricrea.
        if (app.telemetria.bloccato) app.navigazione.vai(Pagina.BLOCCATO, false)
        else if (app.permesso.memoria.get("permesso_installazione") == null) app.navigazione.vai(Pagina.PERMESSO, false)
        else app.avvioDopoModalita()
        // L'avvio del tema moderno ha 4 secondi; se scade l'app va avanti lo stesso.
        lifecycleScope.launch { try { OnCreateTimeout(app)() } catch (e: TimeoutCancellationException) { } }
        // The content is set last, after the start page and the timed launch above are already in
        // place.
        setContent { Radice(app, this) }
    }

    override fun onStart() {
        super.onStart()
        // `inPrimoPiano` is true from here until `onStop` sets it to false.
        app.inPrimoPiano = true
        app.secondoPiano.ritorno()
        // Di ritorno in primo piano il canale loggato fa subito un giro (al più uno ogni 2 s).
        app.attivazione.loggata?.primoPiano()
    }

    override fun onResume() {
        super.onResume()
        // Di ritorno dalle impostazioni del permesso si prosegue con l'avvio.
        if (app.permesso.inAttesaDiRitorno) {
            // The flag is cleared before restarting the startup, so a later `onResume` does not
            // run `avvioDopoModalita` a second time.
            app.permesso.inAttesaDiRitorno = false
            app.avvioDopoModalita()
        }
    }

    override fun onStop() {
        // The app state is switched to background and the exit is recorded before `super.onStop()`
        // runs.
        app.inPrimoPiano = false
        app.secondoPiano.versoSecondoPiano()
        app.segnaUscita("secondo piano")
        super.onStop()
    }

    /** Un gestore dell'indietro sopra quelli già registrati; `remove()` lo toglie. */
    fun registraIndietro(azione: () -> Unit): OnBackPressedCallback =
        onBackPressedDispatcher.addCallback(this) { azione() }

    /**
     * Opening the trailer is delegated to the app, with this activity passed in.
     */
    fun apriTrailer(id: String) = app.apriTrailer(this, id)

    /**
     * Both this call and the one below use the same helper with this activity and `registrazioni`;
     * they differ only in the last argument, 0 here and 1 below.
     */
    fun apriSelettoreCartella(registrazioni: Registrazioni) = ImpostazioniRegistrazioniLambda7(this, registrazioni, 0)()

    fun chiediPermessoRegistrazione(registrazioni: Registrazioni) = ImpostazioniRegistrazioniLambda7(this, registrazioni, 1)()

    @Deprecated("startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 7160 is handled; other results just go through `super`.
        if (requestCode != 7160) return
        // Senza il permesso persistente la cartella scelta non resterebbe scrivibile.
        data?.data?.let { contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION) }
        // When the picker returns no data, `data?.data` is null, so `alberoScelto` is reset to
        // null.
        app.scarica.alberoScelto = data?.data
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty `grantResults` makes `firstOrNull()` null, so `permessoRisposto` becomes false.
        // It is true only when the first result is GRANTED.
        if (requestCode == 7161) app.scarica.permessoRisposto = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touch only switches the app's input mode; the event is always passed on to normal
        // dispatch.
        if (Ingressi.eTocco(ev)) app.ingresso(Ingresso.TOCCO)
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (Ingressi.eTelecomando(event)) app.ingresso(Ingresso.TELECOMANDO)
        // Every key-down is stamped with `uptimeMillis`, which keeps counting across wall-clock
        // changes.
        if (event.action == KeyEvent.ACTION_DOWN) Xui.ultimoTasto = SystemClock.uptimeMillis()
        // Il tasto della voce apre la ricerca e vi fa partire l'ascolto.
        if (Voce.eTastoMicrofono(event.keyCode)) {
            // The microphone key is consumed on both down and up, but it acts only on down. It is
            // ignored while the current page is in `Voce.MAI`.
            if (event.action == KeyEvent.ACTION_DOWN && app.navigazione.corrente !in Voce.MAI) {
                app.cercaVoceAllIngresso = true
                // With the modern style, the search is opened through a coroutine on the app
                // scope; otherwise the app navigates straight to CERCA.
                if (app.stileModerno.acceso) app.scope.launch { paginaCercaVaiDashboard(app) } else app.navigazione.vai(Pagina.CERCA, false)
            }
            return true
        }
        // The global handler runs first, then the avatar handler; both run even while dialogs are
        // open.
        if (telecomandoGlobale?.invoke(event) == true) return true
        if (tastiAvatar?.invoke(event) == true) return true
        if (dialoghi.isEmpty()) {
            // `||` short-circuits, so later handlers are not called once an earlier one consumes
            // the key.
            if (tasti?.invoke(event) == true || tastiPagina?.invoke(event) == true || suTasto?.invoke(event) == true) return true
            val comandi = gestoreComandi
            // `gestoreComandi` swallows every key except BACK but receives only key-downs. BACK
            // falls through to `super`, and from there reaches the back dispatcher.
            if (comandi != null && event.keyCode != KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) comandi(event)
                return true
            }
        }
        // Keys nobody consumed get the default handling, including focus movement.
        return super.dispatchKeyEvent(event)
    }
}

/** La radice: la pagina corrente della navigazione, con il popup d'uscita e la domanda prima di un download sopra. */
@Composable
fun Radice(app: Applicazione, activity: MainActivity) {
    // Both values are snapshot state seeded from the navigation, so writes from `suCambio`
    // recompose the root.
    var pagina by remember { mutableStateOf(app.navigazione.corrente) }
    var uscita by remember { mutableStateOf(app.navigazione.popupUscita) }
    DisposableEffect(Unit) {
        // Every navigation change updates the page and re-reads `popupUscita`. `onDispose`
        // replaces the callback with a no-op, so a disposed root is no longer written.
        app.navigazione.suCambio = { pagina = it; uscita = app.navigazione.popupUscita }
        onDispose { app.navigazione.suCambio = {} }
    }
    val configurazione = LocalConfiguration.current
    // On touch, pages in `ScalaTelefono.PAGINE` scale by width / 720 (360 dp gives 0.5) and other
    // pages use 1. On TV the smaller side / 720 is used (960×540 dp gives 0.75).
    val scala = if (app.touch) (if (pagina in ScalaTelefono.PAGINE) configurazione.screenWidthDp / 720f else 1f)
        else minOf(configurazione.screenWidthDp, configurazione.screenHeightDp) / 720f
    // Text scale is fixed at 1 for the whole tree, independent of `scala`.
    CompositionLocalProvider(LocalTouch provides app.touch, LocalScala provides scala, LocalScalaTesto provides 1f) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // `key(pagina)` discards the previous page's remembered state whenever the page
            // changes.
            key(pagina) { PaginaDi(app, activity, pagina) }
            // Later children draw on top: the page first, then the update proposal, the exit popup
            // and the download question last.
            PropostaAggiornamento(app, activity)
            if (uscita) Popup("Vuoi uscire dall'app?", "Esci", "Annulla", ApplicazioneLambda6(app, 25) as () -> Unit, ApplicazioneLambda6(app, 26) as () -> Unit)
            // The question is shown with its own text only while `scarica.domanda` is non-null.
            app.scarica.domanda?.let { Popup(it.testo, "Sì", "No", ApplicazioneLambda6(app, 27) as () -> Unit, ApplicazioneLambda6(app, 28) as () -> Unit) }
        }
    }
}

/** La pagina di [pagina]. */
@Composable
fun PaginaDi(app: Applicazione, activity: MainActivity, pagina: Pagina) {
    // The style is read once per composition. It selects between variants for FILM and SERIE, both
    // detail pages, and ARCHIVIO.
    val moderno = app.stileModerno.acceso
    when (pagina) {
        Pagina.PERMESSO -> PagineComposable(app, activity, 0)()
        Pagina.CODICE -> PagineComposizione(app, 0)()
        Pagina.PROFILI -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 19)()
        Pagina.PROFILO -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 12)()
        Pagina.PIN_PROFILO -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 17)()
        Pagina.CATEGORIE -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 7)()
        Pagina.DASHBOARD -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 2)()
        Pagina.LIVE -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 14)()
        Pagina.FILM, Pagina.SERIE ->
            if (moderno) Ordine.PaginaModernoSezione(app, activity, pagina == Pagina.SERIE)
            else PaginaVod(app, activity, pagina == Pagina.SERIE)
        Pagina.SCHEDA_FILM -> if (moderno) SchedaModerno(app, activity, false) else PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 0)()
        Pagina.SCHEDA_SERIE -> if (moderno) SchedaModerno(app, activity, true) else PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 21)()
        Pagina.PLAYER -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 27)()
        Pagina.ACCOUNT -> PaginaAccount(app)
        Pagina.IMPOSTAZIONI -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 3)()
        Pagina.BLOCCATO -> PaginaBloccato(app)
        // ARCHIVIO uses the same helper with argument 1 or 4, depending on the style.
        Pagina.ARCHIVIO -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, if (moderno) 1 else 4)()
        Pagina.TRAILER -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 25)()
        Pagina.COLLEGA -> Ordine.PaginaCollega(app)
        Pagina.VISUALIZZA_TUTTO -> PagineComposable(app, activity, 6)()
        Pagina.XXX -> PagineComposable(app, activity, 2)()
        Pagina.SCARICATI -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 20)()
        Pagina.SQUADRA -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 23)()
        Pagina.CAMPIONATI -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 6)()
        Pagina.CERCA -> PaginaVodKtExternalSyntheticLambda0(app, activity, 0, 10)()
        else -> {}
    }
}
