/*
 * Decides whether URLs are rewritten through a proxy node, and remembers the lists on which the
 * proxy failed so that they go direct. applica installs a node assignment, serveRichiesta says
 * when a new one is needed, and wrap and passaDalNodo apply it to each URL. provaFallita marks the
 * current list as failed, and giroProva counts rounds down to the next retry, taking the wait from
 * INTERVALLI at the stored level.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

import java.io.StringReader

import top.comunicazione.player.core.Xui.arr
import top.comunicazione.player.core.Xui.obj
import top.comunicazione.player.core.Xui.serializza
import top.comunicazione.player.core.Xui.stringa

// Stato della privacy: instradamento delle richieste attraverso i nodi del proxy,
// con una prova a gradini (INTERVALLI) per le liste su cui il proxy è fallito.
class PrivacyStato(
    val memoria: KeyValueStore,
    private val orologio: Orologio,
    private val hostsXui: () -> List<String>,
    private val hostsApp: () -> List<String>,
    val lista: () -> String?
) {
    var perSessione by mutableStateOf(false, neverEqualPolicy())
    var direttaPer by mutableStateOf<String?>(null, neverEqualPolicy())   // lista la cui prova è fallita
    val verificati = HashSet<String>()
    var tenuta = 0                                           // giri prima di tornare al primo gradino
    /**
     * Read from a stored JSON array of list ids. A missing key or malformed text gives an empty
     * set, and non-string entries are dropped.
     */
    var fallitePer by mutableStateOf<Set<String>>(
        try {
            (Json.Lettore(StringReader(memoria.get("privacy_prova_fallita") ?: "[]")).valore() as? List<*>)
                ?.mapNotNull { it as? String }?.toSet() ?: emptySet()
        } catch (e: Exception) {
            emptySet()
        },
        neverEqualPolicy()
    )
    var senzaNodo by mutableStateOf(false, neverEqualPolicy())
    var assegnazione: Proxy.Assegnazione? = null
    /**
     * Clamped to 0..4 so it always indexes INTERVALLI. A missing or non-numeric value starts at 0.
     */
    var livello = memoria.get("privacy_prova_livello")?.toIntOrNull()?.coerceIn(0, 4) ?: 0
    var giriAllaProva = INTERVALLI[livello]
    val scelta: Boolean get() = memoria.get("privacy_on") == "true"
    val abilitata: Boolean get() = scelta || perSessione
    val instradato: Proxy.Nodo? get() = if (abilitata && !direttaPerLista) nodo else null
    val nodo: Proxy.Nodo? get() = assegnazione?.attivo       // nullo = nessun nodo attivo
    val inUso: Boolean get() = abilitata && !direttaPerLista && !senzaNodo
    /**
     * A null list id counts as the empty string. direttaPer applies even in session mode, but the
     * persisted set is ignored while privacy is on only for the session.
     */
    val direttaPerLista: Boolean get() {
        val id = lista() ?: ""
        return abilitata && (direttaPer == id || (!perSessione && id in fallitePer))
    }
    /**
     * A new assignment is needed when privacy is enabled, the list is not direct, and there is
     * either no assignment or its expiry has been reached.
     */
    fun serveRichiesta(): Boolean {
        if (direttaPerLista) return false
        val abilitata = abilitata
        val assegnazione = assegnazione
        val adesso = orologio.secondi
        return abilitata && (assegnazione == null || adesso >= assegnazione.scadeA)
    }
    val giriFraLeProve: Int get() = INTERVALLI[livello]
    // Passa dal nodo solo se c'è un nodo instradato e l'host va instradato.
    fun passaDalNodo(url: String): Boolean = instradato != null && Proxy.daInstradare(url, hostsXui(), hostsApp())
    // Segna la prova fallita per la lista corrente (salvo se già instradata per la sessione) e sale o azzera il gradino.
    fun provaFallita(diPiuPerLaProva: Boolean = false) {
        // If the session already routes this list through a node, only the persistent choice is
        // saved and no failure is recorded.
        val giaInstradata = perSessione && nodo != null && !direttaPerLista
        memoria.set("privacy_on", "true")
        if (giaInstradata) return
        senzaNodo = false
        perSessione = false
        tenuta = 0
        val id = lista() ?: ""
        direttaPer = id
        scriviFallite(fallitePer + id)
        // With diPiuPerLaProva the wait grows one step, e.g. level 2 (20 rounds) becomes level 3
        // (40), capped at 4; otherwise it drops back to 5 rounds.
        livelloA(if (diPiuPerLaProva) livello + 1 else 0)
        giriAllaProva = giriFraLeProve
    }
    // Conta un giro; restituisce true quando su una lista diretta è ora di riprovare il proxy.
    fun giroProva(successo: Boolean): Boolean {
        if (!scelta || !direttaPerLista) {
            // Away from a direct list, each round wears down tenuta, and reaching zero resets the
            // level to the first step.
            if (scelta && tenuta > 0) { tenuta--; if (tenuta == 0) livelloA(0) }
            giriAllaProva = giriFraLeProve
            return false
        }
        // The countdown stops at zero, so if the round that reaches zero fails, the next
        // successful round triggers the retry.
        if (giriAllaProva > 0) giriAllaProva--
        if (giriAllaProva > 0 || !successo) return false
        giriAllaProva = giriFraLeProve
        return true
    }
    fun wrap(url: String): String {
        if (!direttaPerLista) {
            val abilitata = abilitata
            val assegnazione = assegnazione
            val xui = hostsXui()
            val app = hostsApp()
            if (abilitata && assegnazione != null) {
                val attivo = assegnazione.attivo
                if (attivo != null && Proxy.daInstradare(url, xui, app)) return Proxy.wrap(url, attivo.base)
            }
        }
        return url
    }
    fun scriviFallite(valore: Set<String>) { if (valore != fallitePer) { fallitePer = valore; memoria.set("privacy_prova_fallita", serializza(valore.toList())) } }
    /**
     * The write is skipped only when the level is unchanged and already stored, so a first call
     * still persists the default 0.
     */
    fun livelloA(nuovo: Int) { val n = nuovo.coerceIn(0, 4); if (n == livello && memoria.get("privacy_prova_livello") != null) return; livello = n; memoria.set("privacy_prova_livello", n.toString()) }
/**
 * Keeps node entries that have a string base, with the id defaulting to empty. Without nodes it
 * falls back to a non-empty baseUrl. A missing or non-positive expires_at means expiry 300 seconds
 * from now.
 */
fun applica(json: Map<String, Any?>?) {
    val adesso = orologio.secondi
    val nodi = arr(json?.get("nodes"))
    assegnazione = Proxy.Assegnazione(
        if (!nodi.isNullOrEmpty()) nodi.mapNotNull { obj(it)?.let { n -> stringa(n["base"]) ?.let { Proxy.Nodo(stringa(n["id"]) ?: "", it) } } }
        else listOfNotNull(stringa(json?.get("baseUrl")) ?.takeIf { it.isNotEmpty() } ?.let { Proxy.Nodo(stringa(json?.get("id")) ?: "", it) }),
        (json?.get("expires_at") as? Number) ?.toLong() ?.takeIf { it > 0 } ?: (adesso + 300)
    )
    verificati.clear()
    // senzaNodo flags an assignment that has no active node.
    senzaNodo = nodo == null
}
    companion object {
        val INTERVALLI = intArrayOf(5, 10, 20, 40, 60)
    }
}
