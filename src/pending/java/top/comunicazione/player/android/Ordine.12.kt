@file:JvmName("Ordine")

package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.HomeStato.Scheda
import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Pagina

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
    var caricamentoIniziale by remember {
        mutableStateOf(snapshot.categorie.isEmpty())
    }

    var azioneRemota by remember {
        mutableStateOf(false)
    }

    val tocco = LocalTouch.current

    // Keyed on Unit, this runs once each time the page enters composition. It loads only when no
    // categories exist yet.
    LaunchedEffect(Unit) {
        if (snapshot.categorie.isEmpty()) {
            snapshot.carica(applicazione)
        }

        // Both flags are cleared only after carica returns, whether or not anything was loaded.
        caricamentoIniziale =
            false

        azioneRemota =
            false
    }

    val host =
        applicazione.filtro()

    val menuLaterale =
        MenuLaterale.vociPer(
            applicazione
        )

    var menuSelezionato by remember {
        mutableStateOf(Voce.ARCHIVIO)
    }

    // The lambda installed below is created once. Reading through this holder makes it return the
    // latest menu voices rather than those from the first composition.
    val vociAttuali =
        rememberUpdatedState(
            menuLaterale
        )

    // Espone all'activity le voci aggiornate del menu laterale e la scelta di una voce.
    DisposableEffect(Unit) {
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
            activity.vociMenu = null
            activity.sceltaMenu = null
        }
    }

    // One content lambda serves both layouts, so the touch and non-touch pages show the same bar
    // and showcase.
    val pagina: @Composable (Modifier) -> Unit = { modifier ->
        Box(
            modifier =
                modifier
        ) {
            Column(
                modifier =
                    Modifier.fillMaxSize()
            ) {
                BarraFiltriArchivioModerno(
                    app = applicazione,
                    stato = snapshot,
                    aperto =
                        { zona, indice, dettaglio, pagine, totali ->
                            snapshot.apri(
                                zona,
                                indice,
                                dettaglio,
                                pagine,
                                totali
                            )
                        },
                    apriSelezioneTorretta =
                        { proprieta ->
                            snapshot.apriSelezioneTorretta(
                                applicazione,
                                proprieta
                            )
                        },
                    tassoPulsante =
                        { tastiera, ripetizione ->
                            snapshot.tassoPulsanteArchivio(
                                tastiera,
                                ripetizione
                            )
                        },
                    caricamentoIniziale =
                        caricamentoIniziale,
                    sincronizzazioneInCorso =
                        false,
                    mostraInserisciAutomaticamente =
                        azioneRemota
                )

                // weight(1f) gives this box the height left under the filter bar.
                Box(
                    modifier =
                        Modifier.weight(
                            1f
                        )
                ) {
                    // Drawn only while avvisoApp is set.
                    snapshot.avvisoApp?.let {
                        AvvisoTelecomando(
                            testo =
                                it.messaggio,
                            modifier =
                                Modifier.align(
                                    Alignment.BottomCenter
                                )
                        )
                    }

                    Column(
                        modifier =
                            Modifier.fillMaxSize()
                                .padding(
                                    6.dp
                                )
                    ) {
                        BoxWithConstraints(
                            modifier =
                                Modifier.fillMaxSize()
                        ) {
                            // maxHeight.value is the available height in dp as a Float. For the
                            // detail title, only the inner index is range-checked: a missing item
                            // gives an empty title, while canale still indexes categorie directly.
                            VetrinaArchivioModerno(
                                app = applicazione,
                                stato = snapshot,
                                altezzaContenitoreDp =
                                    maxHeight.value,
                                aperto =
                                    { indice, dettaglio, pagine, totali ->
                                        snapshot.apri(
                                            ArchivioModernoStato.Zona.VETRINA,
                                            indice,
                                            dettaglio,
                                            pagine,
                                            totali
                                        )
                                    },
                                argomentoDettaglio =
                                    { canale, imdb ->
                                        snapshot.categorie[canale].contemporanei
                                            .getOrNull(
                                                imdb
                                            )?.titolo
                                            ?: ""
                                    },
                                apriSelezioneTorretta =
                                    { proprieta ->
                                        snapshot.apriSelezioneTorretta(
                                            applicazione,
                                            proprieta
                                        )
                                    },
                                tassoPulsante =
                                    { tastiera, ripetizione ->
                                        snapshot.tassoPulsanteArchivio(
                                            tastiera,
                                            ripetizione
                                        )
                                    }
                            )
                        }
                    }
                }
            }
        }
    }

    // The first element of the filter result supplies the avatar and name shown in the menu.
    val profilo =
        host.first

    if (tocco) {
        ConCapsula(
            applicazione,
            null,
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

        Voce.PROFILI -> {
            applicazione.navigazione.vai(
                Pagina.PROFILI,
                false
            )
        }

        Voce.RICARICA -> {
            applicazione.home.apri(
                Scheda.HOME
            )

            applicazione.navigazione.vai(
                Pagina.DASHBOARD,
                false
            )
        }

        Voce.LIVE -> {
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
