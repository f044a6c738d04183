/*
 * Checks for app updates, downloads them, verifies them and installs them, and also runs the last
 * step of domain discovery. controlla runs automatically and asks the server at most once a day;
 * controllaManuale runs when the user asks. Both turn a server answer into an Aggiornamento.Nuova
 * through daRisposta, persist it with ricorda under agg_nuova, and expose it as proposta.
 * PropostaAggiornamento draws proposta, and its buttons call esegui, which moves the Stato through
 * SCARICO, VERIFICA and PRONTA before calling installa. installa can stop at PERMESSO until
 * installing is allowed. ultimoGradino reads a fixed external JSON that names a valid domain and
 * may also offer a version, which goes into the same proposta; passo logs the steps.
 */
package top.comunicazione.player.android

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import java.io.File
import java.io.StringReader
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Aggiornamento
import top.comunicazione.player.core.Identita
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

/**
 * Controllo, scaricamento, verifica e installazione degli aggiornamenti
 * dell'app, piu' l'ultimo gradino della catena di scoperta del dominio
 * ([ultimoGradino]).
 */
internal class Aggiornatore(val app: Applicazione) {

    // ── stato osservabile ────────────────────────────────────

    var proposta: Aggiornamento.Stato? by mutableStateOf(null, neverEqualPolicy())
    /**
     * Holds the newest version known this session, kept in step with agg_nuova by ricorda. It
     * stays set after the popup is dismissed, so controlla will not re-offer the same version
     * until the next launch.
     */
    var disponibile: Aggiornamento.Nuova? by mutableStateOf(null, neverEqualPolicy())
    /**
     * neverEqualPolicy makes every assignment notify observers, even one equal to the current
     * value, so the same message set twice is observed again.
     */
    var controlloManuale: String? by mutableStateOf(null, neverEqualPolicy())
    val scorriNote = ScrollState(0)

    // ── stato dell'ultimo gradino ────────────────────────────

    /** Esito dell'ultimo gradino: `null` finche' non e' stato provato. */
    @Volatile var gradino3: Boolean? = null

    // ── cablaggio ────────────────────────────────────────────

    val urlEsterno: String? =
        "https://download.player.example/versione.json".trim().takeIf { it.startsWith("https://") }

    // ── MD5 dello scaricato (controllo dell'integrità) ───────

    private fun md5Di(file: java.io.File): String? = try {
        // Hashes in 64 KiB chunks so large APKs are never held in memory. Any I/O or digest
        // failure returns null, and callers treat null as a mismatch.
        val m = java.security.MessageDigest.getInstance("MD5")
        file.inputStream().use { ins ->
            val b = ByteArray(0x10000)
            while (true) {
                val n = ins.read(b); if (n < 0) break
                m.update(b, 0, n)
            }
        }
        // Gives 32 lowercase hex characters, two per digest byte. Callers also check the length
        // and compare ignoring case, because the server's md5 may be uppercase.
        m.digest().joinToString("") { "%02x".format(it) }
    } catch (_: Exception) { null }

    // ── il ciclo ─────────────────────────────────────────────

