/*
 * Connects the app to the download manager. It picks and remembers a storage folder per profile,
 * builds a Deposito for each folder key, and lazily creates GestoreScaricati with callbacks that
 * point back here. chiediOra checks the entry, free space, list expiry and the connection limit,
 * then either asks for confirmation or hands a Scaricato to parti, which queues it. fineVisione
 * and riavvia use the shared pausaPer to resume downloads paused for playback. The Compose state
 * fields (scelte, domanda, chiediNotifiche) are how the UI observes these changes.
 */
package top.comunicazione.player.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.OpzioneImp
import top.comunicazione.player.android.PlayerAperto
import top.comunicazione.player.android.RichiestaVod
import top.comunicazione.player.android.Riproduttore
import top.comunicazione.player.android.suAvviso
import java.io.File
import java.io.StringReader

/**
 * Collega l'app al gestore dei download: sceglie la cartella in cui salvare, decide se chiedere prima
 * di scaricare, fa partire i download e apre nel player un titolo già scaricato.
 */
class ScaricaApp(val app: Applicazione) {

    @Volatile
    var inAttesaDelPermesso: String? = null

    /** Il riproduttore per cui i download sono stati messi in pausa; null se nessuno. */
    @Volatile
    var pausaPer: Any? = null

    /**
     * Measures free and total space for a file. It is shared by every DepositoFile built in
     * deposito and by volumi().
     */
    val spazio: (File) -> Scaricati.Spazio = { Scaricati.Spazio.ariaDi(it) }

