package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import top.comunicazione.player.ConISostituti
import top.comunicazione.player.core.Pagina

/**
 * What the UI tests share: MainActivity started against the stand-ins, driven by taps and keys.
 * Compose's clock stays manual for the whole test and moves only with [passo], together with the
 * main looper: pages whose animations never end (the hero carousel, the profiles) would keep an
 * auto-advancing clock from ever getting idle.
 */
@RunWith(ConISostituti::class)
@Config(application = Applicazione::class)
abstract class ProvaUi {
    @get:Rule val regola = createEmptyComposeRule()

    val app get() = ApplicationProvider.getApplicationContext<Applicazione>()

    lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun orologioAMano() {
        regola.mainClock.autoAdvance = false
    }

    /**
     * Robolectric empties the main looper after each test. A run of Compose's main dispatcher still
     * waiting there is lost with it, and the dispatcher, sure that its run is on the way, would never
     * schedule another: no page of the later tests would ever change. It starts each test free.
     */
    @Before fun dispatcherLibero() {
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as CoroutineDispatcher
        synchronized(AndroidUiDispatcher::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(d)) {
            for (campo in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
                AndroidUiDispatcher::class.java.getDeclaredField(campo).apply { isAccessible = true }.setBoolean(d, false)
        }
        d.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /**
     * The activity and the app's loops end with their test: else they would go on into the next
     * test (Applicazione.app is its app, and the rule would find the old activity's nodes too).
     */
    @After fun chiudi() {
        if (::scenario.isInitialized) scenario.close()
        app.scope.cancel()
    }

    /** 50 ms of the app's time (looper and Compose) and of real time, for the stand-ins' answers. */
    fun passo() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        regola.mainClock.advanceTimeBy(50)
        Thread.sleep(50)
    }

    /**
     * Lets the app run until [fatto], at most [ms]. Every 2 s of waiting the dispatcher is freed as
     * at the start of a test: now and then a run of it is lost within a test too, and then the
     * screen stops changing while the app goes on (seen once on a 2-core machine).
     */
    fun aspetta(ms: Long = 60_000, fatto: () -> Boolean) {
        val fine = System.currentTimeMillis() + ms
        var giri = 0
        while (!fatto()) {
            check(System.currentTimeMillis() < fine) {
                "l'app non ci è arrivata: pagina " + app.navigazione.corrente + ", ultima azione " + app.ultimaAzione +
                    ", avviso " + ShadowToast.getTextOfLatestToast() + ", sullo schermo " + testi()
            }
            if (++giri % 40 == 0) dispatcherLibero()
            passo()
        }
        passo()
    }

    /** The texts on screen, for a wait that runs out. */
    private fun testi() = runCatching {
        regola.onAllNodes(SemanticsMatcher("testo") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text].map { t -> t.text } }.take(40)
    }.getOrNull()

    /** Lets the app run for [ms] of its time (and at least as much real time). */
    fun lascia(ms: Long) = repeat((ms / 50).toInt()) { passo() }

    /** Opens the app with the install permission already put off: it comes to CODICE. */
    fun alCodice(): ActivityScenario<MainActivity> {
        app.permesso.memoria.set("permesso_installazione", "rimandato")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        aspetta { app.navigazione.corrente == Pagina.CODICE }
        return scenario
    }

    /** Logs in on CODICE with [utente] and [password], as typed by the user; waits to leave CODICE. */
    fun entra(utente: String = "attivo", password: String = "attivo123") {
        alCodice()
        val campi = regola.onAllNodes(hasSetTextAction())
        campi[0].performTextInput(utente)
        campi[1].performTextInput(password)
        regola.onNodeWithText("Accedi").performClick()
        aspetta { app.archivio.selezionata() != null && app.navigazione.corrente != Pagina.CODICE }
    }

    /** Sulla dashboard classica tocca la tessera [voce] ("TV in diretta", "Film", "Archivio TV"...) e aspetta la sua [pagina]. */
    fun dallaDashboard(voce: String, pagina: Pagina) {
        aspetta { app.navigazione.corrente == Pagina.DASHBOARD && testoPresente(voce) }
        regola.onNodeWithText(voce).performClick()
        aspetta { app.navigazione.corrente == pagina }
    }

