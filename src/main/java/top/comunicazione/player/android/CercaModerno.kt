package top.comunicazione.player.android

import java.io.StringReader
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import top.comunicazione.player.core.ArchivioServer
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.CercaGuida.Programma
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.CercaPillole.Pillola
import top.comunicazione.player.core.CercaServer
import top.comunicazione.player.core.CercaServer.Risultato
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.PiuCercati.Scelta
import top.comunicazione.player.core.Registrazione
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.RigheHome.Riga
import top.comunicazione.player.core.RigheHome.Tipo
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione
import top.comunicazione.player.core.Xui

/**
 * Il coordinamento di CercaPillole / CercaServer / PiuCercati / CercaGuida
 * sulla schermata: la ricerca sul server, le righe dei più cercati, il
 * conteggio delle scelte e l'apertura di un programma della guida.
 */
internal object CercaModerno {

    /** La risposta della ricerca sul server: le sezioni trovate e i programmi della guida. */
    class Risposta(val sezioni: Map<String, List<Risultato>>, val programmi: List<Programma>)

    /**
     * Apre un programma trovato nella guida: il canale se è in onda, la
     * registrazione se è passato e ha un archivio, altrimenti niente.
     */
    fun apri(app: Applicazione, scelta: CercaGuida.Scelta) {
        val programma = scelta.programma
        val archivio = programma.archivio
        val azione: CercaGuida.Azione = when {
            programma.stato == CercaGuida.Stato.IN_ONDA ->
                CercaGuida.Azione.ApriCanale(scelta.variante, scelta.categoria)
            programma.stato == CercaGuida.Stato.PASSATO && archivio != null ->
                CercaGuida.Azione.ApriRegistrazione(archivio)
            else -> CercaGuida.Azione.Niente
        }
        when (azione) {
            is CercaGuida.Azione.ApriCanale -> {
                app.azione("home", "in tv: canale ${azione.variante.id}")
                val nome = programma.canale.nome
                app.apriCanaleDiretto(
                    Canale(scelta.variante.id, nome, programma.canale.icona, null, scelta.categoria, nome)
                )
            }
            is CercaGuida.Azione.ApriRegistrazione -> {
                val a = azione.archivio
                app.azione("home", "in tv: registrazione ${a.s} ${a.ts}")
                // Without server info or a selected playlist, nothing opens and nothing is logged.
                val info = app.archivio.serverInfo() ?: return
                val playlist = app.archivio.selezionata() ?: return
                // Missing credentials are sent as empty strings.
                val url = ArchivioServer.urlTimeshift(
                    info,
                    playlist.playlistUsername ?: "",
                    playlist.playlistPassword ?: "",
                    a.min,
                    a.ts,
                    a.s,
                    app.archivio.formatoFlusso(),
                )
                // An empty url means no timeshift address could be built, so nothing opens.
                if (url.isEmpty()) return
                val nome = programma.canale.nome
                app.apriRegistrazione(
                    RichiestaArchivio(
                        Registrazione(
                            "${a.s}@${a.ts}",
                            programma.titolo,
                            listOfNotNull(programma.sottotitolo, programma.descrizione).joinToString("\n"),
                            programma.inizio,
                            programma.fine,
                            a.ts,
                            a.min,
                        ),
                        Canale(a.s, nome, programma.canale.icona, null, null, nome),
                        url,
                    )
                )
            }
            CercaGuida.Azione.Niente -> {
                // Locale.ROOT keeps the logged state independent of the device language.
                val stato = programma.stato.name.lowercase(Locale.ROOT)
                app.azione("home", "in tv: nessun play ($stato)")
            }
        }
    }