    /** Controllo automatico: ripropone la versione salvata e, al piu' una
     *  volta al giorno, chiede al server se ce n'e' una nuova. */
    suspend fun controlla() {
        // La versione salvata viene riproposta finche' non risulta installata.
        val nuovaSalvata = try {
            // daRisposta gets installato 0 here, so any well-formed saved entry with a positive
            // code comes back. Unparsable JSON falls to null in the catch.
            app.memoria.get("agg_nuova")?.let {
                daRisposta(0, Json.Lettore(StringReader(it)).valore() as? Map<*, *>)
            }
        } catch (_: Exception) { null }
        // A saved code at or below the installed 151 means that update is now installed. It is
        // logged once, forgotten, and its APK is deleted so the file does not stay in filesDir.
        if (nuovaSalvata != null && nuovaSalvata.versionCode <= 151) {
            passo("esito installato", nuovaSalvata)
            ricorda(null)
            try { fileDi(nuovaSalvata).delete() } catch (_: Exception) {}
        } else if (nuovaSalvata != null && disponibile == null) {
            ricorda(nuovaSalvata)
            if (proposta == null) {
                proposta = Aggiornamento.Stato(nuovaSalvata)
                passo("riproposto", nuovaSalvata)
            }
        }

        // Al piu' un controllo automatico al giorno.
        val ultimo = app.memoria.get("agg_ultimo")?.toLongOrNull()
        // 86_400_000 ms is 24 hours. For example, a stamp from 10 hours ago returns here, and the
        // saved offer above has still been restored.
        if (ultimo != null && System.currentTimeMillis() - ultimo < 86_400_000L) return

        // A thrown fetch returns before the stamp is written, so the next call tries again
        // straight away instead of waiting a day.
        val risposta = try {
            app.domini.fetch(richiesta(venuto = false))
        } catch (_: Exception) {
            // Rete assente: niente timbro, si riprova al prossimo controllo.
            return
        }
        // Il timbro del giro si mette solo dopo una risposta della rete.
        app.memoria.set("agg_ultimo", System.currentTimeMillis().toString())
        // A 204 while an offer is known means the server withdrew it. The offer is cleared from
        // memory, storage and the popup. A 204 with nothing known changes nothing.
        if (risposta.status == 204 && disponibile != null) {
            passo("esito ritirato", disponibile)
            ricorda(null); proposta = null
            return
        }
        if (risposta.status != 200) return
        val body = try { Json.Lettore(StringReader(risposta.body)).valore() as? Map<*, *> } catch (_: Exception) { null }
        // Returns when the body is malformed, or when the code is not above 151.
        val nuova = daRisposta(151, body) ?: return
        // La stessa versione gia' nota non viene riproposta; cambiano solo le note.
        disponibile?.let {
            // The same code with the same md5 counts as the same build. Only changed notes are
            // saved, and proposta is not set again, so an earlier dismissal holds.
            if (it.versionCode == nuova.versionCode && it.md5 == nuova.md5) {
                if ((it.note ?: "") != (nuova.note ?: "")) {
                    ricorda(nuova); passo("note aggiornate", nuova)
                }
                return
            }
        }
        ricorda(nuova)
        passo("scoperto", nuova, mapOf("byte" to nuova.byte, "obbligatoria" to nuova.obbligatoria))
        proposta = Aggiornamento.Stato(nuova)
    }

