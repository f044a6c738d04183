package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Pagina
import com.lelegiptv.leleg_iptv.R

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
            { applicazione.getString(it) },
            { parola -> applicazione.getString(R.string.nessun_parola, parola) },
            applicazione.orologio
        ).also {
            it.caricaTabella = applicazione::tabella
            it.formatoFlusso = { formato -> applicazione.getString(formato) }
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
        stato.richiestaPin = { azione ->
            if (applicazione.pinRichiesto()) pinCategoria.value = azione else azione()
        }
        onDispose { stato.richiestaPin = null }
    }

    // Runs once each time the page enters composition, then drops the loading screen and bumps the
    // counter to redraw.
    LaunchedEffect(Unit) {
        stato.carica(applicazione.archivio)
        caricando.value = false
        versione.intValue++
    }

    // The menu judge gets each remote command first, and the state sees it only when the judge
    // does not consume it.
    DisposableEffect(Unit) {
        activity.gestoreComandi = { comando ->
            if (!giudice.interpreta(comando, menu)) stato.interpreta(comando, applicazione)
            versione.intValue++
        }
        onDispose { activity.gestoreComandi = null }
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
                for (r in g.voci) {
                    if (r.id == id) { trovato = i; break@outer }
                    i += 1
                }
            }
            trovato
        }
    }
    val listaRegistrazioni = ricordaLista(stato.gruppi, registrIdx)

    val suCategoria: (Int) -> Unit = { indice ->
        stato.scegliCategoria(indice, applicazione)
        versione.intValue++
    }
    val suVoce: (Int) -> Unit = { indice ->
        stato.scegliVoce(indice, applicazione)
        versione.intValue++
    }
    val suRegistrazione: (Int) -> Unit = { indice ->
        stato.scegliRegistrazione(indice, applicazione)
        versione.intValue++
    }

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
                    0,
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
                            // Schedula e ritorna in lista.
                            applicazione.accodaRegistrazione(scheda)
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
