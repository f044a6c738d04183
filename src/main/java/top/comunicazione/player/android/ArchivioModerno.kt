/*
 * Loads the live catch-up archive from the server and turns it into Compose state, and provides
 * the pill composable used by the archive strips. canali fetches the channel tree and keeps only
 * channels with archive days. It then intersects the tree with the local catalog's live categories
 * and the app filter, dropping adult and separator groups; disponibile turns that result into the
 * conArchivio flag. giorno fetches one channel-day of programmes, and riproduci builds a timeshift
 * URL from the selected list and opens it in the player.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import java.io.StringReader
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.coroutineScope
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioServer
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Registrazione
import top.comunicazione.player.core.RichiestaArchivio
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Xui

/** Archivio (catch-up) dei canali live, letto dal server. */
object ArchivioModerno {
    /**
     * Delegates to Separatori.e; canali uses it to drop both groups and individual channels whose
     * name it matches.
     */
    val separatore: (String) -> Boolean = { Separatori.e(it) }

    /** Esiste un archivio da scorrere; null finche' non e' noto. */
    var conArchivio: Boolean? by mutableStateOf(null, neverEqualPolicy())

    @Volatile var inLettura = false

    /** Stato della navigazione nell'archivio. */
    var stato: ArchivioModernoStato? = null

    /** Etichetta breve del giorno: "Ieri", "Oggi", "Domani" o la data breve. */
    fun nomeGiorno(g: ArchivioServer.Giorno): String = when (g.etichetta) {
        ArchivioServer.Etichetta.IERI -> "Ieri"
        ArchivioServer.Etichetta.OGGI -> "Oggi"
        ArchivioServer.Etichetta.DOMANI -> "Domani"
        // Adding 43200 seconds (12 hours) formats an instant inside the day when ts is the day's
        // start, so a time-zone offset under 12 hours still yields the same date.
        ArchivioServer.Etichetta.ALTRO ->
            CercaGuida.dataBreve(g.ts + 43200, TimeZone.getDefault())
    }

    /** Aggiorna [conArchivio]; una sola lettura alla volta. */
    suspend fun disponibile(app: Applicazione) {
        // An overlapping call returns without waiting and without touching conArchivio.
        if (inLettura) return
        inLettura = true
        coroutineScope {
            try {
                // A null from canali (fetch or parse failure) leaves conArchivio as it was, while
                // an empty list sets false; with neverEqualPolicy, writing the same value still
                // notifies readers.
                canali(app)?.let { conArchivio = it.isNotEmpty() }
            } finally {
                // Cleared in finally, so an exception or cancellation does not block later calls.
                inLettura = false
            }
        }
    }