    /** Esegue l'azione scelta sulla proposta di aggiornamento. */
    fun esegui(a: Aggiornamento.Azione, activity: MainActivity?) {
        // Any action not handled here falls into the empty else branch and does nothing.
        when (a) {
            Aggiornamento.Azione.AGGIORNA -> {
                // Does nothing when there is no popup. The launched coroutine keeps working on
                // this same Stato even if proposta is replaced later.
                val bersaglio = proposta ?: return
                app.scope.launch {
                    val nuova = bersaglio.nuova
                    // Un file gia' scaricato e integro si installa senza riscaricarlo.
                    val giaScaricato = fileDi(nuova)
                    // An APK left by an earlier run is reused only if it hashes to the announced
                    // md5. A stale file with a different md5 falls through to the download, which
                    // overwrites it.
                    if (giaScaricato.exists() && withContext(Dispatchers.IO) {
                            val m = md5Di(giaScaricato); m != null && m.length == 32 &&
                                nuova.md5.equals(m, ignoreCase = true)
                        }) {
                        passo("gia' scaricato", nuova)
                        bersaglio.fase = Aggiornamento.Fase.PRONTA
                        bersaglio.scaricato = true
                        bersaglio.indice = 0
                        installa(activity)
                        return@launch
                    }
                    passo("aggiorna", nuova)
                    // The phase is set before the network work starts, so the popup shows 0% while
                    // connecting.
                    bersaglio.fase = Aggiornamento.Fase.SCARICO; bersaglio.progresso = 0; bersaglio.indice = 0
                    val inizio = System.currentTimeMillis()
                    val ok = withContext(Dispatchers.IO) {
                        try {
                            var scaricato = false
                            // The url passed the https check in daRisposta, so the cast to
                            // HttpURLConnection holds for the https connection.
                            val con = java.net.URL(nuova.url).openConnection() as java.net.HttpURLConnection
                            try {
                                // connectTimeout is 10 s. readTimeout is 30 s for each blocking
                                // read, not for the whole download.
                                con.connectTimeout = 10_000; con.readTimeout = 30_000
                                con.instanceFollowRedirects = true; con.useCaches = false
                                con.setRequestProperty("User-Agent", "${Applicazione.UA}/0.1.151")
                                // A non-2xx response leaves scaricato false, so it counts as a
                                // failure without throwing.
                                if (con.responseCode in 200..299) {
                                    // Peso atteso dal controllo; se manca, quello dichiarato dal server.
                                    val totale = nuova.byte
                                        .let { if (it > 0) it else if (android.os.Build.VERSION.SDK_INT >= 24) con.contentLengthLong else con.contentLength.toLong() }
                                    // totale prefers the size announced in the version JSON and
                                    // falls back to the server's content length. contentLengthLong
                                    // needs API 24, and without a known size no progress is shown.
                                    java.io.BufferedOutputStream(giaScaricato.outputStream(), 65536).use { out ->
                                        con.inputStream.use { ins ->
                                            val buf = ByteArray(65536); var letto = 0L; var pct = -1
                                            while (true) {
                                                val n = ins.read(buf); if (n < 0) break
                                                out.write(buf, 0, n); letto += n
                                                if (totale > 0) {
                                                    // Progress is set only when the whole percentage
                                                    // changes: with 5,000,000 of 20,000,000 bytes read
                                                    // it becomes 25. coerceIn caps it at 100 if the
                                                    // server sends more than announced.
                                                    val p = (letto * 100 / totale).toInt()
                                                    if (p != pct) { pct = p; bersaglio.fase = Aggiornamento.Fase.SCARICO; bersaglio.progresso = p.coerceIn(0, 100); bersaglio.indice = 0 }
                                                }
                                            }
                                        }
                                    }
                                    // This is reached only when the stream ends normally. A
                                    // timeout or error inside the loop throws to the catch and
                                    // yields false.
                                    scaricato = true
                                }
                            } finally { con.disconnect() }
                            scaricato
                        } catch (_: Exception) { false }
                    }
                    // A failed or partial download is deleted, so the reuse check at the next
                    // AGGIORNA never sees half a file.
                    if (!ok) {
                        giaScaricato.delete() // scaricamento monco: niente fantasmi
                        passo("scarico fallito", nuova)
                        bersaglio.errore("Scaricamento non riuscito: riprova più tardi")
                        return@launch
                    }
                    val bytes = giaScaricato.length()
                    val ms = System.currentTimeMillis() - inizio
                    passo("scaricato", nuova, mapOf("byte" to bytes, "ms" to ms))
                    bersaglio.fase = Aggiornamento.Fase.VERIFICA
                    // Hashing runs on the IO dispatcher so large files do not block the caller's
                    // thread.
                    val m = withContext(Dispatchers.IO) { md5Di(giaScaricato) }
                    // A hash that cannot be read counts as corrupt, just like a wrong one, and the
                    // file is deleted.
                    if (m != null && m.length == 32 && nuova.md5.equals(m, ignoreCase = true)) {
                        passo("md5 ok", nuova)
                        bersaglio.fase = Aggiornamento.Fase.PRONTA
                        bersaglio.scaricato = true
                        bersaglio.indice = 0
                        installa(activity)
                    } else {
                        giaScaricato.delete()
                        passo("md5 sbagliato", nuova, mapOf("md5" to m))
                        bersaglio.errore("Il file scaricato non è integro: riprova più tardi")
                    }
                }
            }
            // Only the popup goes away. disponibile and agg_nuova stay, so the offer can come back
            // at the next launch or from ultimoGradino.
            Aggiornamento.Azione.DOPO, Aggiornamento.Azione.CHIUDI -> {
                passo("dopo", proposta?.nuova)
                proposta = null
            }
            Aggiornamento.Azione.INSTALLA -> installa(activity)
            // Opens the system screen that lets this package install unknown apps. With a null
            // activity, the !! throws and the catch swallows it, so nothing happens.
            Aggiornamento.Azione.APRI_PERMESSO -> {
                try {
                    val intent = Intent(
                        android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${app.packageName}")
                    )
                    passo("apri permesso", proposta?.nuova)
                    activity!!.startActivity(intent)
                } catch (_: Exception) {}
            }
            else -> {}
        }
    }