    /**
     * Cerca sul server. `null` se la query non è valida, se manca l'identità
     * del dispositivo o se il server non risponde bene; un epg illeggibile
     * lascia solo la lista dei programmi vuota.
     */
    suspend fun cerca(app: Applicazione, q: String, guida: Boolean): Risposta? {
        if (!CercaServer.valida(q)) return null
        val did = app.identita.did() ?: return null
        val risposta = try {
            app.domini.fetch(
                app.domini.appPath() + CercaGuida.percorso(did, q, ArrayList(CercaPillole.SEZIONI), guida),
                "GET",
                app.segretoHeader(),
                oltre200 = setOf(400, 403, 429),
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it still stops the coroutine; otherwise the generic
            // catch below would turn it into a null response.
            throw e
        } catch (e: Exception) {
            null
        }
        // Logged before the ok check, so failures also appear: with their status, or "rete" when
        // the request threw.
        app.azione("home", "cerca sul server: ${risposta?.status ?: "rete"}")
        if (risposta == null || !risposta.ok) return null
        val body = risposta.body
        // Unreadable sections drop the whole response, while an unreadable epg only leaves the
        // programmes empty.
        val sezioni = CercaServer.leggi(body) ?: return null
        var programmi: List<Programma> = emptyList()
        if (body != null) {
            try {
                // The body is read a second time for the epg; a root that is not an object leaves
                // the list empty.
                val radice = Json.Lettore(StringReader(body)).valore() as? Map<*, *>
                if (radice != null) {
                    val epg = radice["epg"] as? List<*> ?: emptyList<Any?>()
                    // Entries that are not objects, or that CercaGuida.programma rejects, are
                    // dropped.
                    programmi = epg.mapNotNull { voce -> (voce as? Map<*, *>)?.let { CercaGuida.programma(Xui.obj(it) ?: emptyMap()) } }
                }
            } catch (e: Exception) {
                // un epg illeggibile lascia la guida vuota
            }
        }
        return Risposta(sezioni, programmi)
    }

    /**
     * Una cella della riga delle pillole apre la pagina del suo genere.
     * Falso se la riga non è quella delle pillole; vero anche se la cella
     * non corrisponde a nessuna pillola.
     */
    fun apriPillola(app: Applicazione, idRiga: String, t: Titolo, pillole: List<Pillola>): Boolean {
        // This must match the row id that rigaPillole builds.
        if (idRiga != "cerca-pillole") return false
        // A cell with no matching pill still counts as handled, so the caller does nothing else
        // with it.
        val p = CercaPillole.diCella(t.id, pillole) ?: return true
        app.azione("home", "pillola ${p.cella}")
        apriGenere(app, p.sez, p.id, p.nome)
        return true
    }

    /**
     * Conta una scelta fatta da un risultato di ricerca, salvo per un profilo
     * bambino o senza cronologia.
     */
    fun contaScelta(app: Applicazione, idRiga: String, t: Titolo, chiavi: Map<String, String>) {
        // Only search rows count. The key is looked up as "section:id", for example "film:42".
        val sez = SEZIONE_DELLA_RIGA[idRiga] ?: return
        val chiave = chiavi["$sez:${t.id}"] ?: return
        val bambino = app.filtro().profilo.bambino
        val noCronologia = app.noCronologia()
        val conta = !bambino && !noCronologia
        app.azione("home", "scelta da ricerca $sez${if (conta) "" else " (non contata)"}")
        if (conta) {
            val did = app.identita.did()
            // Counting runs in the background so the tap is not blocked. The id may be null here.
            app.scope.launch { app.piuCercati.scelta(did, sez, chiave, t.id, conta) }
        }
    }

    /** Il nome del giorno di un programma rispetto a [ora]. */
    fun nomeGiorno(p: Programma, ora: Long): String {
        val tz = TimeZone.getDefault()
        val oggi = CercaGuida.giorno(ora, tz)
        // Today is checked first. Yesterday and tomorrow are compared as calendar days in the
        // device time zone.
        val giorno = when (CercaGuida.giorno(p.inizio, tz)) {
            oggi -> CercaGuida.Giorno.OGGI
            // un giorno in secondi
            CercaGuida.giorno(ora - 86400, tz) -> CercaGuida.Giorno.IERI
            CercaGuida.giorno(ora + 86400, tz) -> CercaGuida.Giorno.DOMANI
            else -> CercaGuida.Giorno.ALTRO
        }
        return when (giorno) {
            CercaGuida.Giorno.OGGI -> "Oggi"
            CercaGuida.Giorno.IERI -> "Ieri"
            CercaGuida.Giorno.DOMANI -> "Domani"
            CercaGuida.Giorno.ALTRO -> CercaGuida.dataBreve(p.inizio, tz)
        }
    }

    /** La riga delle pillole, o `null` se non ce ne sono. */
    fun rigaPillole(pillole: List<Pillola>): Riga? {
        if (pillole.isEmpty()) return null
        val titoli = pillole.map {
            Titolo(id = it.cella, nome = it.nome, locandina = null, categoryId = null, extension = null, serie = false)
        }
        return Riga("cerca-pillole", Tipo.CATEGORIA, "", titoli)
    }

    /**
     * Le righe dei più cercati: i canali in una, film e serie nell'altra.
     * Il titolo va sulla prima riga che compare.
     */
    fun righe(scelte: List<Scelta>): List<Riga> {
        // Every section other than "live" ends up in the titles row.
        val (live, titoli) = scelte.partition { it.sez == "live" }
        val rigaLive = live.takeIf { it.isNotEmpty() }?.let { l ->
            Riga("cerca-piu-live", Tipo.CATEGORIA, "I più cercati", l.map { titolo(it) })
        }
        val rigaTitoli = titoli.takeIf { it.isNotEmpty() }?.let { l ->
            Riga("cerca-piu-titoli", Tipo.CATEGORIA, if (live.isEmpty()) "I più cercati" else "", l.map { titolo(it) })
        }
        return listOfNotNull(rigaLive, rigaTitoli)
    }

    /**
     * Le voci dei più cercati che si possono aprire: per ognuna la prima
     * variante con una categoria presente nel catalogo e ammessa dal filtro.
     * Senza catalogo di film e serie non c'è niente.
     */
    fun scelte(
        app: Applicazione,
        canali: Set<String>?,
        categorieFilm: List<Categoria>?,
        categorieSerie: List<Categoria>?,
        ammessoLive: (String) -> Boolean,
        ammessoFilm: (String) -> Boolean,
        ammessoSerie: (String) -> Boolean,
    ): List<Scelta> {
        // Both catalogues are needed even for live entries; with either one missing nothing is
        // shown.
        if (categorieFilm == null || categorieSerie == null) return emptyList()
        val elenco = app.piuCercati.elenco ?: return emptyList()
        val voci = elenco.voci.filterNot { separatore(it.risultato.nome) }
        val ids = mapOf(
            "live" to (canali ?: emptySet()),
            "film" to categorieFilm.map { it.id }.toSet(),
            "serie" to categorieSerie.map { it.id }.toSet(),
        )
        val ammesso: (String, String) -> Boolean = { sez, id ->
            when (sez) { "live" -> ammessoLive(id); "film" -> ammessoFilm(id); else -> ammessoSerie(id) }
        }
        return voci.mapNotNull { voce ->
            val categorie = ids[voce.sez] ?: return@mapNotNull null
            // The first variant with an admitted catalogue category wins. The category used is the
            // first one of that variant that passes both checks.
            voce.risultato.varianti.firstNotNullOfOrNull { variante ->
                variante.cat.firstOrNull { c -> c in categorie && ammesso(voce.sez, c) }?.let { c ->
                    val versioni = CercaServer.versioniDi(
                        voce.risultato,
                        categorie,
                        { id -> ammesso(voce.sez, id) },
                        emptyMap(),
                    )
                    Scelta(voce.sez, voce.risultato, variante, c, versioni)
                }
            }
        }
    }

    /** La cella di una scelta; le versioni restano solo se sono più di una. */
    fun titolo(sc: Scelta): Titolo = Titolo(
        id = sc.variante.id,
        nome = CercaServer.nome(sc.risultato),
        locandina = sc.risultato.poster ?: sc.risultato.icona,
        categoryId = sc.categoria,
        extension = sc.variante.ext,
        serie = sc.sez == "serie",
        versioni = if (sc.versioni.size > 1) sc.versioni.filterIsInstance<Versione>() else emptyList(),
    )

    /**
     * La scelta che corrisponde a una cella: stesso id, stesso tipo e una
     * sezione che appartiene alla riga in cui sta la cella.
     */
    fun voce(scelte: List<Scelta>, t: Titolo, idRiga: String): Scelta? = scelte.find { sc ->
        sc.variante.id == t.id && (sc.sez == "serie") == t.serie &&
            when (idRiga) {
                "cerca-piu-live" -> sc.sez == "live"
                "cerca-piu-titoli" -> sc.sez != "live"
                else -> false
            }
    }

    /** La sezione che apre ogni riga di ricerca. */
    val SEZIONE_DELLA_RIGA = mapOf(
        "cerca-canali" to "live", "cerca-film" to "film", "cerca-serie" to "serie",
    )

    val separatore: (String) -> Boolean = { nome -> Separatori.isSeparatore(nome) }

    /** Apre la pagina di un genere, come per una categoria. */
    private val apriGenere: (Applicazione, String, String, String) -> Unit = { app, sez, id, nome ->
        app.scope.launch { apriGenere(sez, app, nome, id) }
    }
}
