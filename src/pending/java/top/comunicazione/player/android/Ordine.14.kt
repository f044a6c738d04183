package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.lelegiptv.leleg_iptv.R
import kotlinx.coroutines.launch
import top.comunicazione.player.Tema
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.CategorieStato.Zona
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profilo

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
    val righeStato = remember { mutableStateOf(emptyList<Categorie.Riga>()) }
    var righe by righeStato
    var caricamento by remember { mutableStateOf(true) }
    // Version counter bumped after every change made through app, so the page recomposes and
    // re-derives rows and profile.
    var fuoco by remember { mutableIntStateOf(0) }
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
            { paginaCategorieRighe(app, contesto, sezioneStato, righeStato) },
            { profilo(app, contesto) },
        )
    }
    val specialiVuote = remember { mutableListOf<MenuVoce>() }
    val puntini = remember { MenuTelecomando(false, { specialiVuote }) }
    val listaCat = ricordaLista(sezione, 0, 0)
    var vuotaSnodo by remember { mutableStateOf(false) }
    // Restarts whenever sezione changes, cancelling a load still running for the previous section;
    // the counter bump afterwards refreshes the derived rows.
    LaunchedEffect(sezione) {
        caricamento = true
        vuotaSnodo = false
        righe = app.caricaCategorie(GestioneProfili.SEZIONI.elementAt(sezione).second)
        caricamento = false
        fuoco++
    }
    var dialogo by remember { mutableStateOf(false) }
    var richiestaPin by remember { mutableStateOf<Profilo?>(null) }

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
            app.commutaCategoria(contesto, GestioneProfili.SEZIONI.elementAt(sezione).second, riga.cat.id)
            fuoco++
        }
    }

    fun sposta(da: Int, a: Int) {
        scope.launch {
            app.spostaCategoria(contesto, GestioneProfili.SEZIONI.elementAt(sezione).second, da, a)
            fuoco++
        }
    }

    fun commutaXxx() {
        val p = profilo(app, contesto) ?: return
        // Switching off applies at once; switching on always goes through the PIN request first.
        if (p.conXxx) {
            scope.launch {
                app.impostaXxx(contesto, false)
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
                app.impostaXxx(contesto, true)
                fuoco++
            }
        }
    }

    DisposableEffect(Unit) {
        // The dots menu gets each key first; stato sees it only when the menu did not consume it.
        activity.tasti = { tasto -> puntini.tasto(tasto) || stato.tasto(tasto) }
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
        richiestaPin?.let { RichiestaPinXxx(app, activity, contesto.pool as String, it) { ok -> esitoPin(ok) } }
        return
    }

    // While focus sits on the dots menu, no pill or row shows a focus ring.
    val modastarPuntini = !touch && puntini.suPuntini
    Box(Modifier.fillMaxSize()) {
        Sfondo(R.drawable.bg_gradient)
        Column(Modifier.fillMaxSize().padding(horizontal = 40.tv)) {
            // Refilled on every composition; puntini reads this same list through its lambda, so
            // it always sees the current entries.
            specialiVuote.clear()
            if (!app.stileModerno.acceso) specialiVuote += menuSezione(app, Pagina.CATEGORIE)
            val utente = profilo(app, contesto)?.nome.orEmpty()
            val mel = "Categorie di {nome}".replace("{nome}", utente)
            val ora = Orologio.adesso(app)
            Intestazione(mel, ora, specialiVuote, puntini.suPuntini, puntini)

            Row(Modifier.fillMaxWidth().padding(top = 16.tv, bottom = 12.tv), Arrangement.spacedBy(14.tv)) {
                GestioneProfili.SEZIONI.forEachIndexed { i, coppia ->
                    val lato = i == sezione
                    val modasta = !touch && !modastarPuntini && stato.zona == Zona.SELETTORI && stato.sezione == i
                    val nomeSezione = when (coppia.second) {
                        "live" -> "TV in diretta"
                        "movies" -> "Film"
                        else -> "Serie"
                    }
                    // Only the selected pill shows the count, because the rows belong to that
                    // section alone.
                    val conto = if (!lato || caricamento) "" else " · " +
                            "{n} di {t}".replace("{n}", righeRicavate.count { !it.off && it.cat.id != "tutti" }.toString())
                                .replace("{t}", righeRicavate.count { it.cat.id != "tutti" }.toString())
                    Box(
                        Modifier
                            .semantics {
                                selected = modasta
                                // Announced by section id, not by its display name.
                                contentDescription = coppia.second
                            }
                            .anelloFuori(Tema.osd.pulsanteFuoco, 20, modasta)
                            .clip(forma(20))
                            .background(if (lato) Colori.oro else Color(0x33FFFFFF))
                            .clickable(remember { MutableInteractionSource() }, null) { scegliSezione(i) }
                            .padding(18.tv, 6.tv)
                    ) {
                        T(nomeSezione + conto, if (touch) 16 else 22, if (lato) Color.Black else Color.White, 600, maxLines = 1)
                    }
                }
                // The adult toggle appears only for adult profiles.
                val profiloXxx = profilo(app, contesto)?.takeIf { it.adulto }
                if (profiloXxx != null) {
                    // Focus on this toggle is tied to selector index 3 in stato.
                    val modasta = !touch && !modastarPuntini && stato.zona == Zona.SELETTORI && stato.sezione == 3
                    Box(
                        Modifier
                            .semantics { selected = modasta }
                            .anelloFuori(Tema.osd.pulsanteFuoco, 20, modasta)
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
                itemsIndexed(righeRicavate) { i, riga ->
                    val modasta = !touch && !modastarPuntini && stato.zona != Zona.SELETTORI && stato.indice == i
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .anelloFuori(Tema.osd.pulsanteFuoco, 14, modasta)
                            .clip(forma(14))
                            .background(Color(0x33FFFFFF))
                            .clickable { commuta(riga) }
                            .padding(18.tv, 10.tv)
                    ) {
                        T(riga.cat.nome, if (touch) 16 else 22, if (riga.off) Colori.grigio else Color.White, maxLines = 1)
                    }
                }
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
            puntini.chiudi()
            // Bumped after closing so the page reflects whatever the menu action changed.
            fuoco++
        }
        richiestaPin?.let { RichiestaPinXxx(app, activity, contesto.pool as String, it) { ok -> esitoPin(ok) } }
    }
}
