/*
 * Maps a fixed integer selector to one value or action built from the shared Applicazione, so a
 * single class can act as many zero-argument providers. Each invoke call branches on classId and
 * returns a plain value, a newly built state object whose callbacks point back into the
 * application, or Unit after a side effect. Nothing is cached, so each call rebuilds its objects,
 * and callers that need one shared instance must keep the result themselves. An unmatched selector
 * falls back to the full DNS list.
 */
package top.comunicazione.player.android

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import top.comunicazione.player.core.AvvioProfilo
import top.comunicazione.player.core.ConnessioniStato
import top.comunicazione.player.core.GeneriStato
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliIniziali
import top.comunicazione.player.core.Risposta
import top.comunicazione.player.core.Proxy
import top.comunicazione.player.core.SecondoPiano
import top.comunicazione.player.core.SegnaliModalita
import top.comunicazione.player.core.SessioneXxx
import top.comunicazione.player.core.Sincronia
import top.comunicazione.player.core.SquadreStato
import top.comunicazione.player.core.Xui

/**
 * Implementing () -> Any? lets an instance be passed wherever a provider lambda is expected;
 * classId is fixed at construction and chooses the branch.
 */
internal class ApplicazioneFornitori(
    private val applicazione: Applicazione,
    private val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        val applicazione = applicazione
        val classId = classId
        when (classId) {
            // This yields null both when the key is absent and when the stored text is not an
            // integer.
            0 -> return applicazione.domini.memoria.get("catena_forzata")?.toIntOrNull()
            1 -> return Xui.apiUrlFor(applicazione.archivio.selezionata(), applicazione.config.allDns())
            2 -> {
                applicazione.soccorsoDns("catalogo")
                return Unit
            }
            3 -> return applicazione.archivio.lista().isNotEmpty()
            4 -> return applicazione.archivio.selezionata() != null
            5 -> {
                applicazione.esci()
                return Unit
            }
            6 -> {
                // With no selected playlist there is nothing to check, so startup goes straight to
                // the dashboard.
                val p = applicazione.archivio.selezionata() ?: return AvvioProfilo.Esito.DASHBOARD
                // Resuming the initial-profile setup takes priority over every other outcome.
                if (ProfiliIniziali.inCorso(p.extra) && ProfiliIniziali.riprende(applicazione.profiliIniziali(), p.extra)) {
                    return AvvioProfilo.Esito.CREAZIONE
                }
                // This is read only by the final PIN decision.
                val sessioneSbloccata = applicazione.modalitaCorrente() == Modalita.TOUCH && applicazione.stileModerno.acceso
                val profili = Profili.elenco(p.extra)
                // With no stored profiles, only creation is possible.
                if (profili.isEmpty()) return AvvioProfilo.Esito.CREAZIONE
                // "profiloInUso" può essere salvato come testo, intero, decimale o booleano
                val valore = p.extra["profiloInUso"]
                val testo = when (valore) {
                    null -> null
                    is String -> valore
                    is Int, is Long -> valore.toString()
                    is Number -> {
                        val d = valore.toDouble()
                        // For example, 3.0 becomes "3" and 2.5 stays "2.5". Magnitudes of 1e15 or
                        // more keep the double's own text and are not passed through toLong.
                        if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
                    }
                    is Boolean -> valore.toString()
                    else -> null
                }
                // For example, "4" becomes 4, "2.7" is truncated to 2, and "true" or non-numeric
                // text becomes null.
                val inUso = testo?.toDoubleOrNull()?.toInt()
                // A single profile needs no choice. With several, the user must already have
                // chosen, and a stored index must match some profile's n.
                if (profili.size > 1) {
                    if (!Profili.scelto(p.extra)) return AvvioProfilo.Esito.SCELTA
                    if (inUso != null && profili.none { it.n == inUso }) return AvvioProfilo.Esito.SCELTA
                }
                // If the profile in use needs no PIN at entry, startup goes directly to the
                // dashboard.
                if (!Profili.profiloInUso(p.extra).pinAllIngresso) return AvvioProfilo.Esito.DASHBOARD
                // con lo stile moderno al tocco si torna alla scelta invece di chiedere il PIN
                return if (sessioneSbloccata) AvvioProfilo.Esito.SCELTA else AvvioProfilo.Esito.PIN
            }
            7 -> {
                val p = applicazione.archivio.selezionata()
                // This is null when no playlist is selected. daLeggere is true only when extra has
                // no "profili" key, which marks profiles as still to be read.
                applicazione.modificaProfilo = p?.let {
                    Applicazione.ModificaProfilo(
                        lista = it.playlistName,
                        bozza = Applicazione.bozzaNuova(it),
                        primo = true,
                        daLeggere = !it.extra.containsKey("profili"),
                    )
                }
                return Unit
            }
            8 -> {
                // Returns false without launching anything when there is no selection or no
                // initial profiles.
                if (applicazione.archivio.selezionata() == null || applicazione.profiliIniziali().isEmpty()) return false
                // Setting the flag before the launch means repeated calls return true without
                // starting a second run on the main dispatcher.
                if (!applicazione.inizialiInCorso) {
                    applicazione.inizialiInCorso = true
                    applicazione.scope.launch(Dispatchers.Main) { applicazione.eseguiProfiliIniziali() }
                }
                return true
            }
            9 -> {
                applicazione.chiudiSessioneXxx()
                return Unit
            }
            10 -> return System.currentTimeMillis()
            11 -> return applicazione.archivio.selezionata()?.playlistUsername
            12 -> {
                // Nothing is sent when no logged-in activation exists.
                applicazione.attivazione.loggata?.posta()
                return Unit
            }
            // Without a device id there is no identity at all, and username and profile are filled
            // only when a playlist is selected.
            13 -> return applicazione.identita.did()?.let { did ->
                GeneriStato.Identita(
                    did = did,
                    u = applicazione.archivio.selezionata()?.playlistUsername,
                    p = applicazione.archivio.selezionata()?.let { Profili.inUso(it.extra) },
                )
            }
            14 -> return applicazione.identita.did()
            // Hosts are collected in order: configured DNS entries, then the server-info host,
            // then the selected playlist's DNS host. Empty hosts are dropped and duplicates are
            // kept.
            15 -> return applicazione.config.allDns()
                .mapNotNull { Proxy.hostDi(it).takeIf(String::isNotEmpty) }
                .toMutableList<String>()
                .apply {
                    // Locale.ROOT keeps the lowercasing independent of the device language, for
                    // example the Turkish dotted and dotless i.
                    applicazione.archivio.serverInfo()?.let { add(it.host.lowercase(Locale.ROOT)) }
                    applicazione.archivio.selezionata()?.playlistDns?.let { Proxy.hostDi(it).takeIf(String::isNotEmpty)?.let(::add) }
                }
            16 -> return applicazione.domini.list()
                .mapNotNull { Proxy.hostDi(it).ifEmpty { null } }
            17 -> return applicazione.archivio.selezionata()?.playlistUsername
            18 -> return Pair(applicazione.identita.did(), applicazione.identita.segreto())
            19 -> return applicazione.config.corrente
            20 -> return applicazione.memoria.get("eventi_durevoli")
            // Each fetch lambda calls back into the application when invoked, and the page and
            // championship results are cast to Risposta.
            21 -> return SquadreStato(
                memoria = applicazione.memoria,
                scarica = { SquadreFetch(applicazione)(it) },
                scaricaPagina = { applicazione.squadraFetch(it.orEmpty()) as Risposta },
                scaricaPaginaGiorni = { nome, giorni -> applicazione.squadraFetch(nome.orEmpty(), giorni) as Risposta },
                scaricaCampionati = { applicazione.campionatiFetch(it) as Risposta },
            )
            22 -> return SegnaliModalita(
                uiTv = run {
                    // The safe cast makes a missing UI mode service count as "not TV" instead of
                    // throwing.
                    val mode = (applicazione.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)
                    mode != null && mode.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
                },
                leanback = applicazione.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK),
                fireTv = applicazione.packageManager.hasSystemFeature("amazon.hardware.fire_tv"),
                modello = Build.MODEL.orEmpty(),
                touch = applicazione.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN),
                faketouch = applicazione.packageManager.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH),
            )
            23 -> return SecondoPiano(applicazione.orologio)
            24 -> return Sincronia(
                archivio = applicazione.archivio,
                orologio = applicazione.orologio,
                domini = applicazione.domini,
                device = { applicazione.identita.did() },
                segreto = { applicazione.segretoHeader() },
            ).also { sync ->
                // Dati arrivati dal server: le pagine che leggono la lista si ridisegnano.
                sync.suCambiati = { applicazione.datiLista++ }
                // Each notification builds a new helper object and runs it once.
                sync.suProfiloSparito = { PortabilitaProfiloEliminato(applicazione)() }
                sync.suProfiliLetti = { PortabilitaDopoProfiliLetti(applicazione)() }
            }
            25 -> return SessioneXxx { System.currentTimeMillis() }
            // The use block closes the reader, and a missing or unreadable asset yields null.
            26 -> return try {
                applicazione.assets.open("profili-iniziali.json").bufferedReader().use { it.readText() }
            } catch (e: IOException) {
                null
            }
            27 -> return applicazione.reteDisponibile()
            // Each completed read notifies the application that account data changed.
            28 -> return ConnessioniStato(
                orologio = applicazione.orologio,
                leggiUserInfo = { applicazione.leggiUserInfoConnessione(it) },
            ).also { stato ->
                stato.suLettura = { applicazione.datiAccountCambiati() }
            }
            else -> return applicazione.config.allDns()
        }
    }
}
