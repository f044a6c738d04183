/*
 * A single-argument callback bound to an Applicazione, in which classId picks how an incoming
 * value is handled. The branches store the value, change navigation, or start work on
 * applicazione.scope. Many branches take a version string and refresh or clear the matching cache
 * only when the version is new or changed. Every branch returns Unit except 15, which returns the
 * result of privacy.wrap.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.launch

import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Portabilita
import top.comunicazione.player.core.Squadre

class ApplicazioneLambda2(
    val captured0: Applicazione,
    private val classId: Int,
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        val applicazione = captured0
        return when (classId) {
            0 -> {
                applicazione.memoria.set("eventi_durevoli", p1 as String)
                Unit
            }
            1 -> {
                applicazione.sonda.invia("immagini", p1 as Map<String, Any?>, false)
                Unit
            }
            2 -> {
                val pagina = p1 as Pagina
                // Only the profile list and profile PIN pages close the session; any other page
                // leaves it open.
                if (pagina == Pagina.PROFILI || pagina == Pagina.PIN_PROFILO) {
                    applicazione.chiudiSessioneXxx()
                }
                Unit
            }
            3 -> {
                val squadra = p1 as Squadre.Squadra
                val voce = HomeStato.Voce.HOME
                // Outside touch mode, if the dashboard is current with the home tab showing, the
                // team opens over it and the call returns early. Otherwise the request is stored
                // in TastiFondale, the old stato is cleared, the action is logged and navigation
                // moves to the team page.
                if (applicazione.modalitaCorrente() != Modalita.TOUCH) {
                    val pagina = Pagina.DASHBOARD
                    if (applicazione.navigazione.corrente == pagina && applicazione.home.scheda == HomeStato.Scheda.HOME) {
                        TastiFondale.apriSopra(applicazione, squadra, pagina, voce, null)
                        return Unit
                    }
                }
                TastiFondale.richiesta = PaginaSquadra.Richiesta(squadra, voce, null, null)
                TastiFondale.stato = null
                applicazione.azione("squadra", "apri " + squadra.id)
                applicazione.navigazione.vai(Pagina.SQUADRA, false)
                Unit
            }
            4 -> {
                val bloccato = p1 as Boolean
                val navigazione = applicazione.navigazione
                val pagina = Pagina.BLOCCATO
                // True moves to the locked page. False leaves it through entra only when the
                // locked page is current, so unlocking from another page does not change
                // navigation.
                if (bloccato) {
                    navigazione.vai(pagina, false)
                } else if (navigazione.corrente == pagina) {
                    navigazione.entra(false)
                }
                Unit
            }
            5 -> {
                val versione = p1 as Long?
                if (versione == null) {
                    // At most one list request per minute
                    val adesso = System.currentTimeMillis()
                    // If the last request was at 100000 ms, a call at 150000 is skipped because
                    // 50000 < 60000, while a call at 160000 launches.
                    if (adesso - applicazione.ultimaRichiestaDati >= 60000L) {
                        applicazione.ultimaRichiestaDati = adesso
                        applicazione.scope.launch { applicazione.chiediDatiLista() }
                    }
                } else {
                    // With a version, the request starts only when the playlist has a non-blank
                    // username and the version is newer than the stored one, or none is stored.
                    // The time is recorded here too, so the one-minute limit on null calls counts
                    // from this request.
                    val playlist = applicazione.portabilita.lista()
                    if (playlist != null) {
                        val playlistUsername = playlist.playlistUsername
                        if (!playlistUsername.isNullOrBlank()) {
                            val versioneNota = Portabilita.stato(playlist.extra).versione
                            if (versioneNota == null || versione > versioneNota) {
                                applicazione.ultimaRichiestaDati = System.currentTimeMillis()
                                applicazione.scope.launch { applicazione.chiediDatiLista() }
                            }
                        }
                    }
                }
                Unit
            }
            6 -> {
                val s = p1 as String?
                applicazione.scope.launch { applicazione.vetrine.versione(s) }
                Unit
            }
            7 -> {
                applicazione.generi.aggiornaVersione(p1 as String?)
                Unit
            }
            8 -> {
                val s = p1 as String?
                applicazione.scope.launch { applicazione.versioneGrafica(s ?: return@launch) }
                Unit
            }
            9 -> {
                val s = p1 as String?
                val righeServer = applicazione.righeServer
                // A blank or unchanged version is ignored. A new version is stored, and the actor
                // cache is cleared while holding its lock.
                if (!s.isNullOrBlank() && s != righeServer.versioneAttori) {
                    righeServer.versioneAttori = s
                    synchronized(righeServer.attori) {
                        righeServer.attori.clear()
                    }
                }
                Unit
            }
            10 -> {
                val s = p1 as String?
                applicazione.scope.launch { applicazione.leggiPiuCercati(s) }
                Unit
            }
            11 -> {
                val s = p1 as String?
                applicazione.scope.launch { applicazione.versioneSquadre(s ?: return@launch) }
                Unit
            }
            12 -> {
                val s = p1 as String?
                applicazione.scope.launch { applicazione.versioneCampionati(s ?: return@launch) }
                Unit
            }
            13 -> {
                val s = p1 as String?
                val correlati = applicazione.correlatiModerno
                if (s != null) {
                    // The cache is cleared only when a known version differs from the new one. The
                    // first version is just recorded, and null changes nothing.
                    if (correlati.versioneNota != null && correlati.versioneNota != s) {
                        correlati.cache.clear()
                    }
                    correlati.versioneNota = s
                }
                Unit
            }
            14 -> {
                for ((risorsa, versione) in p1 as Map<String, String?>) {
                    val cache = applicazione.cacheDispositivo
                    // A null or blank version is skipped, so the resource keeps its earlier
                    // version.
                    if (!versione.isNullOrBlank()) {
                        cache.versioni[risorsa] = versione
                    }
                }
                Unit
            }
            15 -> {
                applicazione.privacy.wrap(p1 as String)
            }
            16 -> {
                val riga = p1 as Map<String, Any?>
                // A new PlaylistsPerAttivazione is built on every call and given the row together
                // with the application.
                applicazione.scope.launch { applicazione.attivazione.applicaDaLoggata(PlaylistsPerAttivazione(applicazione), riga) }
                Unit
            }
            else -> {
                // Any classId outside 0 to 16 treats the argument as a carousel tile, logs the
                // action and opens the tile's title.
                val tessera = p1 as CaroselloStato.Tessera
                applicazione.azione("home", "carosello")
                applicazione.apriScheda(tessera.titolo)
                Unit
            }
        }
    }
}
