/*
 * Keeps playlists, the selected playlist, the current account data and general settings as JSON
 * strings in a KeyValueStore, parsing them with Json.Lettore and writing them with Xui.serializza.
 * The JSON readers catch exceptions, so missing or unreadable data yields an empty list or map, or
 * null. salvaLista is the write path for the list; aggiorna and migraProfili read through lista
 * and save through it, so each of their changes notifies removed playlists and refreshes the
 * selection. A few members instead treat the fields as a regex Matcher or a stack.
 */
package top.comunicazione.player.core

import android.util.Log
import java.io.StringReader
import java.util.regex.Matcher

/**
 * L'archivio delle playlist, nella memoria ([matcher], la [KeyValueStore]): l'elenco, la selezionata,
 * i dati correnti dell'account e le impostazioni generali. [input] è avvisato delle playlist tolte
 * (`suspend (Playlist, String?) -> Any?`), [groupValues_] di ogni salvataggio (`() -> Any?`).
 */
class Archivio {

    @JvmField
    var matcher: Any? = null

    @JvmField
    var input: Any? = null

    @JvmField
    var groupValues_: Any? = null

    /**
     * Only this constructor sets the store and the callbacks; the others leave them null, so the
     * store methods need an instance built here.
     */
    constructor(matcher: Any?, input: Any?, groupValues_: Any?) {
        this.matcher = matcher
        this.input = input
        this.groupValues_ = groupValues_
    }

    /**
     * For getRange only; groupValues_ stays null.
     */
    constructor(matcher: Matcher, input: CharSequence) {
        this.matcher = matcher
        this.input = input
    }

    constructor()

    companion object {

        @JvmStatic
        fun aMappa(playlist: Playlist): LinkedHashMap<String, Any?> {
            val mappa = LinkedHashMap<String, Any?>()
            mappa["playlistName"] = playlist.playlistName
            playlist.playlistUsername?.let { mappa["playlistUsername"] = it }
            playlist.playlistPassword?.let { mappa["playlistPassword"] = it }
            playlist.playlistDns?.let { mappa["playlistDns"] = it }
            playlist.playlistUrl?.let { mappa["playlistUrl"] = it }
            mappa.putAll(playlist.extra)
            return mappa
        }

        @JvmStatic
        fun daMappa(mappa: Map<String, Any?>): Playlist {
            // Le chiavi non note finiscono negli extra della playlist
            val extra = LinkedHashMap<String, Any?>()
            for ((chiave, valore) in mappa) {
                if (chiave !in setOf(
                        "playlistName",
                        "playlistUsername",
                        "playlistPassword",
                        "playlistDns",
                        "playlistUrl"
                    )
                ) {
                    extra[chiave] = valore
                }
            }
            return Playlist(
                mappa["playlistName"] as? String ?: "",
                mappa["playlistUsername"] as? String,
                mappa["playlistPassword"] as? String,
                mappa["playlistDns"] as? String,
                mappa["playlistUrl"] as? String,
                extra
            )
        }
    }

    fun getCurrentNode(): Any? = groupValues_

    /**
     * Logs an error for a tag resolving to und but still returns that locale.
     */
    fun parseLanguageTag(languageTag: String): java.util.Locale {
        val locale = java.util.Locale.forLanguageTag(languageTag)
        if (locale.toLanguageTag() == "und") {
            Log.e(
                "Locale",
                "The language tag $languageTag is not well-formed. Locale is resolved to Undetermined. " +
                        "Note that underscore '_' is not a valid subtag delimiter and must be replaced with '-'."
            )
        }
        return locale
    }

    /**
     * Returns false without saving when no playlist has that name; renaming through aggiorna makes
     * salvaLista notify the old name as removed.
     */
    suspend fun aggiorna(playlistName: String, aggiorna: (Playlist) -> Playlist): Boolean {
        val attuali = lista()
        val idx = attuali.indexOfFirst { it.playlistName == playlistName }
        if (idx < 0) return false
        val elementi = ArrayList(attuali)
        elementi[idx] = aggiorna(attuali[idx])
        salvaLista(elementi, null)
        return true
    }

