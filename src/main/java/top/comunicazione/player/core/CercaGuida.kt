package top.comunicazione.player.core

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.floor

import top.comunicazione.player.android.CercaModerno

// =====================================================================
//  Cerca nella guida TV (EPG) → porta in diretta o all'archivio.
//
//  Modelli della risposta, parsing, scelta del canale riproducibile,
//  formattazioni orarie e percorso della ricerca. Lavora solo su
//  `Map<String,Any?>` già decodificate.
//
//  ⚠️ Se un campo essenziale manca, il programma viene SCARTATO
//     (vedi `programma`).
// =====================================================================
object CercaGuida {

    /** Le sezioni cercabili: quelle di [CercaServer] più la guida TV. */
    val SEZIONI: List<String> = CercaServer.SEZIONI + "epg"

    /** Stati possibili del programma rispetto all'orologio. */
    enum class Stato { IN_ONDA, FUTURO, PASSATO }

    /** Registrazione conclusa da rivedere in archivio. [ts] rispetta
     *  [ArchivioServer.RE_TS]. */
    data class Archivio(val s: String, val ts: String, val min: Int)

    /** Canale TV: nome + icona opzionale + varianti riproducibili. */
    data class Canale(val nome: String, val icona: String?, val varianti: ArrayList<Variante>)

    /** Programma EPG già filtrato: nome canale, titolo, orario, stato
     *  e — solo se c'è una registrazione conclusa — i dati per
     *  riprodurla. I programmi senza varianti riproducibili NON
     *  arrivano mai qui. */
    data class Programma(
        val titolo: String,
        val sottotitolo: String?,
        val descrizione: String?,
        /** Inizio/fine in secondi unix. */
        val inizio: Long,
        val fine: Long,
        val stato: Stato,
        val img: String?,
        val canale: Canale,
        val archivio: Archivio?,
    )

    /** Una variante riproducibile di un canale, con le sue categorie. */
    data class Variante(val id: String, val cat: ArrayList<String>, val q: String?, val nome: String?)

    /** Cosa fare toccando un programma. */
    sealed class Azione {
        /** Porta in diretta la variante nella categoria permessa. */
        class ApriCanale(val variante: Variante, categoria: String) : Azione()
        /** Replay della registrazione conclusa. */
        class ApriRegistrazione(val archivio: Archivio) : Azione()
        /** Nessuna sintonizzazione possibile. */
        object Niente : Azione()
    }

    /** Giorno (rispetto a oggi) usato per le etichette della lista. */
    enum class Giorno { OGGI, IERI, DOMANI, ALTRO }

    // ---------------------------------------------------------------
    //  Orari / date
    // ---------------------------------------------------------------

    /** "HH:mm" o "hh:mm a" (12 ore US) di un unix-seconds in [fuso]. */
    fun ora(secondi: Long, formato: String, fuso: TimeZone = TimeZone.getDefault()): String {
        val f24 = formato != "12hrs"
        // Any format other than "12hrs" gives 24-hour time; Locale.US fixes the AM/PM marker.
        val sdf = SimpleDateFormat(if (f24) "HH:mm" else "hh:mm a", Locale.US)
        sdf.timeZone = fuso
        return sdf.format(Date(secondi * 1000))
    }

    /** "prefisso HH:mm · Nome Canale". */
    fun orario(programma: Programma, prefisso: String, formato: String): String {
        // Uses the device's default time zone.
        val o = ora(programma.inizio, formato)
        return "$prefisso $o · ${programma.canale.nome}"
    }

    /** Data breve "ven 11/07" in [fuso]. */
    fun dataBreve(secondi: Long, fuso: TimeZone): String {
        val sdf = SimpleDateFormat("EEE dd/MM", Locale.ITALY)
        sdf.timeZone = fuso
        // Drops any dot the Italian locale puts in the abbreviation and lowercases the result.
        return sdf.format(Date(secondi * 1000)).replace(".", "").lowercase(Locale.ITALY)
    }

    /** Chiave di giorno (anno·1000 + dayOfYear) ricavata in [zone]. */
    internal fun giorno(secondi: Long, zone: TimeZone): Long {
        val c = Calendar.getInstance(zone)
        c.timeInMillis = secondi * 1000
        // Day of year never exceeds 366, so 2024 day 45 gives 2024045; keys of different days
        // never collide and sort in calendar order.
        return c.get(Calendar.YEAR).toLong() * 1000L + c.get(Calendar.DAY_OF_YEAR)
    }

    // ---------------------------------------------------------------
    //  Parsing della risposta
    // ---------------------------------------------------------------

    /** Id sempre come SENZA DECIMALI ("3904", non "3904.0" o "3.904E3"). */
    fun id(v: Any?): String? = when (v) {
        // Any numeric string is finally rewritten through Double to Long, so "3904.0" and
        // "3.904E3" both become "3904", and "3904.7" becomes "3904"; non-numeric strings pass
        // unchanged.
        null -> null
        is String -> v
        is Int, is Long -> v.toString()
        is Number -> {
            val d = v.toDouble()
            // Whole values below 1e15 print without decimals (3904.0 → "3904"); fractional or
            // larger values keep Double's own text.
            if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
        }
        is Boolean -> v.toString()
        else -> null
    }?.let { it.toDoubleOrNull()?.toLong()?.toString() ?: it }

    /** Testo o null se assente/vuoto. */
    fun testo(v: Any?): String? = when (v) {
        null -> null
        is String -> v
        is Int, is Long -> v.toString()
        is Number -> {
            val d = v.toDouble()
            // Same number rule as id, but there is no final Long rewrite here, so 2.5 stays "2.5"
            // while 7.0 becomes "7"; blank results turn into null.
            if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
        }
        is Boolean -> v.toString()
        else -> null
    }?.takeIf { it.isNotBlank() }

