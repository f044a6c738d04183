package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.emoji2.text.MetadataRepo
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.DashboardStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.UrlImmagine

object Ordine {

    @Composable
    fun PaginaDashboard(
        applicazione: Applicazione,
        activity: MainActivity,
    ) {
        val tocco = LocalTouch.current

        // Dati live caricati in background
        LaunchedEffect(Unit) {
            // Runs once per entry into composition and reloads only when the list is marked loaded
            // but no live channels are held yet.
            if (applicazione.config.isListaCaricata && applicazione.config.liveCanali.isEmpty()) {
                applicazione.caricaDatiLista()
            }
        }

        // EPG corrente per alcuni canali live
        LaunchedEffect(Unit) {
            // Nothing is fetched until a list has been loaded.
            if (applicazione.config.isListaCaricata) {
                applicazione.caricaEpgCorrenteVarie()
            }
        }

        // Reagisce al caricamento della lista
        applicazione.datiListaStato

        // ── Profilo attivo (tessere diverse se contenuti bambini) ──
        val profilo = applicazione.filtro().matcher as Profilo
        // filtro().matcher must be a Profilo here, otherwise the cast throws.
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
                MetadataRepo(epgCanale.first.aVideo, livePerLogo, null, statoDett)
            } else null
            listOf(
                TesseraDashboard("TV in diretta", "Canali e guida TV",
                    "\uf26c", ColoriDashboard.diretta, Pagina.LIVE,
                    uri = anteprimaLive),
                TesseraDashboard("Film",
                    applicazione.continuaTessera(false).firstOrNull()
                        ?.let { "Continua: ${it.nome}" } ?: "Tutti i film",
                    "\uf008", ColoriDashboard.film, Pagina.FILM,
                    uri = vistoVod(applicazione, false)),
                TesseraDashboard("Serie",
                    applicazione.continuaTessera(true).firstOrNull()
                        ?.let { "Continua: ${it.nome}" } ?: "Tutte le serie",
                    "\ue131", ColoriDashboard.serie, Pagina.SERIE,
                    uri = vistoVod(applicazione, true)),
                TesseraDashboard("Archivio TV", "Rivedi i programmi passati",
                    "\uf1da", ColoriDashboard.archivio, Pagina.ARCHIVIO),
            )
        }

        // ── Navigazione su linguette ──
        val stato = remember { DashboardStato() }

        /** Esegue l'esito di un'azione sulla dashboard. */
        fun esegui(esito: DashboardStato.Esito) {
            // Esiti not listed here are ignored.
            when (esito) {
                DashboardStato.Esito.APRI_TESSERA -> {
                    // An index outside the tile list opens nothing.
                    val tessera = tessere.getOrNull(stato.indice) ?: return
                    applicazione.navigazione.vai(tessera.pagina, false)
                }
                DashboardStato.Esito.CERCA -> applicazione.navigazione.vai(Pagina.CERCA, false)
                DashboardStato.Esito.IMPOSTAZIONI -> applicazione.navigazione.vai(Pagina.IMPOSTAZIONI, false)
                DashboardStato.Esito.CAMBIA_PROFILO -> applicazione.navigazione.vai(Pagina.PROFILI, false)
                DashboardStato.Esito.PRIVACY -> {
                    // The action is logged before the privacy setting is toggled.
                    applicazione.azione("dashboard", "privacy in dashboard")
                    val privacy = SceltaPrivacy(applicazione, applicazione.scope, "dashboard", 8)
                    privacy.suMessaggio = ::azioneMessaggio
                    privacy.commuta()
                }
                else -> {}
            }
        }

        // Runs after every successful composition, so the navigation state always follows the
        // current tile list and profile.
        SideEffect {
            stato.riassicuraSubFavoriti()
            // One slot more than the tiles: 4 tiles give 5, the child profile's 3 tiles give 4.
            stato.maxLinguette = tessere.size + 1
            // These names match the Pagina of each tile shown; the child profile has no ARCHIVIO
            // tile, so it is left out.
            stato.linguetteAttive = if (bambino) setOf("SERIE", "FILM", "LIVE")
                                    else setOf("SERIE", "FILM", "LIVE", "ARCHIVIO")
        }

        val profiliZoom = ricordaEvidenzaCambiaProfilo(tocco, applicazione)

        // Keyed only on tocco, so the listener keeps the tessere list it was given until touch
        // mode changes or the page leaves composition; onDispose removes the old listener before a
        // new one is registered.
        DisposableEffect(tocco) {
            val listener = PaginaDashboardUi.ascolta(activity, tocco, stato, tessere, applicazione)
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
                val tStatus = getTv(if (tocco) 16 else 40)
                // The avatar, logo and search row are aligned inside one box, so the logo stays
                // centred on the full width whatever the side widths.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = getTv(60), top = tStatus, end = getTv(60)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Top-bar highlights apply only without touch and with focus in the top zone.
                    val avatarAttivo = inAlto && stato.alto == DashboardStato.Alto.AVATAR
                    // && binds tighter than ||, so profiliZoom alone marks the change-profile
                    // control active, even in touch mode or away from the top zone.
                    val cambiaProfiloAttivo = inAlto && stato.alto == DashboardStato.Alto.CAMBIA_PROFILO || profiliZoom
                    // Chip avatar in alto a sinistra: nome + avatar del profilo attivo.
                    val azioneAvatar = remember(tessere, applicazione) { { esegui(DashboardStato.Esito.CAMBIA_PROFILO) } }
                    ChipAvatar(applicazione, profilo.avatar, profilo.nome, avatarAttivo, cambiaProfiloAttivo,
                        modifier = Modifier.align(Alignment.CenterStart),
                        onTap = azioneAvatar)
                    // Logo centrato assoluto al Box contenitore
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .height(getTv(if (tocco) 56 else 90)),
                    )
                    // Pill Cerca + puntini a destra (puntini solo fuori dal profilo bambino)
                    Row(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val cercaAttivo = inAlto && stato.alto == DashboardStato.Alto.CERCA
                        val azioneCerca = remember(applicazione, tessere) { { esegui(DashboardStato.Esito.CERCA) } }
                        PillolaCerca(cercaAttivo, tocco, azioneCerca)
                        // The child profile gets no dots button, so this bar offers it no way into
                        // settings.
                        if (!bambino) {
                            val puntiniAttivi = inAlto && stato.alto == DashboardStato.Alto.PUNTINI
                            val azionePuntini = remember(tessere, applicazione) { { esegui(DashboardStato.Esito.IMPOSTAZIONI) } }
                            PuntiniDashboard(puntiniAttivi, azionePuntini)
                        }
                    }
                }

                // Strip scadenza abbonamento
                StrisciaScadenza(
                    applicazione,
                    tocco,
                    modifier = Modifier.padding(top = getTv(if (tocco) 8 else 20)),
                )

                // Avviso versione app obsoleta: solo testo, l'aggiornamento
                // resta eventuale (download da sito).
                if (applicazione.config.appObsoleta) {
                    T("C'è una versione nuova dell'app: scaricala dal sito",
                        22, Colori.rosso,
                        modifier = Modifier.padding(horizontal = getTv(60), vertical = getTv(8)))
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

}