    /** La versione descritta dal server (o quella salvata), se è ben formata e più recente di [installato]. */
    private fun daRisposta(installato: Int, m: Map<*, *>?): Aggiornamento.Nuova? {
        // Fields are checked in order, and the first one missing or invalid returns null. The
        // version is compared last, so only valid data is ever compared.
        val codice = (m?.get("versionCode") as? Number)?.toInt() ?: return null
        val nome = Xui.stringa(m["versionName"])?.takeIf { it.isNotBlank() } ?: return null
        val url = Xui.stringa(m["url"])?.takeIf { it.startsWith("https://") } ?: return null
        // md5 must be exactly 32 hex characters; a 31-character or non-hex value rejects the whole
        // answer.
        val md5 = Xui.stringa(m["md5"])?.takeIf { Regex("^[0-9a-fA-F]{32}$").matches(it) } ?: return null
        if (codice <= installato) return null
        // A missing or non-numeric byte becomes 0, meaning the size is unknown. The value is
        // mandatory only when obbligatorio is exactly the Boolean true.
        return Aggiornamento.Nuova(codice, nome, url, md5, (m["byte"] as? Number)?.toLong() ?: 0L, m["obbligatorio"] == true, Xui.stringa(m["note"]))
    }

    /**
     * Creates the folder on every call and names the file by versionCode only, so two builds with
     * the same code share a path; the md5 check tells them apart.
     */
    fun fileDi(nuova: Aggiornamento.Nuova): java.io.File =
        File(app.filesDir, "aggiornamenti").also { it.mkdirs() }.resolve("amytv-${nuova.versionCode}.apk")

