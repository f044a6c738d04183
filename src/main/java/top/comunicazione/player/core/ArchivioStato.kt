package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.math.floor

/**
 * Catch-up del Riproduttore.
 *
 * Riusa le tre colonne (via ColonneStato). Ogni canale mostra i giorni
 * di archivio (etichetta = "N gg"); aprirlo elenca le registrazioni degli
 * ultimi N giorni. Le categorie adulte (via Parentale) si aprono solo
 * dopo il PIN, se richiesto.
 *
 * I giorni vengono letti da tv_archive_duration dei canali. L'elenco delle
 * registrazioni di un canale resta in memoria 5 minuti.
 */
class ArchivioStato(
    val serverInfo: () -> ServerInfo?,
    val credenziali: () -> Pair<String, String>,
    val orologio: Orologio,
) : ColonneStato {
    // Stato della colonna destra: "scegli", "lista", "nessuna", "nessunCanale".
    var statoColonna by mutableStateOf("scegli")

    override var categorie by mutableStateOf<List<Categoria>>(emptyList()); private set
    override var categoriaAttiva by mutableStateOf<String?>(null); private set
    override var indiceCategoria by mutableIntStateOf(0)
    override var lista by mutableStateOf<List<Canale>>(emptyList()); private set

    // Canale aperto: è quello evidenziato nell'elenco.
    var canaleAperto by mutableStateOf<Canale?>(null); private set
    override val evidenziato: Canale?
        get() = canaleAperto
    override var indiceLista by mutableIntStateOf(0)

    var registrazioni by mutableStateOf<List<Registrazione>>(emptyList()); private set
    var gruppi by mutableStateOf<List<Any>>(emptyList()); private set
    var indiceRegistrazione by mutableIntStateOf(0)

    // Scheda della registrazione in primo piano.
    var scheda by mutableStateOf<Registrazione?>(null)

    var zona by mutableStateOf(Zona.CANALI)

    override val fuocoSuCategorie: Boolean
        get() = zona == Zona.CATEGORIE
    override val fuocoSuLista: Boolean
        get() = zona == Zona.CANALI

    // Registrazioni già lette per streamId, con l'ora della lettura in ms.
    private val lette = HashMap<String, Pair<Long, List<Registrazione>>>()
    var suRiproduci: (Registrazione, Canale, String) -> Unit = { _, _, _ -> }

    // Canali in catch-up per categoria e giorni di archivio per streamId.
    var canaliPerCategoria: Map<String, List<Canale>> = emptyMap()
    private var giorni: Map<String, Int> = emptyMap()
    var caricaTabella: (String) -> List<Any?> = { emptyList() }
    var formatoFlusso: () -> String = { "ts" }

    // Categorie adulte (filtro parentale) e la loro apertura con richiesta PIN.
    private var adulte: Set<String> = emptySet()
    var chiedePin: () -> Boolean = { false }
    var suPin: (() -> Unit) -> Unit = { f -> f() }

    /** Imposta il contenuto del profilo: categorie e canali grezzi. */
    fun imposta(categoriePulite: ArrayList<Categoria>, canaliGrezzi: List<Any?>) {
        val conArchivio = canaliGrezzi
            .filter { (it as? Map<*, *>)?.let { m -> Rw.numero(m["tv_archive"]) == 1L } == true }
            .mapNotNull { it as? Map<*, *> }
        // Giorni di archivio per stream_id: negativi o illeggibili valgono 0.
        giorni = conArchivio.associate { m ->
            val chiave = when (val id = m["stream_id"]) {
                null -> null
                is String -> id
                is Int, is Long -> id.toString()
                is Number -> {
                    val d = id.toDouble()
                    // Integral numbers lose the decimal part: 101.0 becomes "101", while 3.5 stays
                    // "3.5". The 1E15 bound keeps the toLong conversion exact.
                    if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                }
                is Boolean -> id.toString()
                else -> null
            } ?: ""
            val durata = when (val d = m["tv_archive_duration"]) {
                is Number -> d.toLong()
                is String -> {
                    val testo = d.trim()
                    // An optionally signed integer text, trimmed first. " 7 " gives 7, while "7d"
                    // gives 0. A negative value passes here and is turned into 0 below.
                    if (Regex("-?\\d+").matches(testo)) testo.toLong() else 0L
                }
                else -> 0L
            }
            // When two channels share a stream_id, associate keeps the days of the last one.
            chiave to (if (durata > 0L) durata.toInt() else 0)
        }
        canaliPerCategoria = conArchivio.groupBy(
            { Xui.stringa(it["category_id"]) ?: "" },
            { m ->
                val nome = Xui.stringa(m["name"]) ?: ""
                Canale(
                    Xui.stringa(m["stream_id"]) ?: "", nome, Xui.stringa(m["stream_icon"]),
                    Xui.stringa(m["direct_source"]), Xui.stringa(m["category_id"]),
                    nome,
                )
            },
        )
        val righeCategorie = categoriePulite.map { mapOf("category_id" to it.id, "category_name" to it.nome) }
        // Quanti canali in catch-up ha ogni categoria.
        val conteggi = HashMap<String, Int>()
        for (canale in canaliGrezzi.filter { (it as? Map<*, *>)?.let { m -> Rw.numero(m["tv_archive"]) == 1L } == true }) {
            val m = Xui.obj(canale)!!
            val id = Xui.stringa(m["category_id"]) ?: ""
            conteggi[id] = (conteggi[id] ?: 0) + 1
        }
        // Categories keep the order of categoriePulite. For example, counts {a:2, b:0} keep only
        // a.
        val piene = righeCategorie.mapNotNull { riga ->
            val m = Xui.obj(riga) ?: return@mapNotNull null
            val id = Xui.stringa(m["category_id"]) ?: ""
            val n = conteggi[id] ?: 0
            if (n > 0) CategoriaArchivio(id, Xui.stringa(m["category_name"]) ?: "", n) else null
        }
        val idPiene = piene.map { it.id }.toSet()
        // Esclude le categorie con zero canali in catch-up.
        categorie = categoriePulite.filter { it.id in idPiene }
        adulte = Parentale.idAdulte(categorie)
        indiceCategoria = 0
        // No category has a catch-up channel, so focus goes to categories and the right column
        // shows "nessunCanale".
        if (categorie.firstOrNull() == null) {
            categoriaAttiva = null; lista = emptyList(); zona = Zona.CATEGORIE
            statoColonna = "nessunCanale"
            return
        }
        // Salta le categorie adulte (se il PIN è richiesto) e apre la prima visibile.
        val primaVisibile = categorie.firstOrNull { cat ->
            val id = cat.id
            // A category is skipped only when it is adult and chiedePin() currently returns true.
            // chiedePin is asked again for each adult category.
            !(id != null && id in adulte && chiedePin())
        }
        // Every category needs a PIN, so nothing is opened and the whole right side is reset.
        if (primaVisibile == null) {
            categoriaAttiva = null; lista = emptyList(); registrazioni = emptyList()
            gruppi = emptyList(); indiceRegistrazione = 0; canaleAperto = null; scheda = null
            statoColonna = "scegli"; zona = Zona.CATEGORIE
            return
        }
        val id = primaVisibile.id
        apriCategoria(id)
        // The opened category may not be the first one when adult ones were skipped, so the index
        // is looked up again.
        val pos = categorie.indexOfFirst { it.id == id }
        indiceCategoria = if (pos >= 0) pos else 0
    }

    /**
     * Registrazioni del canale: se quelle lette sono fresche (<5 min) le
     * usa, altrimenti interroga, filtra (archivio + finestra accessibile +
     * almeno 1 minuto) e ordina per inizio. Aggiorna elenco e stato della
     * colonna destra.
     */
    fun apriCanale(c: Canale) {
        // Opening a channel always clears the open record card, even when the cached list is
        // reused.
        canaleAperto = c
        scheda = null
        val adesso = System.currentTimeMillis()
        val cacheFresca = lette[c.streamId]
        // A cached list is reused only if it was read less than 300000 ms (5 minutes) ago. Older
        // ones are re-read and overwritten. An empty result is cached too, so it is not re-read
        // within the window.
        val vecchie = (if (cacheFresca != null && adesso - cacheFresca.first < 300000L) cacheFresca.second else null)
            ?: run {
                val evs = caricaTabella(c.streamId)
                val adessoS = adesso / 1000
                val g = giorni[c.streamId] ?: 0
                val n = Rw.numero(g)
                // The window is archive days times 86400 seconds. For example, 3 days gives 259200
                // s, so only events starting at or after now − 259200 s are kept. An unknown
                // channel gets 0 days, so only events starting from now on pass.
                val lookbackSec: Long = (if (n > 0L) n.toInt() else 0).toLong() * 86400
                val oraInizio = adessoS - lookbackSec
                evs.mapNotNull { altro ->
                    val e = Xui.obj(altro)
                    if (e == null || Rw.numero(e["has_archive"]) != 1L) return@mapNotNull null
                    val inizio = Rw.numero(e["start_timestamp"])
                    val fine = Rw.numero(e["stop_timestamp"])
                    // Solo entro la finestra di archivio.
                    if (inizio < oraInizio) return@mapNotNull null
                    val da = Rw.numero(inizio)
                    val a = Rw.numero(fine)
                    // Whole minutes, truncated. For example, a start of 1800 and a stop of 3500
                    // gives 1700 s, which is 28 minutes. Anything under 60 s, or with stop ≤
                    // start, gives 0 and is dropped.
                    val dmin = if (a > da) ((a - da) / 60).toInt() else 0
                    if (dmin <= 0) return@mapNotNull null
                    val titolo = Rw.decodeBase64(Xui.stringa(e["title"]))
                    Registrazione(
                        Xui.stringa(e["id"]) ?: "",
                        titolo.ifEmpty { "Senza titolo" },
                        Rw.decodeBase64(Xui.stringa(e["description"])),
                        inizio, fine,
                        Xui.stringa(e["start"]) ?: "",
                        dmin,
                    )
                }.sortedBy { it.startTs }.also { lette[c.streamId] = adesso to it }
            }
        registrazioni = vecchie
        // Raggruppa per giorno rispetto a oggi e ieri.
        gruppi = Rw.raggruppaPerGiorno(vecchie, adesso / 1000)
        indiceRegistrazione = 0
        // Con registrazioni il fuoco passa all'elenco delle registrazioni.
        statoColonna = if (registrazioni.isEmpty()) "nessuna" else "lista"
        // Without recordings the focus stays on the channel list, so navigation is not sent to an
        // empty column.
        zona = if (registrazioni.isEmpty()) Zona.CANALI else Zona.REGISTRAZIONI
    }

    fun apriCategoria(catId: String?) {
        categoriaAttiva = catId
        lista = catId?.let { canaliPerCategoria[it] } ?: emptyList()
        indiceLista = 0
        registrazioni = emptyList(); gruppi = emptyList()
        indiceRegistrazione = 0; canaleAperto = null; scheda = null
        // An empty channel list sends the focus back to the category column.
        statoColonna = "scegli"; zona = if (lista.isEmpty()) Zona.CATEGORIE else Zona.CANALI
    }

    /**
     * Esegue [then] passando dal PIN se la categoria è adulta e il PIN è
     * richiesto; altrimenti subito.
     */
    fun conPinArchivio(catId: String?, then: () -> Unit) {
        // then runs right away unless the category is adult and a PIN is required. In that case
        // suPin decides when, or whether, it runs.
        if (catId == null || catId !in adulte || !chiedePin()) { then(); return }
        suPin(then)
    }

    override fun etichetta(c: Canale): String {
        val g = giorni[c.streamId] ?: 0
        // For example, 7 archive days gives "7 gg", and a channel without an entry gives "0 gg".
        return "{n} gg".replace("{n}", g.toString())
    }

    enum class Zona {
        CATEGORIE,
        CANALI,
        REGISTRAZIONI,
    }
}