    /**
     * Needs an ArrayList in input; the current value is pushed before value replaces it.
     */
    fun down(value: Any?) {
        (this.input as ArrayList<Any?>).add(this.groupValues_)
        this.groupValues_ = value
    }

    /**
     * end is exclusive: start 3 and end 7 give 3..6.
     */
    fun getRange(): IntRange {
        val location = (this.matcher as Matcher)
        return location.start() until location.end()
    }

    /**
     * Unreadable stored settings read as empty, so the rewrite then keeps only this key.
     */
    fun impostazione(chiave: String, valore: String) {
        val attuali = LinkedHashMap<String, Any?>(impostazioni())
        attuali[chiave] = valore
        val json = Xui.serializza(attuali)
        (matcher as KeyValueStore).set("generalSettings", json)
    }

    /**
     * Only a boolean false or the string no turn autoplay off; anything else, including a missing
     * key, leaves it on.
     */
    fun riproduzioneAutomatica(): Boolean =
        when ((impostazioni())["autoplay"]) {
            false, "no" -> false
            else -> true
        }

    /** Impostazione per il player video: vero se vale `"esterno"`. */
    fun playerEsterno(): Boolean =
        (impostazioni())["player"] == "esterno"

    /** Formato degli stream: `"ts"` oppure `"m3u8"` (predefinito). */
    fun formatoFlusso(): String =
        when ((impostazioni())["streamFormat"]) {
            "ts" -> "ts"
            else -> "m3u8"
        }

    /** Formato con cui si mostrano le ore; `"24hrs"` se non impostato. */
    fun formatoOra(): String =
        (impostazioni())["timeFormat"] as? String ?: "24hrs"

    /**
     * Any read or parse failure, or a non-object value, gives an empty map.
     */
    fun impostazioni(): Map<String, Any?> {
        return try {
            (matcher as KeyValueStore).get("generalSettings")
                ?.let { Json.Lettore(StringReader(it)).valore() }
                ?.let { it as? Map<String, Any?> }
                ?: emptyMap()
        } catch (_: Exception) { emptyMap() }
    }