    /** Le cartelle dei volumi disponibili, con l'etichetta leggibile del volume oppure null. */
    val cartelleVolumi: () -> List<Pair<File, String?>> = {
        val sm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            app.getSystemService(Context.STORAGE_SERVICE) as? StorageManager else null
        val dirs = try { app.getExternalFilesDirs(null).toList() } catch (e: Exception) { emptyList() }
        val out = mutableListOf<Pair<File, String?>>()
        dirs.forEach { dir ->
            if (dir != null) {
                // The volume label is read only on API 24+, and any failure gives a null label, so
                // one odd volume still keeps its directory.
                val desc = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sm != null) sm.getStorageVolume(dir)?.getDescription(app) else null
                } catch (e: Exception) { null }
                // Null entries from getExternalFilesDirs are skipped. If none remain, the internal
                // files dir is added after the loop, so the list is never empty.
                out.add(dir to desc)
            }
        }
        if (out.isEmpty()) out.add(app.filesDir to null)
        out
    }

    /**
     * These callbacks reach gestore only when they are invoked, so the lazy manager is built on
     * first use rather than during construction.
     */
    init {
        app.connessioni.downloadInCorso = { gestore.downloadAperto() }
        app.connessioni.downloadChiusoDaPoco = { gestore.chiusoDaPoco() }
    }

    /**
     * The default start job. avviaSubito and avviaAllAvvio compare against it by identity (===) to
     * tell whether the manager still uses it or has been given another one.
     */
    val lavoroDiServizio: () -> Unit = { QrMatrice.accoda(app) }

    val gestore: GestoreScaricati by lazy {
        // The download index lives under the internal files dir, whichever storage folder holds
        // the media.
        val indice = File(app.filesDir, "scaricati/indice.json")
        GestoreScaricati(
            indice,
            ReteFileAndroid({ app.privacy.wrap(it) }, Riproduttore.UA_BROWSER),
            deposito,
            app.orologio,
            lavoroDiServizio,
        ).apply {
            // Replaced by a lambda that reads this class's deposito field at each call, rather
            // than the value passed to the constructor.
            deposito = { k -> this@ScaricaApp.deposito(k) }
            // While the default job is still set, starting immediately enqueues it with allAvvio =
            // true; any replaced job is simply called.
            avviaSubito = {
                if (avviaLavoro === lavoroDiServizio) QrMatrice.accoda(app, allAvvio = true) else avviaLavoro()
            }
            // Un download della lista selezionata occupa una visione quando le connessioni attive sono già al massimo.
            occupata = { voce, _ ->
                if (voce.lista.isEmpty()) false
                else if (voce.lista != app.archivio.selezionata()?.playlistName) false
                else {
                    // controlla() is called before tenuta is read, so the check uses the reading
                    // it produces.
                    app.connessioni.controlla()
                    val lettura = app.connessioni.tenuta?.l
                    // Busy only with a real limit that is reached: max 2 and 2 active gives true,
                    // while max 0 or no reading gives false.
                    !(lettura == null || lettura.max <= 0 || lettura.attive < lettura.max)
                }
            }
            // Telemetry errors are swallowed so that tracking cannot break the manager's change
            // callback.
            suCambio = { voce, n ->
                try { app.telemetria.track("download", Vod.metaEvento(voce, n)) } catch (e: Exception) {}
            }
        }
    }

    /**
     * Same choice as avviaSubito, for use at app start and after riavvia.
     */
    val avviaAllAvvio: () -> Unit = {
        if (gestore.avviaLavoro === lavoroDiServizio) QrMatrice.accoda(app, allAvvio = true) else gestore.avviaLavoro()
    }

    /** Il deposito adatto alla cartella: pubblica (MediaStore o file), SAF oppure file normale. */
    val deposito: (String) -> Deposito = { k ->
        if (k != "pubblica:download" && k != "pubblica:film") {
            // SAF keys get DepositoSaf, which reports the first volume's space or Spazio(0, 0).
            // Any other non-public key is treated as a plain file path.
            if (DownloadUtils.saf(k)) DepositoSaf(app, k) { volumi().firstOrNull()?.spazio ?: Scaricati.Spazio(0, 0) } else DepositoFile(File(k), { spazio(it) })
        } else if (DownloadUtils.pubblicaConMediaStore()) {
            // The two public keys go through MediaStore when DownloadUtils allows it, with the
            // cleaned app name passed along.
            DepositoMediaStore(app, k, nomeApp())
        } else {
            // Otherwise the public folder is a file path, and the original key is kept as the
            // third argument.
            DepositoFile(DownloadUtils.cartellaPubblicaFile(k, nomeApp()), { spazio(it) }, k)
        }
    }

    /** Cambia a ogni scelta ricordata o dimenticata, così chi legge le scelte si aggiorna. */
    var scelte by mutableIntStateOf(0)

    var alberoScelto by mutableStateOf<Uri?>(null)

    var permessoRisposto by mutableStateOf<Boolean?>(null)

    /** La domanda di conferma prima di scaricare; null quando non c'è. */
    var domanda by mutableStateOf<Domanda?>(null)

    /** Diventa true quando serve chiedere il permesso per le notifiche. */
    var chiediNotifiche by mutableStateOf(false)

    /**
     * In chiediOra, no does nothing and si starts the prepared download.
     */
    class Domanda(val testo: String, val no: () -> Unit, val si: () -> Unit)

    /**
     * chiave is the folder key (a path, a SAF key or pubblica:*); testo is the label shown.
     */
    data class SceltaCartella(val chiave: String, val testo: String)

    /**
     * Without a selected list there is no profile, so the default folder is used.
     */
    fun cartellaInUso(): String {
        val profilo = profilo() ?: return cartellaPredefinita()
        return cartellaScelta(profilo) ?: cartellaPredefinita()
    }

    /** Il volume scelto nelle impostazioni, altrimenti il primo, altrimenti la cartella interna dell'app. */
    fun cartellaPredefinita(): String {
        val volumi = volumi()
        val scelto = app.memoria.get("scarica_volume")
        // Example: the setting matches the second volume's path, so that volume is used. An
        // unmatched or missing setting falls back to the first volume.
        val volume = volumi.firstOrNull { it.cartella == scelto } ?: volumi.firstOrNull()
        return volume?.cartella ?: File(app.filesDir, "scaricati").path
    }

    fun cartellaScelta(profilo: String): String? {
        // Letto per osservare i cambi delle scelte.
        scelte
        // A blank stored value counts as no choice, so callers fall back to the default.
        return app.memoria.get(DownloadUtils.chiaveScelta(profilo))?.takeIf { it.isNotBlank() }
    }

    fun chiedi(titolo: Titolo, episodio: Episodio?, stagioni: Map<String, List<Episodio>>) {
        // Adult titles are ignored. chiediOra repeats the check because it can also be called
        // directly.
        if (app.titoloAdulto(titolo)) return
        app.scope.launch { chiediOra(titolo, episodio, stagioni) }
    }

    suspend fun chiediOra(titolo: Titolo, episodio: Episodio?, stagioni: Map<String, List<Episodio>>) {
        if (app.titoloAdulto(titolo)) return
        val profilo = profilo() ?: return
        val id = if (episodio != null) DownloadUtils.idEpisodio(episodio.id) else DownloadUtils.idFilm(titolo.id)
        val esistente = gestore.voce(id, profilo)
        // Any existing entry stops the request unless it is "interrotto"; parti then removes that
        // interrupted entry.
        if (esistente != null && esistente.stato != "interrotto") return
        // Runs before cartellaInUso, so a SAF choice that was lost is forgotten first and the
        // default is used.
        verificaCartella()
        val cartella = cartellaInUso()
        if (deposito(cartella).spazio().troppoPieno) {
            suAvviso("Spazio quasi esaurito: libera spazio o scegli un'altra memoria in Impostazioni")
            return
        }
        // Without a playable URL the request ends silently.
        val url = app.urlVod(RichiestaVod(titolo, episodio, stagioni)) ?: return
        // Se un nostro download è già attivo, occupa già una visione e non ne serve un'altra.
        val giaAttivo = gestore.connessioniProprie() > 0 || gestore.voci.any { DownloadUtils.attivo(it) }

        val esito = app.connessioni.controlla()
        if (esito is ConnessioniStato.Esito.Scaduta) {
            val l = esito.l
            app.listaScaduta(Scadenza.Info(l.scadenza, l.stato), esito.via, "download")
            suAvviso("La tua lista è scaduta: rivolgiti a chi te l'ha data")
            return
        }
        // Example: max 1 with a device already connected and nothing of ours running shows the
        // singular message and stops.
        if (esito is ConnessioniStato.Esito.Piene && !giaAttivo) {
            app.connessioniPiene(esito.l, esito.via, "download", emptyMap())
            val max = esito.l.max
            val testo = if (max == 1) "La tua lista consente 1 visione alla volta e c'è già 1 dispositivo collegato"
            else "La tua lista consente {n} visioni alla volta e ci sono già {n} dispositivi collegati".replace("{n}", max.toString())
            suAvviso(testo)
            return
        }

        val lettura = app.connessioni.tenuta?.l
        val lista = app.archivio.selezionata()?.playlistName ?: ""
        val estensioneTitolo = titolo.extension
        // The episode's extension wins, then the title's. Both missing or empty gives "mp4".
        val estensione = (episodio?.extension ?: estensioneTitolo ?: "").ifEmpty { "mp4" }
        // The expiry comes from the current reading, else from the stored expiry of the list.
        val scadenza = lettura?.scadenza ?: app.scadenzaDi(lista)?.exp
        val scaricato = Scaricato(
            id, profilo, lista, titolo.id, episodio?.id, titolo.serie, titolo.nome, episodio?.stagione,
            episodio?.numero, episodio?.titolo, episodio?.immagine ?: titolo.locandina, titolo.categoryId,
            estensione, titolo.versioneInUso?.q, url, cartella, DownloadUtils.nomeFile(id, estensione),
            episodio?.durataSec, scadenza,
        )
        // With a limit of 1 the user must confirm, with a larger limit they are warned and it
        // starts, and with no limit or an already active download it just starts.
        val max = lettura?.max ?: 0
        if (!giaAttivo && max > 0) {
            if (max == 1) {
                domanda = Domanda(
                    "Durante il download non potrai guardare nulla: la tua lista consente 1 visione alla volta. Scarico lo stesso?",
                    {},
                    { parti(scaricato) },
                )
                return
            }
            suAvviso("Il download occupa una delle tue {n} visioni alla volta".replace("{n}", max.toString()))
            parti(scaricato)
            return
        }
        parti(scaricato)
    }

    /** Il download attivo della lista selezionata, da mettere in pausa durante una visione. */
    fun daMettereInPausa(): Scaricato? {
        // Returns null when no list is selected. Otherwise it gives the first active entry of that
        // list.
        val lista = app.archivio.selezionata()?.playlistName ?: return null
        return gestore.voci.firstOrNull { it.lista == lista && DownloadUtils.attivo(it) }
    }

    fun dimenticaScelta(profilo: String) {
        app.memoria.remove(DownloadUtils.chiaveScelta(profilo))
        sceltaRicordata(profilo, false)
        // Bumped after both stores are updated, so observers of cartellaScelta re-read.
        scelte++
    }

    fun dimenticaSceltePerLista(lista: String) {
        // An entry is forgotten when its text before the last '#' equals the list name, or the
        // whole entry does when it has no '#'.
        registro().filter { it.substringBeforeLast("#") == lista }.forEach { dimenticaScelta(it) }
    }

    /** A fine visione, dopo 3 secondi, riprende i download messi in pausa per guardare. */
    fun fineVisione(riproduttore: Riproduttore) {
        val per = pausaPer
        // Downloads paused for a different player stay paused.
        if (per != null && per !== riproduttore) return
        // Nothing to do if no player holds the pause and no entry is paused with motivo "guarda".
        if (per == null && gestore.voci.none { it.stato == "in_pausa" && it.motivo == "guarda" }) return
        app.scope.launch {
            delay(3000L)
            val ora = pausaPer
            // Checked again after the delay, because another player may have taken the pause in
            // those 3 seconds.
            if (ora == null || ora === riproduttore) {
                pausaPer = null
                gestore.voci.filter { it.stato == "in_pausa" && it.motivo == "guarda" }.forEach { fatto ->
                    app.azione("scarica", "riprende dopo la visione ${fatto.id}")
                    val gestore = gestore
                    // The entry is re-read by id and profile, since the filtered snapshot may be
                    // stale. Only entries still "in_pausa" move to "in_attesa" with motivo
                    // cleared.
                    val voce = gestore.voce(fatto.id, fatto.profilo)
                    if (voce != null && voce.stato == "in_pausa") {
                        gestore.passa(voce, "in_attesa") { it.copy(motivo = null) }
                        gestore.avvia()
                    }
                }
            }
        }
    }

    /** Il nome dell'app ripulito per usarlo come nome di cartella. */
    fun nomeApp(): String {
        val grezzo = try { app.applicationInfo.loadLabel(app.packageManager).toString() } catch (e: Exception) { "" }
        // Keeps letters, digits, space, '_' and '-': "Mio Player!" becomes "Mio Player". An empty
        // result or a label failure gives "Player".
        return Regex("[^A-Za-z0-9 _-]").replace(grezzo, "").trim().ifEmpty { "Player" }
    }

    /**
     * The volume type is found by matching the key against each volume's path. Keys that match
     * none get a null type.
     */
    fun nomeCartella(chiave: String): String =
        DownloadUtils.nome(chiave) { p -> volumi().firstOrNull { it.cartella == p }?.tipo }

    internal fun opzioneImpostazioni(apri: () -> Unit): OpzioneImp {
        val cartella = cartellaInUso()
        val libero = try { deposito(cartella).spazio() } catch (e: Exception) { null }
        val valore = nomeCartella(cartella)
        // No subtitle when space cannot be read or the total is 0.
        val sottotitolo = libero?.takeIf { it.totale > 0L }?.let {
            "{spazio} liberi".replace("{spazio}", DownloadUtils.testoSpazio(it.libero))
        }
        return OpzioneImp("Registrazioni", sottotitolo, "imp-download", valore = valore, azione = apri)
    }

    fun parti(scaricato: Scaricato) {
        // An interrupted entry of the same title (chiediOra lets only those through) makes way for the new request.
        gestore.cambia { l -> l.filterNot { it.id == scaricato.id && it.profilo == scaricato.profilo && it.stato == "interrotto" } }
        // Read before accoda, so the new entry is not counted. The notice appears only if it was
        // queued while another download was running.
        val inCorso = DownloadUtils.inCorso(gestore.voci) > 0
        if (gestore.accoda(scaricato) && inCorso) suAvviso("In attesa: parte quando finisce il download in corso")
        // From Android 13 notifications need a runtime permission. The flag asks the UI to request
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            chiediNotifiche = true
        }
    }

    /** Profilo attivo della lista selezionata; null se nessuna lista è selezionata. */
    fun profilo(): String? {
        val playlist = app.archivio.selezionata() ?: return null
        // The profile is built from the list name and the profile in use from the list's extra
        // data.
        return DownloadUtils.profilo(playlist.playlistName, Profili.inUso(playlist.extra))
    }

    /** I profili per cui è stata ricordata la cartella scelta. */
    fun registro(): MutableSet<String> {
        val letti = try {
            // The registry is a JSON array stored as text. A missing value reads as an empty
            // array.
            val serializzato = app.memoria.get("scarica_cartelle_scelte") ?: "[]"
            (Json.Lettore(StringReader(serializzato)).valore() as? List<*>)?.let { valori ->
                val testi = ArrayList<String>()
                for (valore in valori) {
                    val testo = when (valore) {
                        null -> null
                        is String -> valore
                        is Int, is Long -> valore.toString()
                        is Number -> {
                            val d = valore.toDouble()
                            // Whole numbers under 1e15 are written without decimals (3.0 becomes
                            // "3"); others keep their form (2.5 stays "2.5"). Nulls and other
                            // types are dropped.
                            if (d == Math.floor(d) && Math.abs(d) < 1E15) d.toLong().toString() else d.toString()
                        }
                        is Boolean -> valore.toString()
                        else -> null
                    }
                    if (testo != null) testi.add(testo)
                }
                // Duplicates collapse and the first order is kept.
                LinkedHashSet(testi)
            }
        } catch (e: Exception) { null }
        // A parse failure or non-array value yields an empty set. Each call returns a new set, so
        // changes persist only through sceltaRicordata.
        return letti ?: LinkedHashSet()
    }

    fun riavvia() {
        // Restart everything when no player holds the pause or no player is alive. Otherwise
        // downloads paused for playback are left to fineVisione.
        val tutti = pausaPer == null || Riproduttore.vivi.isEmpty()
        if (gestore.riavvia(tutti)) {
            // Only when gestore.riavvia reports true is the pause cleared (for a full restart) and
            // the start job run.
            if (tutti) pausaPer = null
            avviaAllAvvio()
        }
    }

    /** Apre nel player un titolo scaricato, se il file c'è ancora e la lista non è scaduta. */
    fun riproduci(v: Scaricato) {
        app.scope.launch {
            val d = deposito(v.cartella)
            val sorgente = withContext(Dispatchers.IO) { try { d.sorgente(v) } catch (e: Exception) { null } }
            if (sorgente == null) {
                withContext(Dispatchers.IO) {
                    // The manager drops missing entries only when the storage is reachable and
                    // this file is confirmed gone.
                    try { if (d.disponibile() && d.sparito(v)) gestore.togliSparite() } catch (e: Exception) {}
                }
                suAvviso("Il file non c'è più: cancellalo e scaricalo di nuovo")
                return@launch
            }
            // Uses the list's current expiry info, else the expiry saved in the entry with no
            // state.
            val info = app.scadenzaDi(v.lista) ?: Scadenza.Info(v.scadenza, null)
            val ora = System.currentTimeMillis()
            val exp = info.exp
            // exp is in seconds and compared in milliseconds. Playback is allowed unless the state
            // is "Expired" or exp has passed, and a null exp always allows it.
            if (!info.stato.equals("Expired", ignoreCase = true) && (exp == null || exp * 1000 > ora)) {
                val titolo = Titolo(v.titoloId, v.nome, v.locandina, v.categoria, v.estensione, v.serie)
                val episodio = v.episodio?.let {
                    // Missing episode data defaults to season "1" and number 0.
                    Episodio(it, v.nomeEpisodio ?: "", v.stagione ?: "1", v.numero ?: 0, v.estensione, v.durataSec, null, null, null)
                }
                // Riprende dal punto salvato solo se non è all'inizio né quasi alla fine.
                val riprendi = app.ripresaDi(titolo, episodio?.id)?.let { r ->
                    val t = r.resumeTime
                    // With duration 3600, resume needs 5 < t < 3420 (both bounds give 3420). With
                    // duration 1000 the tighter bound is 820. An unknown duration accepts any t >
                    // 5.
                    if (t > 5L && (r.duration <= 0L || (t < r.duration - 180L && t < r.duration * 0.95))) t else null
                }
                // Resume time is in seconds and the player start is in milliseconds.
                val inizio = (riprendi ?: 0L) * 1000
                app.playerAperto = PlayerAperto(RichiestaVod(titolo, episodio, emptyMap(), inizio, v.nome, sorgente), null, 2)
                app.navigazione.vai(Pagina.PLAYER, false)
                return@launch
            }
            suAvviso("La tua lista è scaduta: rivolgiti a chi te l'ha data")
        }
    }

    fun sceltaRicordata(profilo: String, ricorda: Boolean) {
        val s = registro()
        val cambiato = if (ricorda) s.add(profilo) else s.remove(profilo)
        // Written only when add or remove actually changed the set.
        if (cambiato) app.memoria.set("scarica_cartelle_scelte", Xui.serializza(s.toList()))
    }

    /** Le cartelle proposte; quella in uso va in testa se non è tra queste. */
    fun scelteFisse(): ArrayList<SceltaCartella> {
        fun con(chiave: String, spazio: Scaricati.Spazio): SceltaCartella =
            SceltaCartella(chiave, nomeCartella(chiave) + " · " + "{spazio} liberi".replace("{spazio}", DownloadUtils.testoSpazio(spazio.libero)))

        val volumi = volumi()
        val primo = volumi.firstOrNull()
        val fisse = ArrayList<SceltaCartella>()
        if (primo != null) {
            // The first volume appears along with both public keys, which show the first volume's
            // free space.
            fisse.add(con(primo.cartella, primo.spazio))
            fisse.add(con("pubblica:download", primo.spazio))
            fisse.add(con("pubblica:film", primo.spazio))
        }
        for (v in volumi.drop(1)) fisse.add(con(v.cartella, v.spazio))
        val inUso = cartellaInUso()
        // A folder in use that is not listed goes first, labeled without any space figure.
        if (fisse.none { it.chiave == inUso }) fisse.add(0, SceltaCartella(inUso, nomeCartella(inUso)))
        return fisse
    }

    /** Se la cartella SAF scelta non è più accessibile, dimentica la scelta e torna a quella dell'app. */
    fun verificaCartella() {
        val profilo = profilo() ?: return
        val cartella = cartellaScelta(profilo) ?: cartellaPredefinita()
        // Only SAF folders are checked. Losing access removes the stored key and bumps scelte, so
        // the default is used.
        if (DownloadUtils.saf(cartella) && !DownloadUtils.permesso(app, cartella)) {
            app.memoria.remove(DownloadUtils.chiaveScelta(profilo))
            scelte++
            app.azione("impostazioni", "cartella delle registrazioni persa")
            suAvviso("La cartella delle registrazioni non è più disponibile: uso la cartella dell'app")
        }
    }

    fun volumi(): ArrayList<Scaricati.Volume> {
        return ArrayList(cartelleVolumi().mapIndexed { i, (dir, etichetta) ->
            val cartella = File(dir, "scaricati")
            // Each volume's folder is its "scaricati" subfolder. Space is measured there, and the
            // type comes from its index, label and path.
            Scaricati.Volume(cartella.path, DownloadUtils.tipoVolume(i, etichetta, dir.path), spazio(cartella))
        })
    }

    /**
     * Formats a size and an item count, e.g. "{spazio} · 4".
     */
    fun testoOccupato(o: Scaricati.Occupato): String =
        "{spazio} · {n}".replace("{spazio}", DownloadUtils.testoSpazio(o.byte)).replace("{n}", o.numero.toString())
}