    /** In TV sulla home moderna: indietro apre il menu laterale, [giu] volte giù fino alla voce, OK apre la sua [pagina]. */
    fun dalMenuLaterale(giu: Int, pagina: Pagina) {
        aspetta { quanti("home-riga-") > 0 }
        lascia(500)
        tasto(KeyEvent.KEYCODE_BACK)
        aspetta { ce("menu-laterale-aperto") }
        repeat(giu) { tasto(KeyEvent.KEYCODE_DPAD_DOWN); lascia(500) }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente == pagina }
    }

    /** Entra, crea il primo profilo moderno e in TV apre dal menu laterale la [pagina] ([giu] volte giù); OK sul titolo del suo carosello. */
    fun okSulCaroselloDi(giu: Int, pagina: Pagina) {
        entra()
        primoProfilo("moderno")
        regola.runOnIdle { app.touch = false }
        dalMenuLaterale(giu, pagina)
        aspetta { ce("hero-carosello") }
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** In TV sulla home moderna: giù fino a "Di tendenza", a destra fino al titolo [id], su alla pillola Scheda; OK apre la scheda. */
    fun schedaDaTendenza(id: String) {
        aspetta { quanti("home-riga-") > 0 }
        val fuoco = { regola.onAllNodes(hasTestTag("home-fuoco-titolo") and hasAnyAncestor(hasTestTag("home-riga-r-tendenza")), useUnmergedTree = true)
            .fetchSemanticsNodes().firstOrNull()?.config?.getOrNull(SemanticsProperties.StateDescription) }
        aspetta { fuoco() != null || run { tasto(KeyEvent.KEYCODE_DPAD_DOWN); lascia(300); false } }
        aspetta { fuoco() == id || run { tasto(KeyEvent.KEYCODE_DPAD_RIGHT); lascia(300); false } }
        aspetta { ce("tessera-pillole") }
        tasto(KeyEvent.KEYCODE_DPAD_UP)
        tasto(KeyEvent.KEYCODE_DPAD_CENTER)
        aspetta { app.navigazione.corrente in setOf(Pagina.SCHEDA_FILM, Pagina.SCHEDA_SERIE) && app.schedaAperta?.titolo?.id == id }
    }

    /** Dal menu dei puntini, le Impostazioni. */
    fun dalleImpostazioni() {
        tocca("puntini")
        aspetta { testoPresente("Impostazioni") }
        regola.onNodeWithText("Impostazioni").performClick()
        aspetta { app.navigazione.corrente == Pagina.IMPOSTAZIONI }
    }

    /** A remote key pressed and released. */
    fun tasto(codice: Int) {
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, codice))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, codice))
        }
        passo()
    }

    fun testoPresente(testo: String, parte: Boolean = false) =
        regola.onAllNodes(hasText(testo, substring = parte)).fetchSemanticsNodes().isNotEmpty()

    fun conTag(prefisso: String) = SemanticsMatcher("tag $prefisso*") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith(prefisso) == true
    }

    /** How many nodes carry a test tag that starts with [prefisso]. */
    fun quanti(prefisso: String) = regola.onAllNodes(conTag(prefisso), useUnmergedTree = true).fetchSemanticsNodes().size

    fun ce(prefisso: String) = quanti(prefisso) > 0

    /**
     * Swipes the first node of [lista] with [gesto] as a finger would, until [fatto]: the test
     * library's scroll actions wait for animations that a manual clock never ends.
     */
    fun scorri(lista: SemanticsMatcher, gesto: TouchInjectionScope.() -> Unit = su, fatto: () -> Boolean) {
        repeat(20) {
            if (fatto()) return
            regola.onAllNodes(lista).onFirst().performTouchInput(gesto)
            // The fling ends before the next look: a tap on a list that still moves only stops it.
            lascia(1_000)
        }
        check(fatto()) { "non c'è, neanche scorrendo" }
    }

    /** Whether the node tagged [tag] stands wholly on screen (boundsInRoot would be clipped to the screen). */
    fun sulloSchermo(tag: String): Boolean {
        val fondo = regola.onAllNodes(isRoot()).onFirst().fetchSemanticsNode().size.height
        return regola.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().firstOrNull()
            ?.let { it.positionInRoot.y >= 0 && it.positionInRoot.y + it.size.height <= fondo } == true
    }

    /** Half the list's height, slowly, so that no fling carries a row past the look. */
    val su: TouchInjectionScope.() -> Unit = { swipeUp(centerY + height / 4f, centerY - height / 4f, 1_000) }
    val giu: TouchInjectionScope.() -> Unit = { swipeDown(centerY - height / 4f, centerY + height / 4f, 1_000) }

    /** Waits for the node tagged [tag], brings it on screen and taps it. */
    fun tocca(tag: String) {
        aspetta { ce(tag) }
        scorri(hasScrollAction()) { sulloSchermo(tag) }
        regola.onNodeWithTag(tag).performClick()
    }

    /**
     * Dopo [entra]: crea il primo profilo, che la lista chiede da sé (PROFILO), toccando come
     * farebbe l'utente: nome, avatar, lo [stile] ("moderno", "tradizionale"), un PIN per i soli
     * contenuti XXX; aspetta la home.
     */
    fun primoProfilo(stile: String, nome: String = "Io", conPin: Boolean = true) {
        regola.runOnIdle { app.touch = true }
        aspetta { app.navigazione.corrente == Pagina.PROFILO && ce("nuovo-nome-campo") }
        regola.onNode(hasSetTextAction()).performTextInput(nome)
        tocca("nuovo-avanti")
        aspetta { ce("avatar-verticale") }
        regola.onNodeWithContentDescription("Drago").performClick()
        tocca("nuovo-scelta-$stile")
        if (!conPin) {
            aspetta { testoPresente("Passo 4 di 4") }
            tocca("nuovo-pin-no")
        } else {
            tocca("nuovo-pin-si")
            aspetta { ce("pin-tasto-1") }
            "2468".forEach { regola.onNodeWithTag("pin-tasto-$it").performClick() }
            aspetta { testoPresente("Ripeti il PIN", true) }
            "2468".forEach { regola.onNodeWithTag("pin-tasto-$it").performClick() }
            aspetta { testoPresente("Solo i contenuti XXX", true) }
            regola.onNodeWithText("Solo i contenuti XXX").performClick()
        }
        aspetta { app.navigazione.corrente == Pagina.DASHBOARD && app.stileModerno.acceso == (stile == "moderno") }
    }
}
