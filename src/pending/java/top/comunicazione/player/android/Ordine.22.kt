package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SceltaProfiloStato
import top.comunicazione.player.core.TentativiPin
import top.comunicazione.player.core.Vod

abstract class Ordine {
    companion object {

@JvmStatic
@Composable
fun PaginaProfili(applicazione: Applicazione, activity: MainActivity) {
    val scope = rememberCoroutineScope()
    val tocco = LocalTouch.current
    val datiLista by applicazione.datiListaStato
    val lista = applicazione.archivio.lista()
    val profiliListaVoci = lista.map { Profili.elenco(it.extra) }
    val richiestaPin = remember { mutableStateOf<RichiestaPin?>(null) }
    val selezione = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val modifica = { apriModifica(lista, applicazione, selezione, richiestaPin) }
    // Nome visibile di ogni playlist con i suoi profili
    val nomiProfili = lista.map { Vod.getNomeVisibile(it) to Profili.elenco(it.extra) }
    val voci = Rw.voci(nomiProfili)
    val tendinaElenco = remember { mutableStateOf(false) }
    // The cast throws if the filter's matcher is not a Profilo.
    val bambino = (applicazione.filtro().matcher as Profilo).bambino
    // Da bambino: solo Modifica
    val vociMenu = listOf("Modifica" to modifica) +
        (if (!bambino) listOf("Impostazioni" to { applicazione.apriImpostazioni() }) else emptyList())
    val vociMenuSt = rememberUpdatedState(vociMenu)
    val vociSt = rememberUpdatedState(voci)
    val listaSt = rememberUpdatedState(lista)
    // Created only once, so the menu lambda reads vociMenuSt.value to always see the current
    // entries instead of the ones from the first composition.
    val stato = remember {
        SceltaProfiloStato({ applicazione.navigaVerso(Rotta.HOME) }, { vociMenuSt.value })
    }
    val tentativi = remember { TentativiPin { applicazione.navigaVerso(Rotta.HOME) } }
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
    LaunchedEffect(stato.riga, stato.colonna, stato.suPulsanti, tocco) {
        seguiFuoco(tocco, lista, stato, voci, selezione, applicazione)
    }
    if (tocco) {
        ProfiliTelefono(
            applicazione, lista, voci, iniziale, vociMenu, zoomLista.value, { selezione.value = it },
        ) {
            sceltaTelefono(
                it, nomiProfili, applicazione, lista, profiliListaVoci, scope,
                zoomLista, tentatoElimina, richiestaPin, tendinaElenco,
            )
        }
    } else {
        ProfiliModerno(applicazione, lista, voci, stato, selezione.value, vociMenu, zoomLista.value) {
            sceltaModerno(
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
        key(proposta.intValue) {
            TastierinoLibero(activity, pinImmesso.value, true) {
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
    }
}