    /** Apre l'installatore di sistema sul file scaricato, chiedendo prima
     *  il permesso di installare app se manca. */
    fun installa(activity: MainActivity?) {
        // Works only on the current proposta. INSTALLA and the download coroutine both end here.
        val bersaglio = proposta ?: return
        val nuova = bersaglio.nuova
        val file = fileDi(nuova)
        if (!file.exists()) {
            passo("file assente", nuova)
            bersaglio.errore("Scaricamento non riuscito: riprova più tardi")
            return
        }
        // From Android 8, installing needs the user's per-app permission. Without it, the popup
        // moves to PERMESSO and returns, and a later INSTALLA call tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !app.packageManager.canRequestPackageInstalls()) {
            passo("permessoChiesto", nuova)
            bersaglio.fase = Aggiornamento.Fase.PERMESSO
            bersaglio.indice = 0
            return
        }
        try {
            val intent = intentInstallatore(file)
            passo("installatoreAperto", nuova)
            // A null activity throws here, and an unknown FileProvider authority throws inside
            // intentInstallatore. Both end in the catch, which logs the error and calls errore.
            activity!!.startActivity(intent)
        } catch (e: Exception) {
            passo("installatore fallito", nuova, mapOf("errore" to e.toString()))
            bersaglio.errore("Scaricamento non riuscito: riprova più tardi")
        }
    }

    /** Intent dell'installatore: sotto Android 7 un `file://` reso leggibile,
     *  dal 7 in poi un URI del [FileProvider] con il permesso di lettura. */
    fun intentInstallatore(file: File): android.content.Intent =
        android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            // FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task.
            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setDataAndType(
                    FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file),
                    "application/vnd.android.package-archive",
                )
                addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                // Before Android 7, the installer runs in another process and reads the file
                // directly. The folders are made traversable by everyone and the APK readable by
                // everyone.
                file.parentFile?.setExecutable(true, false)
                app.filesDir.setExecutable(true, false)
                file.setReadable(true, false)
                setDataAndType(android.net.Uri.fromFile(file), "application/vnd.android.package-archive")
            }
        }

    fun passo(punto: String, nuova: Aggiornamento.Nuova?, extra: Map<String, Any?> = emptyMap()) {
        // The log line is the step name, followed by versionName when a version is known, for
        // example "scoperto" plus the name.
        app.azione("aggiornamento", "$punto${nuova?.versionName?.let { " $it" } ?: ""}")
        // Every event carries the installed code 151. The extra entries are added after the fixed
        // keys.
        app.sonda.invia("aggiornamento", linkedMapOf<String, Any?>(
            "passo" to punto, "versione" to nuova?.versionName, "code" to nuova?.versionCode,
            "installata" to 151,
        ) + extra, false)
    }

    /** Indirizzo del controllo versione: codice installato, dispositivo,
     *  controllo manuale e pacchetto. */
    fun richiesta(venuto: Boolean): String {
        // The endpoint path is built from the current domain's appPath, so the check follows
        // domain discovery.
        val punto = app.domini.appPath()
        // An empty or null did leaves the did parameter out completely instead of sending it
        // blank.
        val did = app.identita.did()?.takeIf { it.isNotEmpty() }
        val chi = did?.let { "&did=" + Xui.encodeURIComponent(it) } ?: ""
        // Only controllaManuale passes true, which adds manuale=1.
        val manuale = if (venuto) "&manuale=1" else ""
        val pacchetto = Identita.PACCHETTO
        // The query always sends brand amytv and code 151, then the optional did and manuale, then
        // the package.
        return punto + "_bo/versione-app?brand=amytv&code=151$chi$manuale&pacchetto=$pacchetto"
    }

    /**
     * Memory and storage are updated together. null clears both, so a withdrawn or installed offer
     * is not restored at the next launch.
     */
    fun ricorda(nuova: Aggiornamento.Nuova?) {
        disponibile = nuova
        // The keys match what daRisposta reads, including obbligatorio for the obbligatoria field,
        // so controlla can rebuild the saved entry.
        if (nuova == null) app.memoria.remove("agg_nuova")
        else app.memoria.set("agg_nuova", Xui.serializza(linkedMapOf(
            "versionCode" to nuova.versionCode,
            "versionName" to nuova.versionName,
            "url" to nuova.url,
            "md5" to nuova.md5,
            "byte" to nuova.byte,
            "obbligatorio" to nuova.obbligatoria,
            "note" to nuova.note,
        )))
    }

    // ── ultimo gradino della scoperta ────────────────────────

    /** Chiede all'indirizzo esterno il dominio valido (ed eventualmente una
     *  versione nuova). Restituisce il dominio, o `null` se non ottenuto. */
    suspend fun ultimoGradino(): String? {
        // The ?t= timestamp makes each request URL different. A null urlEsterno skips the request
        // and counts as a failure.
        val risposta = urlEsterno?.let { url ->
            try {
                app.http.dentro.richiedi(
                    url + "?t=" + System.currentTimeMillis(), "GET",
                    mapOf("User-Agent" to "${Applicazione.UA}/0.1.151"), null, 8000L,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the calling coroutine still stops. Every other
                // failure becomes null.
                throw e
            } catch (_: Exception) {
                null
            }
        }
        // These checks are stricter than daRisposta and apply even when no new version is offered,
        // because the domain counts only if the whole document is valid.
        val gradino: Aggiornamento.Gradino3? = run {
            if (risposta == null || risposta.status != 200) return@run null
            val map = try {
                Json.Lettore(StringReader(risposta.body)).valore() as? Map<*, *>
            } catch (_: Exception) { null } ?: return@run null
            // versionCode deve essere un numero intero
            val codice = (map["versionCode"] as? Number)
                ?.takeIf { it.toDouble() == it.toLong().toDouble() }
                ?.toInt() ?: return@run null
            if (Xui.stringa(map["versionName"]).isNullOrBlank()) return@run null
            val url = Xui.stringa(map["url"])
            if (url == null || !url.startsWith("https://")) return@run null
            val md5 = Xui.stringa(map["md5"]) ?: return@run null
            if (!Regex("^[0-9a-fA-F]{32}$").matches(md5)) return@run null
            // byte may be missing, but if present it must be numeric. A string size rejects the
            // document.
            if (map["byte"] != null && map["byte"] !is Number) return@run null
            val dominio = Vod.dominioValido(map["dominio"]) ?: return@run null
            // The domain is returned whatever the version. A Nuova is attached only above 151, and
            // daRisposta can still reject it.
            Aggiornamento.Gradino3(dominio, if (codice > 151) daRisposta(151, map) else null)
        }
        passo(
            "gradino 3 della discovery", gradino?.nuova,
            mapOf("status" to risposta?.status, "valido" to (gradino != null)),
        )
        // Once a success has set true, later failures leave gradino3 unchanged. It becomes false
        // only if no attempt has succeeded yet.
        if (gradino == null) {
            if (gradino3 != true) gradino3 = false
            // This is set on every failure of this step, whatever gradino3 held.
            app.servizioNonRaggiungibile = true
            return null
        }
        gradino3 = true
        gradino.nuova?.let { n ->
            val disp = disponibile
            // The version is stored again only when it differs by code or md5 from the one known,
            // so the same offer is not written twice.
            if (disp == null || disp.versionCode != n.versionCode || disp.md5 != n.md5) ricorda(n)
            // A popup that is already showing, whether an offer or a download in progress, is
            // never replaced here.
            if (proposta == null) proposta = Aggiornamento.Stato(n)
        }
        return gradino.dominio
    }

    // ── controllo manuale ────────────────────────────────────

    /** Controllo chiesto dall'utente: sempre in rete, l'esito finisce in
     *  [controlloManuale]; il timbro del giro si aggiorna solo se la rete ha risposto. */
    fun controllaManuale() {
        // The coroutine lets the function return at once. The result comes back through
        // controlloManuale and proposta, not as a return value.
        app.scope.launch {
            val risposta = try {
                app.domini.fetch(richiesta(venuto = true))
            } catch (_: Exception) { null }
            // A missing answer or a status of 0 or below counts as a network failure.
            val (esito, nuova) = if (risposta == null || risposta.status <= 0) Aggiornamento.Esito.RETE to null
            else when (risposta.status) {
                204 -> Aggiornamento.Esito.UGUALE to null
                200 -> {
                    val body = try {
                        // A null body is read as an empty string, which fails to parse and becomes
                        // RETE.
                        Json.Lettore(StringReader(risposta.body ?: "")).valore() as? Map<*, *>
                    } catch (_: Exception) { null }
                    if (body == null) Aggiornamento.Esito.RETE to null
                    else {
                        val codice = (body["versionCode"] as? Number)?.toInt()
                        // A code at or below 151 means the app is up to date, even if other fields
                        // are invalid. A newer code with a bad url or md5 is reported as RETE.
                        if (codice == null) Aggiornamento.Esito.RETE to null
                        else if (codice <= 151) Aggiornamento.Esito.UGUALE to null
                        else {
                            val n = daRisposta(151, body)
                            if (n == null) Aggiornamento.Esito.RETE to null
                            else Aggiornamento.Esito.NUOVA to n
                        }
                    }
                }
                else -> Aggiornamento.Esito.RETE to null
            }
            // Unlike controlla, which stamps after any answer, only a conclusive answer here
            // delays the next automatic check by a day.
            if (esito != Aggiornamento.Esito.RETE) app.memoria.set("agg_ultimo", System.currentTimeMillis().toString())
            passo("controllo manuale", nuova, mapOf("esito" to esito.name, "status" to risposta?.status))
            // NUOVA leaves no message because the offer appears as the popup. The other two
            // outcomes show text.
            controlloManuale = when (esito) {
                Aggiornamento.Esito.NUOVA -> null
                Aggiornamento.Esito.UGUALE -> "Hai già l'ultima versione ({v})".replace("{v}", "0.1.151")
                Aggiornamento.Esito.RETE -> "Impossibile verificare: la rete non risponde"
            }
            // A version found by hand replaces any popup already showing, unlike ultimoGradino.
            nuova?.let { n ->
                ricorda(n)
                passo("scoperto", n, mapOf("byte" to n.byte, "obbligatoria" to n.obbligatoria))
                proposta = Aggiornamento.Stato(n)
            }
        }
    }
}