    /** Un programma del payload → null se mancano campi essenziali
     *  (titolo, orari, stato, nome canale) o se non c'è alcuna
     *  variante riproducibile. */
    fun programma(mp: Map<String, Any?>): Programma? {
        val titolo = testo(mp["t"]) ?: return null
        val inizio = Xui.secondi(Xui.stringa(mp["i"])) ?: return null
        val fine = Xui.secondi(Xui.stringa(mp["f"])) ?: return null
        // An unknown or missing state discards the whole programme.
        val stato = when (Xui.stringa(mp["stato"])) {
            "in_onda" -> Stato.IN_ONDA
            "futuro" -> Stato.FUTURO
            "passato" -> Stato.PASSATO
            else -> return null
        }
        val canale = Xui.obj(mp["canale"]) ?: return null
        val varianti = ArrayList<Variante>()
        // A missing variant list counts as empty, so the programme is discarded below.
        for (vr in (Xui.arr(canale["varianti"]) ?: emptyList<Any>())) {
            // Entries that are not maps, or that have no usable id, are skipped.
            val vm = vr as? Map<String, Any?>
            val vid = vm?.let { id(it["id"]) }
            val v = if (vm != null && vid != null) {
                val cats = ArrayList<String>()
                // Categories go through id, so 5.0 and "5" both become "5"; unusable entries are
                // dropped.
                for (c in (vm["cat"] as? List<*> ?: emptyList<Any?>())) id(c)?.let { cats.add(it) }
                Variante(vid, cats, testo(vm["q"]), testo(vm["nome"]))
            } else null
            if (v != null) varianti.add(v)
        }
        if (varianti.isEmpty()) return null
        val nomeCanale = testo(canale["nome"]) ?: return null
        val canaleObj = Canale(nome = nomeCanale, icona = testo(canale["icona"]), varianti = varianti)
        val arch = Xui.obj(mp["archivio"])?.let { a ->
            val s = id(a["s"])
            val ts = testo(a["ts"])
            // Duration goes through Double, so "90.5" gives 90; a missing or unparseable value
            // gives 0, which drops the archive.
            val min = Xui.stringa(a["min"])?.toDoubleOrNull()?.toInt() ?: 0
            // An invalid archive only drops the replay data; the programme is still returned.
            if (s == null || ts == null || min <= 0 || !ArchivioServer.RE_TS.matches(ts)) null
            else Archivio(s = s, ts = ts, min = min)
        }
        return Programma(
            titolo = titolo,
            sottotitolo = testo(mp["st"]),
            descrizione = testo(mp["d"]),
            inizio = inizio,
            fine = fine,
            stato = stato,
            img = testo(mp["img"]),
            canale = canaleObj,
            archivio = arch
        )
    }

    // ---------------------------------------------------------------
    //  Sintonizzazione al tocco
    // ---------------------------------------------------------------

    /** Scelta su una pagina di feed: chi sintonizzare e come. */
    data class Scelta(val programma: Programma, val variante: Variante, val categoria: String)

    /**
     * Seleziona su una pagina del feed:
     *  - esclusi i canali e le varianti segnati da
     *    [CercaModerno.separatore];
     *  - per ogni programma la prima variante con una categoria in
     *    [set] e permessa da [ammessa]; i programmi senza sono scartati;
     *  - duplicati (stessa variante + stesso inizio) scartati tenendo
     *    il primo.
     */
    fun scegli(programmi: List<Programma>, set: Set<String>, ammessa: (String) -> Boolean): ArrayList<Scelta> {
        val sess: (String) -> Boolean = { nome -> Separatori.e(nome) }
        val out = ArrayList<Scelta>()
        for (p in programmi) {
            if (sess(p.canale.nome)) continue
            var varList = ArrayList<Variante>()
            for (vv in p.canale.varianti) {
                // A variant without a name is tested as an empty string.
                if (!sess(vv.nome ?: "")) varList.add(vv)
            }
            var variante: Variante? = null
            var categoria = ""
            // The order of the variants, then of their categories, decides the choice: the first
            // category that passes wins.
            loop@ for (vv in varList) {
                for (c in vv.cat) {
                    // ammessa is only called for categories already in set.
                    if (c in set && ammessa(c)) {
                        variante = vv; categoria = c; break@loop
                    }
                }
            }
            if (variante == null) continue
            out.add(Scelta(p, variante, categoria))
        }
        val seen = HashSet<String>()
        var end = ArrayList<Scelta>()
        /**
         * The key is variant id plus start time, e.g. "3904@1720700000"; list order is kept and
         * only the first occurrence survives.
         */
        for (s in out) if (seen.add(s.variante.id + "@" + s.programma.inizio)) end.add(s)
        return end
    }

    // ---------------------------------------------------------------
    //  Percorso della ricerca
    // ---------------------------------------------------------------

    /** Percorso relativo della ricerca: id codificato, testo [q]
     *  ripulito e codificato, [sezioni] separate da virgola e, se
     *  [adulte], il parametro per i contenuti per adulti. */
    fun percorso(
        er: String,
        q: String,
        sezioni: ArrayList<String>,
        adulte: Boolean
    ): String {
        // URLEncoder turns spaces into "+", which is swapped for %20; a literal "+" is already
        // encoded as %2B, so it is not affected.
        val encId = URLEncoder.encode(er, "UTF-8").replace("+", "%20")
        val encQ = URLEncoder.encode(q.trim(), "UTF-8").replace("+", "%20")
        // Section names are joined as they are, without encoding.
        val encSez = sezioni.joinToString(",")
        val adulteParam = if (adulte) "&adulte=1" else ""
        return "_bo/cerca?did=$encId&q=$encQ&sezioni=$encSez${adulteParam}"
    }
}