    /**
     * Missing data reads as [], non-map elements are skipped, entries Xui.migrateEntry maps to
     * null are dropped, and any exception gives an empty list.
     */
    fun lista(): List<Playlist> {
        return try {
            val json = (matcher as KeyValueStore).get("playlistsData") ?: "[]"
            val elementi = Json.Lettore(StringReader(json)).valore() as? List<*>
            elementi?.mapNotNull { elemento ->
                (elemento as? Map<String, Any?>)?.let { Xui.migrateEntry(daMappa(it)) }
            } ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Skips when empty or when all playlists already carry profiloInUso; otherwise migrates and
     * saves them all, already migrated ones included.
     */
    suspend fun migraProfili() {
        val attuali = lista()
        if (attuali.isEmpty()) return
        if (attuali.all { it.extra.containsKey("profiloInUso") }) return
        val migrate = attuali.mapTo(ArrayList(attuali.size)) {
            it.copy(extra = Profili.migra(it.extra))
        }
        salvaLista(migrate, null)
    }

    /**
     * Removal notices run before playlistsData is written, the save callback after, and the
     * selection refresh last; listener and callback exceptions are swallowed, and motivo is passed
     * to each notice unchanged.
     */
    suspend fun salvaLista(elementi: List<Playlist>, motivo: String? = null) {
        val attuali = lista()
        val prefs = matcher as KeyValueStore
        // ebbeListe is set once anything was or will be stored, and is never cleared here.
        if (attuali.isNotEmpty() || elementi.isNotEmpty()) {
            if (prefs.get("ebbeListe") == null) prefs.set("ebbeListe", "1")
        }
        // Notifica le playlist che non compaiono più nella nuova lista
        for (playlist in attuali) {
            // Empty-named playlists are never notified; presence is judged by name alone.
            if (playlist.playlistName.isNotEmpty()) {
                if (elementi.any { it.playlistName == playlist.playlistName }) continue
                try {
                    (input as suspend (Playlist, String?) -> Any?).invoke(playlist, motivo)
                } catch (_: Exception) {
                }
            }
        }
        prefs.set("playlistsData", Xui.serializza(elementi.map { aMappa(it) }))
        try {
            (groupValues_ as () -> Any?).invoke()
        } catch (_: Exception) {
        }
        // La playlist selezionata prende i dati aggiornati, conservando le credenziali mancanti
        val selezionata = selezionata() ?: return
        val aggiornata = elementi.firstOrNull { it.playlistName == selezionata.playlistName } ?: return
        // Username, password and DNS fall back to the stored selection when the new entry lacks
        // them.
        seleziona(
            aggiornata.copy(
                playlistUsername = aggiornata.playlistUsername ?: selezionata.playlistUsername,
                playlistPassword = aggiornata.playlistPassword ?: selezionata.playlistPassword,
                playlistDns = aggiornata.playlistDns ?: selezionata.playlistDns
            )
        )
    }

    /** La playlist selezionata; `null` se non ne è stata scelta una. */
    fun selezionata(): Playlist? {
        return try {
            (matcher as KeyValueStore).get("selectedPlaylist")
                ?.let { Json.Lettore(StringReader(it)).valore() }
                ?.let { it as? Map<String, Any?> }
                ?.let { Xui.migrateEntry(daMappa(it)) }
        } catch (_: Exception) { null }
    }

    /** Rende [p] la playlist selezionata e segna che ci sono state liste. */
    fun seleziona(p: Playlist) {
        // Throws NullPointerException when Xui.migrateEntry returns null.
        val norm = Xui.migrateEntry(p)!!
        val json = Xui.serializza(aMappa(norm))
        (matcher as KeyValueStore).set("selectedPlaylist", json)
        if ((matcher as KeyValueStore).get("ebbeListe") == null) (matcher as KeyValueStore).set("ebbeListe", "1")
    }

    fun salvaDatiCorrenti(dns: String, dati: Map<String, Any?>) {
        val json = Xui.serializza(dati)
        (matcher as KeyValueStore).set("currentPlaylistData", json)
        // Il DNS si salva con la barra finale, oppure vuoto
        var base = dns.trim()
        if (base.isEmpty()) {
            base = ""
        } else if (!base.endsWith("/")) {
            base = "$base/"
        }
        (matcher as KeyValueStore).set("currentPlaylistDns", base)
    }

    /** Cancella la sessione: playlist selezionata, dati correnti e DNS. */
    fun cancellaSessione() {
        (matcher as KeyValueStore).remove("selectedPlaylist")
        (matcher as KeyValueStore).remove("currentPlaylistData")
        (matcher as KeyValueStore).remove("currentPlaylistDns")
    }

    /**
     * Null when the key is missing, the JSON is unreadable or its top value is not an object.
     */
    fun datiCorrenti(): Map<String, Any?>? {
        return try {
            (matcher as KeyValueStore).get("currentPlaylistData")?.let { Json.Lettore(StringReader(it)).valore() } as? Map<String, Any?>
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Needs server_info with a url; the protocol defaults to http and the port to 80.
     */
    fun serverInfo(): ServerInfo? {
        val info = Xui.obj(datiCorrenti()?.get("server_info")) ?: return null
        val url = Xui.stringa(info["url"]) ?: return null
        return ServerInfo(
            Xui.stringa(info["server_protocol"]) ?: "http",
            url,
            Xui.stringa(info["port"]) ?: "80"
        )
    }

    /**
     * Empty when there is no current data or user_info is not a map.
     */
    fun userInfo(): Map<String, Any?> =
        datiCorrenti()?.get("user_info") as? Map<String, Any?> ?: emptyMap()

    /** Scadenza e connessioni dell'account in una riga; null se [info] non le porta. */
    fun dettagliAccount(info: Map<String, Any?>): String? = listOfNotNull(
        Xui.stringa(info["exp_date"])?.toDoubleOrNull()?.let {
            "Scade il " + java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ITALY).format(java.util.Date(it.toLong() * 1000))
        },
        Xui.stringa(info["max_connections"])?.let { "Connessioni: " + (Xui.stringa(info["active_cons"]) ?: "?") + " / " + it },
    ).joinToString(" \u00b7 ").ifEmpty { null }

}
