package top.comunicazione.player.core

import top.comunicazione.player.android.Applicazione
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Accesso a una playlist: il login da zero di un account digitato,
 * con la gara fra i DNS, e la riconnessione di una playlist già
 * salvata. Parla soltanto con la rete e con l'[Archivio].
 *
 * Un errore porta sempre la sua [AccessoDns.Classifica] e il testo
 * per l'utente e, quando ci sono, le prove dei singoli DNS.
 */
class Accesso(
    val http: Applicazione.ReteUnica,
    val archivio: Archivio,
    val allDns: () -> List<String>,
    val chiediPosto: suspend
        (nome: String, dns: String, username: String, connessioni: Int?) -> AccessoDns.Posto,
    val registraPlaylist: suspend
        (nome: String, dns: String, username: String, connessioni: Int?) -> Unit,
) {
    /** DNS su cui una gara con certe chiavi è già fallita: finché
     *  l'esclusione vale, [riallineaDnsDisattivo] non ci riprova. */
    var gareFallite: Esclusioni? = null

    /** DNS che hanno risposto «http 464» a un utente: nella gara
     *  passano in coda agli altri. */
    var dns464: Esclusioni? = null

    /** Chiamata quando tutti i DNS sono andati in tempo scaduto: se
     *  restituisce vero la gara si ripete una volta. */
    var suDnsBloccati: (suspend (username: String) -> Boolean)? = null

    var soccorsoInCorso: Deferred<Boolean>? = null

    var ultimoSoccorso: Long? = null

    /** Ora corrente in millisecondi. */
    val ora: () -> Long = { System.currentTimeMillis() }

    /** Se il DNS della playlist selezionata non è più fra quelli
     *  attivi, cerca con le stesse chiavi un DNS che risponda e ci
     *  sposta la playlist. Vero se l'ha spostata. */
    suspend fun riallineaDnsDisattivo(): Boolean {
        val pl = archivio.selezionata() ?: return false
        val dns = allDns()
        if (!dnsFuori(pl, dns)) return false
        // Una gara già fallita con queste chiavi su questo DNS non si
        // ripete finché vale l'esclusione.
        if (garaFallita(pl)) return false
        // dnsFuori returned true only if both keys are non-empty, so these !! cannot throw.
        val (user, pass) = pl.playlistUsername!! to pl.playlistPassword!!
        val (esito, _) = provaTutti(dns, user, pass, null, Xui.dnsFor(pl, dns), null)
        val (dnsVincente, payload) = esito ?: run {
            // The failure is keyed by time in seconds, username and the old DNS, the same keys
            // garaFallita reads.
            gareFallite?.segna(ora() / 1000, user, pl.playlistDns.orEmpty())
            return false
        }
        // Nel frattempo la selezione o il suo DNS potrebbero essere cambiati.
        val attuale = archivio.selezionata() ?: return false
        if (attuale.playlistName != pl.playlistName) return false
        // Both sides go through conBarra, so "x" and "x/" count as the same DNS.
        if (conBarra(attuale.playlistDns) != conBarra(pl.playlistDns)) return false
        archivio.aggiorna(pl.playlistName) { p -> p.copy(playlistDns = dnsVincente) }
        val aggiornato = canonizza(payload, attuale.copy(playlistDns = dnsVincente))
        archivio.seleziona(aggiornato)
        // Because the map comes second in the +, playlistName overrides any key of the same name
        // in the payload.
        archivio.salvaDatiCorrenti(dnsVincente, payload + mapOf("playlistName" to pl.playlistName))
        try {
            // The move is already saved, so a failed registration still returns true.
            registraPlaylist(Vod.getNomeVisibile(aggiornato), Xui.normDns(dnsVincente), aggiornato.playlistUsername ?: user, Xui.connessioni(payload))
        } catch (e: Exception) {}
        return true
    }

    /** Rilegge l'account di una playlist già salvata e riscrive i dati
     *  correnti con la risposta del server. Vero se ci è riuscito. */
    suspend fun rileggiAccount(pl: Playlist): Boolean {
        val dns = allDns()
        val url = Xui.apiUrlFor(pl, dns)
        if (url.isEmpty()) return false
        // A thrown error and a null body both give false.
        val payload = try { scarica(url) } catch (e: Exception) { null } ?: return false
        val info = Xui.obj(payload["user_info"]) ?: return false
        if (Xui.stringa(info["auth"]) != "1") return false
        // Se nel frattempo l'utente ha cambiato selezione, non
        // scriviamo dati vecchi contro una playlist diversa.
        if (archivio.selezionata()?.playlistName != pl.playlistName) return false
        // The returned playlist is not needed, because canonizza writes the archive and the
        // selection itself.
        canonizza(payload, pl)
        val datiConNome = payload + mapOf("playlistName" to pl.playlistName)
        archivio.salvaDatiCorrenti(Xui.dnsFor(pl, allDns()), datiConNome)
        return true
    }

    /** Gara sui DNS con le chiavi date: prima quelli non segnati con
     *  «http 464» per [user], poi, se nessuno risponde, i segnati. Le
     *  diagnosi dei due giri si sommano. */
    suspend fun provaTutti(
        dns: List<String>, user: String, pass: String,
        dnsPreferito: String?, dnsAttuale: String?, prove: MutableList<AccessoDns.ProvaDns>?,
    ): Pair<Pair<String, Map<String, Any?>>?, List<String>> {
        // Timestamps are in seconds. With no Gradiente, or no entry, nothing is marked.
        val bruciati = dns464?.esclusi(ora() / 1000, user) ?: emptySet()
        val incerti = ArrayList<String>()
        val logori = ArrayList<String>()
        for (d in dns) if (conBarra(d) in bruciati) logori.add(d) else incerti.add(d)
        // If all DNS are marked, or none are, a single race runs over the list in its original
        // order.
        if (logori.isEmpty() || incerti.isEmpty()) {
            return gara(dns, user, pass, dnsPreferito, dnsAttuale, prove)
        }
        // 1: i non segnati, tutti insieme
        val r1 = gara(incerti, user, pass, dnsPreferito, dnsAttuale, prove)
        if (r1.first != null) return r1.first to r1.second
        // 2: i segnati
        val r2 = gara(logori, user, pass, dnsPreferito, dnsAttuale, prove)
        // The second round's result comes with the diagnostics of both rounds.
        return r2.first to (r1.second + r2.second)
    }

    /** Come [provaTutti]; se però tutti i DNS sono andati in tempo
     *  scaduto chiede a [suDnsBloccati] di sbloccare la rete e, se ci
     *  riesce, ripete la gara una volta. */
    suspend fun provaTuttiORelay(
        dns: List<String>, user: String, pass: String,
        dnsPreferito: String?, dnsAttuale: String? = null, prove: MutableList<AccessoDns.ProvaDns>? = null,
    ): Pair<Pair<String, Map<String, Any?>>?, List<String>> {
        val esito = provaTutti(dns, user, pass, dnsPreferito, dnsAttuale, prove)
        if (esito.first != null) return esito
        val esiti = esito.second
        // A retry happens only if every failure was a timeout. An empty list means no DNS was
        // tried, so the result is returned as it is.
        if (esiti.isEmpty() || esiti.any { it != "tempo scaduto" }) return esito
        val sblocca = suDnsBloccati ?: return esito
        val sbloccato = try {
            sblocca(user)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
        if (!sbloccato) return esito
        // This runs at most once and does not ask to unblock again. Any diagnostics list collects
        // the attempts of both races.
        return provaTutti(dns, user, pass, dnsPreferito, dnsAttuale, prove)
    }

    /** Prova i DNS tutti insieme, quelli indicati per primi: vince il
     *  primo che risponde con un account valido e gli altri tentativi
     *  vengono annullati. Tornano anche gli esiti degli sconfitti. */
    private suspend fun gara(
        dns: List<String>, user: String, pass: String,
        dnsPreferito: String?, dnsAttuale: String?, prove: MutableList<AccessoDns.ProvaDns>?,
    ): Pair<Pair<String, Map<String, Any?>>?, List<String>> = coroutineScope {
        val inTesta = listOfNotNull(dnsPreferito, dnsAttuale).map { conBarra(it) }.filter { it.isNotEmpty() }
        // Sorting on a Boolean puts true last, so sortedByDescending launches the preferred DNS
        // first; the stable sort keeps the given order among the rest.
        val ordinati = dns.sortedByDescending { conBarra(it) in inTesta }
        // The parallel attempts append to this list concurrently.
        val esiti = Collections.synchronizedList(ArrayList<String>())
        val vincente = CompletableDeferred<Pair<String, Map<String, Any?>>?>()
        val corse = ordinati.map { d ->
            launch {
                val (dati, errore) = provaUno(d, user, pass, prove)
                // complete keeps only the first winner, and later successes are ignored. A failure
                // with no reason is recorded as an empty string, and the winner adds nothing to
                // the outcomes.
                if (dati != null) vincente.complete(d to dati) else esiti.add(errore.orEmpty())
            }
        }
        // This completes with null only when every attempt has ended without a winner; if one
        // already won, complete(null) does nothing. With an empty list it completes at once,
        // giving (null, empty).
        launch {
            corse.joinAll()
            vincente.complete(null)
        }
        val esito = vincente.await()
        // Losers are cancelled here; coroutineScope still waits for them to end before returning.
        // A cancelled attempt rethrows in provaUno and adds no outcome.
        corse.forEach { it.cancel() }
        esito to esiti.toList()
    }

    /** Un solo DNS: i dati dell'account se validi, altrimenti il motivo.
     *  Ogni tentativo finisce in [prove], se c'è. */
    internal suspend fun provaUno(
        dns: String, user: String, pass: String, prove: MutableList<AccessoDns.ProvaDns>?,
    ): Pair<Map<String, Any?>?, String?> {
        val inizio = System.nanoTime()
        fun prova(esito: String, codice: Int?, tipo: String?) {
            prove?.add(AccessoDns.ProvaDns(DownloadUtils.origine(dns), esito, codice, (System.nanoTime() - inizio) / 1_000_000, tipo))
        }
        val dati = try {
            scarica(Xui.buildUrl(dns, user, pass))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only a message of exactly "http" plus digits counts as an HTTP status, for example
            // "http 464", which gives code 464.
            val httpStato = e is IOException && Regex("^http \\d+$").matches(e.message.orEmpty())
            val motivo = when {
                e is SocketTimeoutException || e is TimeoutCancellationException -> "tempo scaduto"
                httpStato -> e.message!!
                e is IOException -> "rete"
                else -> "risposta non valida"
            }
            val codice = Regex("^http (\\d+)$").find(motivo)?.groupValues?.get(1)?.toIntOrNull()
            // The exception class name is kept only for network failures that carry no HTTP
            // status.
            val tipo = if (!httpStato && (e is IOException || e is TimeoutCancellationException)) e.javaClass.simpleName else null
            prova(motivo, codice, tipo)
            if (motivo == "http 464") dns464?.segna(ora() / 1000, user, dns)
            return null to motivo
        }
        if (dati == null) {
            // A body that did not parse is recorded with code 200, because the server did answer.
            prova("risposta non valida", 200, null)
            return null to "risposta non valida"
        }
        if (valido(dati)) {
            prova("ok", 200, null)
            // Il DNS ha risposto: per questo utente non è più segnato.
            val gradiente = dns464
            if (gradiente != null) {
                // The read and rewrite of the user's marks happen under the Gradiente's lock, so
                // two winners for the same user don't overwrite each other's removal.
                synchronized(gradiente) {
                    if (user.isNotEmpty()) {
                        val segnati = gradiente.leggi(user)
                        // Keys are compared in conBarra form. The write happens only when a mark
                        // was actually removed.
                        if (segnati.remove(conBarra(dns)) != null) gradiente.scrivi(user, segnati)
                    }
                }
            }
            return dati to null
        }
        val info = Xui.obj(dati["user_info"])
        if (info == null) {
            prova("risposta non valida", 200, null)
            return null to "risposta non valida"
        }
        // The account authenticated but was not accepted as valid, which is told apart from a
        // rejected login.
        val motivo = if (Xui.stringa(info["auth"]) == "1") "account non attivo" else "auth 0"
        prova(motivo, 200, null)
        return null to motivo
    }

    /** Login da zero con le chiavi digitate. Con [salva] la playlist
     *  entra nell'archivio, o aggiorna quella con lo stesso username;
     *  per una playlist nuova si chiede prima il posto. */
    suspend fun accedi(
        username: String, password: String, nome: String, salva: Boolean,
    ): Esito {
        if (username.isBlank() || password.isBlank()) {
            val errore = Esito.Errore("Compila tutti i campi")
            errore.perche("utente o password vuoti")
            return errore
        }

        // Without salva no saved playlist is looked up, so existing and clash stay null.
        val lista = if (salva) archivio.lista() else emptyList()
        // Stesso username (senza badare alle maiuscole) = stessa
        // playlist da aggiornare.
        val existing = lista.firstOrNull {
            it.playlistUsername.isNullOrEmpty().not() && it.playlistUsername.equals(username, ignoreCase = true)
        }

        val dnsList = allDns()
        if (dnsList.isEmpty()) {
            val errore = Esito.Errore("Nessun server configurato: riprova fra qualche minuto")
            errore.di(AccessoDns.Classifica("non_raggiungibili", "server non raggiungibili (nessun server)"))
            return errore
        }
        val prove = Collections.synchronizedList(ArrayList<AccessoDns.ProvaDns>())
        val esito = provaTuttiORelay(
            dnsList, username, password,
            existing?.playlistDns, prove = prove,
        )
        val (dnsVal, payload) = esito.first ?: run {
            val provate = prove.toList()
            val classifica = DownloadUtils.classifica(esito.second)
            val errore = Esito.Errore(DownloadUtils.testo(classifica.categoria))
            errore.di(classifica)
            errore.prove = provate
            return errore
        }

        // The server may return keys that differ from the typed ones, and the canonical ones are
        // what gets saved.
        val canon = Xui.canoniche(payload, username, password)
        val canonUser = canon.first
        val canonPass = canon.second
        val saveUser = canonUser

        // Una playlist salvata con lo username canonico ha la precedenza.
        val clash = lista.firstOrNull { it.playlistUsername == saveUser }
        val targetPl = clash ?: existing
        // An existing playlist keeps its name. A new saved one gets a free name from the username,
        // and an unsaved login uses nome as given.
        val finalName = targetPl?.playlistName ?: if (salva) {
            nomeLibero(saveUser, lista)
        } else {
            nome
        }

        // Only a new saved playlist asks for a slot. If the request fails the result is Ignoto,
        // which does not block the login.
        if (targetPl == null && salva) {
            val posto = try {
                chiediPosto(saveUser, Xui.normDns(dnsVal), saveUser, Xui.connessioni(payload))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AccessoDns.Posto.Ignoto
            }
            if (posto is AccessoDns.Posto.Pieno) {
                DownloadUtils.ultimoLimite = posto.limite
                val errore = Esito.Errore(DownloadUtils.testoLimite(posto.limite))
                errore.di(AccessoDns.Classifica("limite_dispositivi", "limite dispositivi (${posto.limite})"))
                errore.prove = prove.toList()
                return errore
            }
        }
        val pl = if (targetPl != null) {
            targetPl.copy(playlistUsername = saveUser, playlistPassword = canonPass, playlistDns = dnsVal)
        } else {
            Playlist(finalName, saveUser, canonPass, dnsVal)
        }
        // Selection and current data are written even when the playlist is not saved to the list.
        archivio.seleziona(pl)
        val data = payload + mapOf("playlistName" to finalName)
        archivio.salvaDatiCorrenti(dnsVal, data)
        if (targetPl != null) {
            val updated = archivio.lista().map {
                if (it.playlistName == targetPl.playlistName) pl else it
            }
            archivio.salvaLista(updated)
        } else if (salva) {
            // The list is read again so the append builds on what is stored now.
            archivio.salvaLista(archivio.lista() + pl)
        }
        try {
            // A failed registration does not undo the login.
            registraPlaylist(saveUser, Xui.normDns(dnsVal), saveUser, Xui.connessioni(payload))
        } catch (e: Exception) {}
        return Esito.Ok(pl)
    }

    /** Riconnessione a una playlist già salvata. Con le chiavi a bordo
     *  si rifà la gara fra i DNS e, se vince un altro DNS, lo si scrive
     *  anche nell'archivio; senza chiavi si legge l'indirizzo API della
     *  playlist. */
    suspend fun accediSalvata(pl: Playlist): Esito {
        val dns = allDns()
        val user = pl.playlistUsername
        val pass = pl.playlistPassword
        // The race runs only with active DNS and both keys present. Otherwise the playlist's API
        // address is read.
        if (dns.isNotEmpty() && !user.isNullOrEmpty() && !pass.isNullOrEmpty()) {
            val esito = provaTuttiORelay(dns, user, pass, Xui.dnsFor(pl, dns))
            val (dnsVincente, payload) = esito.first ?: run {
                val classifica = DownloadUtils.classifica(esito.second)
                val errore = Esito.Errore(DownloadUtils.testo(classifica.categoria))
                errore.di(classifica)
                // This path collects no per-DNS diagnostics.
                errore.prove = emptyList()
                return errore
            }
            // The archive is rewritten only when the winner differs in conBarra form.
            if (conBarra(pl.playlistDns) != conBarra(dnsVincente)) {
                archivio.aggiorna(pl.playlistName) {
                    it.copy(playlistDns = dnsVincente)
                }
            }
            val aggiornato = canonizza(payload, pl.copy(playlistDns = dnsVincente))
            archivio.seleziona(aggiornato)
            archivio.salvaDatiCorrenti(dnsVincente, payload + mapOf("playlistName" to pl.playlistName))
            try { registraPlaylist(Vod.getNomeVisibile(aggiornato), Xui.normDns(dnsVincente), aggiornato.playlistUsername ?: user, Xui.connessioni(payload)) } catch (e: Exception) {}
            return Esito.Ok(aggiornato)
        }
        // Niente chiavi a bordo: si legge l'indirizzo API della playlist.
        val url = Xui.apiUrlFor(pl, dns)
        if (url.isEmpty()) return Esito.Errore("Nessun server configurato: riprova fra qualche minuto")

        // A thrown error and a null body give the same message.
        val payload = try { scarica(url) } catch (e: Exception) { null }
            ?: return Esito.Errore("Server non raggiungibili")

        if (!valido(payload)) {
            return Esito.Errore("Account non attivo")
        }
        val dnsUsato = Xui.dnsFor(pl, dns)
        val aggiornato = canonizza(payload, pl)
        archivio.seleziona(aggiornato)
        archivio.salvaDatiCorrenti(dnsUsato, payload + mapOf("playlistName" to aggiornato.playlistName))
        try { registraPlaylist(Vod.getNomeVisibile(aggiornato), dnsUsato, aggiornato.playlistUsername ?: "", Xui.connessioni(payload)) } catch (e: Exception) {}
        return Esito.Ok(aggiornato)
    }

    /** Riporta username/password canonici sulla playlist, sia
     *  nell'archivio sia nella selezione corrente, se differiscono. */
    suspend fun canonizza(data: Map<String, Any?>, pl: Playlist): Playlist {
        val username = pl.playlistUsername
        if (username.isNullOrEmpty()) return pl
        val password = pl.playlistPassword
        if (password.isNullOrEmpty()) return pl
        val (u, p) = Xui.canoniche(data, username, password)
        // Nothing is written when the keys are already canonical.
        if (u == username && p == password) return pl
        archivio.aggiorna(pl.playlistName) { it.copy(playlistUsername = u, playlistPassword = p) }
        val agg = pl.copy(playlistUsername = u, playlistPassword = p)
        if (archivio.selezionata()?.playlistName == pl.playlistName) {
            // The current selection is copied, not pl, so its other fields stay as they are.
            archivio.selezionata()!!.let { sel -> archivio.seleziona(sel.copy(playlistUsername = u, playlistPassword = p)) }
        }
        return agg
    }

    /** Vero se una gara con lo username di [pl] è già fallita sul suo
     *  DNS e l'esclusione vale ancora. */
    fun garaFallita(pl: Playlist): Boolean {
        val g = gareFallite ?: return false
        // With no entry for the username, nothing is excluded.
        val esclusi = g.esclusi(ora() / 1000, pl.playlistUsername.orEmpty()) ?: return false
        return conBarra(pl.playlistDns) in esclusi
    }

    /** Il soccorso dei DNS della playlist selezionata (uno alla volta); vero se l'ha spostata. */
    suspend fun soccorso(): Boolean = coroutineScope { AccessoSoccorso(this@Accesso).esegui(this) }

    /** Vero se la risposta porta un account autenticato e attivo. */
    private fun valido(dati: Map<String, Any?>): Boolean {
        val info = Xui.obj(dati["user_info"]) ?: return false
        return Xui.stringa(info["auth"]) == "1" && Xui.stringa(info["status"]) == "Active"
    }

    /** Scarica e interpreta la risposta di [url]. */
    suspend fun scarica(url: String): Map<String, Any?>? =
        AmyHttp.leggi(url).let { if (it is IOException) throw it; it as? Map<String, Any?> }

    /** [base] se nessuna playlist ha già quel nome (senza badare a spazi
     *  e maiuscole), altrimenti «base (n)» col primo n libero da 2. */
    private fun nomeLibero(base: String, existing: List<Playlist>): String {
        fun usato(nome: String): Boolean =
            existing.any { it.playlistName.trim().equals(nome.trim(), ignoreCase = true) }
        // The comparison trims and ignores case. For example, base "tv" with "TV " and "tv (2)"
        // already present gives "tv (3)".
        if (!usato(base)) return base
        val root = base.trim()
        var n = 2
        while (usato("$root ($n)")) {
            n++
        }
        return "$root ($n)"
    }

    companion object {
        /** Vero se la playlist ha le chiavi e il suo DNS non è fra
         *  quelli attivi. */
        fun dnsFuori(pl: Playlist, dns: List<String>): Boolean {
            val username = pl.playlistUsername.orEmpty()
            val password = pl.playlistPassword.orEmpty()
            // Returns false when the playlist has no keys or there are no active DNS, so nothing
            // is moved.
            if (username.isEmpty() || password.isEmpty() || dns.isEmpty()) return false
            val attuale = conBarra(pl.playlistDns)
            // A playlist with no DNS is never treated as outside the active list.
            if (attuale.isEmpty()) return false
            return dns.none { conBarra(it) == attuale }
        }

        /** DNS senza spazi ai bordi e con la barra finale; vuoto se manca. */
        private fun conBarra(dns: String?): String {
            // For example, " x " becomes "x/" and null becomes "".
            val pulito = dns.orEmpty().trim()
            return when {
                pulito.isEmpty() -> ""
                pulito.endsWith("/") -> pulito
                else -> "$pulito/"
            }
        }
    }

    /**
     * Outcome of a load: Ok carries a playlist, Errore a message and diagnosis; sealed so a when over
     * it can be exhaustive.
     */
    sealed class Esito {
        /**
         * Successful outcome holding the loaded playlist.
         */
        data class Ok(val playlist: Playlist) : Esito()

        data class Errore(
            val messaggio: String,
        ) : Esito() {
            /**
             * These fields sit outside the constructor, so equals, hashCode and copy ignore them.
             */
            var motivo: String = messaggio
            var categoria: String = "altro"
            var prove: List<AccessoDns.ProvaDns> = emptyList()

            /**
             * Overwrites both motivo and categoria from the classification.
             */
            fun di(classifica: AccessoDns.Classifica) {
                this.motivo = classifica.motivo
                this.categoria = classifica.categoria
            }
            fun perche(m: String) {
                this.motivo = m
            }
        }
    }
}
