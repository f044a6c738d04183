package top.comunicazione.player.core

import java.io.StringReader
import kotlin.math.abs
import kotlin.math.floor

/**
 * Creazione dei profili iniziali del piano: lettura e validazione del set,
 * confronto con i profili esistenti e richieste di creazione.
 */
object ProfiliIniziali {

    data class Iniziale(
        val nome: String,
        val avatar: String,
        val tipo: String,
        val pin: String?,
        val pinAmbito: String?,
        val stile: Int?,
    ) {
        val bambino get() = tipo == "bambino"
    }

    /** Avatar = "a" seguito da esattamente 3 cifre. */
    private val AVATAR = Regex("a[0-9]{3}")

    /** PIN = esattamente 4 cifre. */
    private val PIN = Regex("[0-9]{4}")

    /** Ci sono profili iniziali da creare (nessun profilo, oppure creazione da riprendere)? */
    fun daFare(iniziali: List<Iniziale>, extra: Map<String, Any?>): Boolean =
        iniziali.isNotEmpty() && (Profili.senzaProfili(extra) || riprende(iniziali, extra))

    /** La creazione iniziale è segnata come in corso? Accetta `true` o un valore che si legge "true". */
    fun inCorso(extra: Map<String, Any?>): Boolean {
        // Only Boolean true or the exact, case-sensitive text "true" counts; any number reads
        // false.
        if (extra["profiliInizialiInCorso"] == true) return true
        val valore = extra["profiliInizialiInCorso"]
        val testo = when (valore) {
            null -> null
            is String -> valore
            is Int, is Long -> valore.toString()
            is Number -> {
                val d = valore.toDouble()
                // Numeri interi rappresentati come double si leggono senza decimali.
                if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
            }
            is Boolean -> valore.toString()
            else -> null
        }
        return testo == "true"
    }

    /** Richiesta di creazione ("crea") per UN profilo iniziale. */
    fun corpo(iniziale: Iniziale, map: Map<String, Any?>?): LinkedHashMap<String, Any> {
        // A child never gets a PIN, and its scope is always forced to "profilo".
        val bozza = if (iniziale.bambino) {
            GestioneProfili.Bozza(null, iniziale.nome, iniziale.avatar, "bambino", null, "profilo")
        } else {
            // Without a PIN the scope is "profilo". With a PIN and no scope it also defaults to
            // "profilo".
            GestioneProfili.Bozza(
                null, iniziale.nome, iniziale.avatar, iniziale.tipo,
                iniziale.pin?.let { Parentale.impronta(it) },
                iniziale.pin?.let { iniziale.pinAmbito ?: "profilo" } ?: "profilo",
            )
        }
        // The extra map goes only to children, and the style only to adults.
        val extras = if (iniziale.bambino) map else null
        val avvio = if (iniziale.bambino) null else iniziale.stile?.let { mapOf<String, Any?>(ChiaviStoriche.STILE to it) }
        return GestioneProfili.richiesta("crea", bozza, categorie = extras, impostazioni = avvio)
    }

    /** Slot per cui non c'è ancora un profilo omonimo (case/trim insensitive). */
    fun mancanti(set: List<Iniziale>, esistenti: List<Profilo>): List<Iniziale> =
        set.filter { s -> esistenti.none { it.nome.trim().equals(s.nome.trim(), ignoreCase = true) } }

    /** Creazione in corso e ogni profilo esistente corrisponde per nome (trim, senza
     *  distinzione di maiuscole) a uno slot del set? */
    fun riprende(set: List<Iniziale>, extra: Map<String, Any?>): Boolean =
        set.isNotEmpty() && inCorso(extra) && Profili.elenco(extra).all { p ->
            set.any { it.nome.trim().equals(p.nome.trim(), ignoreCase = true) }
        }

    /**
     * Rifiuto definitivo? Solo i 4xx, esclusi 429, 403, 410 e il codice "nome_doppio".
     */
    fun rifiutoPermanente(body: String?, status: Int): Boolean =
        status in 400..499 && status !in setOf(429, 403, 410) &&
            body != "nome_doppio"

    /** Validazione difensiva: set vuoto, con più di 5 voci, malformato (non JSON,
     *  nome/avatar/tipo/PIN/ambito/stile non validi), con nomi duplicati o con un bambino
     *  come primo profilo → lista vuota. */
    fun leggi(stringa: String?): List<Iniziale> {
        if (stringa.isNullOrBlank()) return emptyList()
        val lista = try {
            // Text that does not parse, or that is not a JSON list, gives an empty set.
            Json.Lettore(StringReader(stringa)).valore() as? List<*>
        } catch (_: Exception) {
            null
        } ?: return emptyList()
        // Accepts 1 to 5 entries only.
        if (lista.isEmpty() || lista.size > 5) return emptyList()
        // Here the list is non-empty and every item is either added or ends the read, so first()
        // below always has an element.
        val out = ArrayList<Iniziale>()
        for (item in lista) {
            // One entry that is not an object rejects the whole set.
            val mappa = Xui.obj(item) ?: return emptyList()
            // The name is trimmed before the 24-character limit and the duplicate check.
            val nome = (mappa["nome"] as? String)?.trim() ?: ""
            val avatar = (mappa["avatar"] as? String) ?: ""
            val tipo = (mappa["tipo"] as? String) ?: ""
            // An empty PIN or scope is treated as missing.
            val pin = (mappa["pin"] as? String)?.takeIf { it.isNotEmpty() }
            val pinAmbito = (mappa["pin_ambito"] as? String)?.takeIf { it.isNotEmpty() }
            // The style is truncated through a double: "1.9" becomes 1 and is accepted, while
            // "2.5" becomes 2 and is rejected.
            val stile = Xui.stringa(mappa["stile"])?.toDoubleOrNull()?.toInt()
            if (nome.isEmpty() || nome.length > 24 || !AVATAR.matches(avatar) ||
                (tipo != "adulto_xxx" && tipo != "adulto" && tipo != "bambino") ||
                // Un bambino non ha codici: avere un pin/ambito/stile = set incoerente.
                (tipo == "bambino" && (pin != null || pinAmbito != null || stile != null)) ||
                (pin != null && !PIN.matches(pin)) ||
                (pinAmbito != null && (pin == null || (pinAmbito != "profilo" && pinAmbito != "xxx"))) ||
                // Stili ammessi: 0 e 1.
                (stile != null && stile != 0 && stile != 1)
            ) return emptyList()
            // Nomi duplicati (senza distinzione di maiuscole) = set non valido.
            if (out.any { it.nome.equals(nome, ignoreCase = true) }) return emptyList()
            out += Iniziale(nome, avatar, tipo, pin, pinAmbito, stile)
        }
        // Il primo profilo deve essere adulto.
        if (out.first().bambino) return emptyList()
        return out
    }
}