/**
 * La proposta di aggiornamento sopra le pagine ([Aggiornatore.proposta]): versione, note o fase
 * (scaricamento, verifica, permesso, errore) e i tasti della fase ([Aggiornamento.Stato.pulsanti]).
 */
@Composable
fun PropostaAggiornamento(app: Applicazione, activity: MainActivity?) {
    // With no proposta, nothing is drawn.
    val stato = app.aggiornatore.proposta ?: return
    val nuova = stato.nuova
    // The title is chosen from obbligatoria, and {v} is replaced by versionName.
    val titolo = (if (nuova.obbligatoria) "Aggiornamento necessario · {v}" else "Aggiornamento disponibile · {v}").replace("{v}", nuova.versionName)
    // Each phase has its own text. ERRORE shows the stored error, and any other phase shows the
    // notes, which may be null and are then dropped by listOfNotNull.
    val fase = when (stato.fase) {
        Aggiornamento.Fase.SCARICO -> "Scarico l'aggiornamento… {p}%".replace("{p}", stato.progresso.toString())
        Aggiornamento.Fase.VERIFICA -> "Verifico il file…"
        Aggiornamento.Fase.PERMESSO -> "Per installare l'aggiornamento serve il permesso \"Installa app sconosciute\" per questa app: si apre la schermata giusta, poi torna qui"
        Aggiornamento.Fase.ERRORE -> stato.errore
        else -> nuova.note
    }
    // Only the first two actions are shown. A missing second action leaves both its label and its
    // handler null.
    val pulsanti = stato.pulsanti
    // For each action shown, etichetta is called and its result cast to String to make the button
    // label; each button then calls esegui with its action.
    val etichetta = AvvisiExternalSyntheticLambda0(28)
    // Each phase brings its own buttons: the popup starts again, and the remote's focus goes to its first.
    key(stato.fase) { PopupBase(
        listOfNotNull(titolo, fase).joinToString("\n\n"),
        pulsanti.getOrNull(0)?.let { etichetta(it) as String }, pulsanti.getOrNull(1)?.let { etichetta(it) as String },
        pulsanti.getOrNull(0)?.let { a -> { app.aggiornatore.esegui(a, activity) } }, false,
        pulsanti.getOrNull(1)?.let { a -> { app.aggiornatore.esegui(a, activity) } },
    ) }
}