    /** Albero `/_bo/archivio/canali` -> blocco archivio dei gruppi del catalogo gia' filtrati. */
    suspend fun canali(app: Applicazione): List<ArchivioServer.Categoria>? {
        // The did is URL-encoded, and an empty string is sent when there is none.
        val d = try {
            app.domini.fetch(
                "${app.domini.appPath()}_bo/archivio/canali?did=" +
                    Xui.encodeURIComponent(app.identita.did().orEmpty()),
                method = "GET", headers = app.segretoHeader(),
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates instead of being read as a failed fetch.
            throw e
        } catch (e: Exception) {
            // Any other failure counts as no response.
            null
        }
        // Returns null ("unknown") here, which callers treat differently from an empty list ("no
        // archive").
        if (d == null || !d.ok) return null
        val body = d.body ?: return null
        val albero = try {
            // The top level must be a JSON object, or the result is null.
            val m = Json.Lettore(StringReader(body)).valore() as? Map<*, *> ?: return null
            val categorie = ((m["categorie"] as? List<*>) ?: emptyList<Any?>()).mapNotNull { voce ->
                val gruppo = voce as? Map<*, *> ?: return@mapNotNull null
                val canali = ((gruppo["canali"] as? List<*>) ?: emptyList<Any?>()).mapNotNull { riga ->
                    val c = riga as? Map<*, *> ?: return@mapNotNull null
                    // A missing or non-integer giorni counts as 0, so that channel is dropped.
                    val giorni = ArchivioServer.intero(c["giorni"]) ?: 0
                    // Solo i canali con almeno un giorno di archivio.
                    if (giorni <= 0) return@mapNotNull null
                    // A row without id or nome drops only that channel; epg is true only for a
                    // literal boolean true.
                    ArchivioServer.Canale(
                        ArchivioServer.id(c["id"]) ?: return@mapNotNull null,
                        ArchivioServer.testo(c["nome"]) ?: return@mapNotNull null,
                        ArchivioServer.testo(c["icona"]),
                        giorni,
                        ArchivioServer.testo(c["q"]),
                        c["epg"] == true,
                    )
                }
                // A group without id or nome is dropped; a group left with no channels survives
                // here and is removed by the final filter.
                ArchivioServer.Categoria(
                    ArchivioServer.id(gruppo["id"]) ?: return@mapNotNull null,
                    ArchivioServer.testo(gruppo["nome"]) ?: return@mapNotNull null,
                    canali,
                )
            }
            // Any exception while building the tree discards the whole tree.
            ArchivioServer.Canali(ArchivioServer.testo(m["v"]), ArrayList(categorie))
        } catch (e: Exception) {
            null
        } ?: return null

        // Catalog category ids are normalised to strings so they can be compared with the server's
        // ids.
        val vis = try {
            app.catalogo.categorie("live")
                .filterIsInstance<Map<*, *>>()
                .mapNotNull {
                    when (val v = it["category_id"]) {
                        null -> null
                        is String -> v
                        is Int, is Long -> v.toString()
                        is Number -> {
                            val x = v.toDouble()
                            // Whole numbers print without a fraction: 7.0 becomes "7", matching an
                            // id "7", while 7.5 stays "7.5"; values of 1E15 or more keep
                            // Double.toString.
                            if (x == floor(x) && abs(x) < 1E15) x.toLong().toString() else x.toString()
                        }
                        is Boolean -> v.toString()
                        else -> null
                    }
                }
                .toHashSet()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A catalog failure makes the whole result null.
            return null
        }
        // Only server groups also present in the catalog go to the app filter, as id and name
        // pairs.
        val gruppi = app.filtro().categorie("live",
            albero.categorie.filter { it.id in vis }.map { Categoria(it.id, it.nome) })
        // Only membership is taken from the filter; the result keeps the server tree's order.
        val qualificati = gruppi.map { it.id }.toHashSet()
        // Niente gruppo adulto fra i canali che portano catch-up.
        return albero.categorie
            .filter { it.id in qualificati && !Parentale.eCategoriaAdulta(it.nome) && !separatore(it.nome) }
            .map { c -> ArchivioServer.Categoria(c.id, c.nome, c.canali.filterNot { separatore(it.nome) }) }
            .filter { it.canali.isNotEmpty() }
    }

    /**
     * Apre nel player la registrazione del programma [p] del canale [c]: il timeshift del pannello,
     * con i minuti e l'inizio del programma. Senza indirizzo (lista o dati mancanti) non si apre nulla.
     */
    fun riproduci(app: Applicazione, p: ArchivioServer.Programma, c: ArchivioServer.Canale) {
        // With no selected list, empty username and password are passed.
        val lista = app.archivio.selezionata()
        val url = ArchivioServer.urlTimeshift(app.archivio.serverInfo(), lista?.playlistUsername.orEmpty(),
            lista?.playlistPassword.orEmpty(), p.min ?: 0, p.ts.orEmpty(), c.id, app.archivio.formatoFlusso())
        // The action is logged before the URL check, so attempts that open nothing are recorded
        // too.
        app.azione("archivio", "riproduci ${c.id} ${p.ts}")
        // An empty URL means nothing is opened.
        if (url.isEmpty()) return
        // The recording id is "channelId@ts", and the text joins subtitle and description with a
        // newline, skipping nulls.
        app.apriRegistrazione(RichiestaArchivio(
            Registrazione("${c.id}@${p.ts}", p.titolo, listOfNotNull(p.sottotitolo, p.descrizione).joinToString("\n"),
                p.inizio, p.fine, p.ts.orEmpty(), p.min ?: 0),
            Canale(c.id, c.nome, c.icona, null, null, c.nome),
            url,
        ))
    }

    /** Programmi di un giorno di un canale; le righe non valide sono scartate. */
    suspend fun giorno(app: Applicazione, canale: String, data: String): ArchivioServer.GiornoRisposta? {
        // Without a did no request is made.
        val did = app.identita.did() ?: return null
        val d = try {
            app.domini.fetch(
                app.domini.appPath() + ArchivioServer.percorsoGiorno(did, canale, data),
                method = "GET", headers = app.segretoHeader(),
                oltre200 = setOf(400, 403, 404, 429),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // A failed or non-ok fetch, or a missing body, gives null.
        if (d == null || !d.ok) return null
        val body = d.body ?: return null
        return try {
            val m = Json.Lettore(StringReader(body)).valore() as? Map<*, *> ?: return null
            val p = (m["p"] as? List<*>) ?: emptyList<Any?>()
            val programmi = p.mapNotNull { riga ->
                val o = Xui.obj(riga) ?: return@mapNotNull null
                val t = ArchivioServer.testo(o["t"]) ?: return@mapNotNull null
                val i = Xui.secondi(Xui.stringa(o["i"])) ?: return@mapNotNull null
                val f = Xui.secondi(Xui.stringa(o["f"])) ?: return@mapNotNull null
                val st = when (Xui.stringa(o["stato"])) {
                    "in_onda" -> ArchivioServer.Stato.IN_ONDA
                    "passato" -> ArchivioServer.Stato.PASSATO
                    "futuro" -> ArchivioServer.Stato.FUTURO
                    else -> return@mapNotNull null
                }
                val ts = ArchivioServer.testo(o["ts"])
                val min = ArchivioServer.intero(o["min"])
                // A programme is playable only if the server flags it, ts matches RE_TS and min is
                // above 0; for example, min null counts as 0, so the programme is not playable.
                ArchivioServer.Programma(
                    t, i, f, st,
                    // Riproducibile solo con timestamp valido e durata positiva.
                    o["riproducibile"] == true && ts != null &&
                        ArchivioServer.RE_TS.matches(ts) && (min ?: 0) > 0,
                    ts, min,
                    ArchivioServer.testo(o["d"]), ArchivioServer.testo(o["st"]),
                    ArchivioServer.testo(o["ep"]), ArchivioServer.testo(o["img"]),
                )
            }
            // Missing s or g discards the whole response, even when programmes were parsed.
            val s = ArchivioServer.id(m["s"])
            val g = ArchivioServer.testo(m["g"])
            if (s == null || g == null) return null
            ArchivioServer.GiornoRisposta(
                s,
                ArchivioServer.testo(m["nome"]),
                g,
                ArchivioServer.intero(m["giorni"]) ?: 0,
                ArchivioServer.testo(m["fonte"]),
                ArrayList(programmi),
            )
        } catch (e: Exception) {
            // Any parse exception yields null, the same as a failed fetch.
            null
        }
    }
}

/** Una pillola delle strisce dell'archivio (categorie, canali e giorni): bianca se scelta. */
@Composable
fun CapsulaLinea(etichetta: String, evidenziato: Boolean, fuoco: Boolean = false, suClic: () -> Unit = {}) {
    // Selected pills get a white background and others a partly transparent white; the click uses
    // no indication, and anello draws the focus ring when fuoco is set.
    Box(
        Modifier.anello(fuoco, 24).clip(forma(24)).background(if (evidenziato) Color.White else Color(0x33FFFFFF))
            .clickable(remember { MutableInteractionSource() }, null, onClick = suClic)
            .padding(horizontal = 20.tv, vertical = 8.tv),
    ) {
        // Text is black on the white selected pill and white otherwise, kept to one line.
        T(etichetta, 20, if (evidenziato) Color.Black else Color.White, 600, righe = 1)
    }
}
