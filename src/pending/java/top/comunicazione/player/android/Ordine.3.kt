package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.delay
import top.comunicazione.player.Tema
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.Registrazione

// Le colonne della schermata dell'archivio: eventi e registrazioni.
abstract class Ordine {
    companion object {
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
            val chiavi = eventi.chiaviDi { it.chiave }
            // Solo nella vista piena il fuoco segue l'elenco degli eventi.
            if (!compatta) {
                SeguiIlFuoco(
                    lista,
                    true,
                    stato.eventi.isNotEmpty(),
                    { sposta(stato) },
                    stato.eventi,
                    {
                        // Moves the selection back to the first event. A day that is already open
                        // is kept, and one is derived from the event only when none is open.
                        stato.indiceEvento = 0
                        if (stato.giornoAperto == null) stato.apriGiornoDaEvento()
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
                        ) {
                            itemsIndexed(
                                eventi,
                                key = { indice, _ -> chiavi[indice] },
                            ) { _, voce ->
                                Evento(
                                    evento = voce,
                                    formatoOra = ora,
                                    oraAttuale = adesso,
                                    selezionato = visibile && voce === stato.eventoSelezionato,
                                    ristretto = !compatta,
                                )
                            }
                        }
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
            aiMargini: (Int) -> Unit,
            ferma: Boolean,
        ) {
            val touch = LocalTouch.current
            val ora = app.archivio.formatoOra()
            // Gruppi e registrazioni stanno in una lista sola: prima il giorno, poi le sue voci.
            val voci =
                buildList<Pair<GruppoGiorno?, Registrazione?>> {
                    stato.gruppi.forEach { gruppo ->
                        add(gruppo to null)
                        gruppo.voci.forEach { add(null to it) }
                    }
                }
            // An index out of range gives null, which skips the scroll below.
            val selezionata = stato.registrazioni.getOrNull(stato.indiceRegistrazione)
            // Porta in vista la registrazione scelta quando cambiano indice, zona o canale.
            LaunchedEffect(stato.indiceRegistrazione, stato.zona, stato.canaleAperto?.streamId, lista) {
                // In touch mode the list is never scrolled automatically.
                if (touch || selezionata == null) return@LaunchedEffect
                // Searched by identity. If the selected entry is in no group, the result is -1 and
                // nothing scrolls.
                val indice = voci.indexOfFirst { it.second === selezionata }
                if (indice >= 0) lista.animateScrollToItem(indice)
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
                        val larghezza = maxWidth
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(1f),
                            state = lista,
                        ) {
                            itemsIndexed(voci) { indice, (gruppo, registrazione) ->
                                if (gruppo != null) {
                                    T(
                                        text = gruppo.titolo,
                                        daBase = 19,
                                        colore = Colori.grigio,
                                    )
                                } else if (registrazione != null) {
                                    Voce(
                                        testo = registrazione.resoTitolo(),
                                        da = larghezza,
                                        riga = registrazione.restaRigea(ora),
                                        selezionato =
                                            (touch || ferma) &&
                                                registrazione.id == selezionata?.id,
                                        dimensione = 22,
                                        onFuoco = {
                                            stato.indiceRegistrazione = stato.registrazioni.indexOf(registrazione)
                                            aiMargini(indice)
                                        },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
