/*
 * Holds the navigation state of an archive browser driven by directional keys, moving focus
 * through categories, channels, days and events, plus a menu zone. Opening a channel builds its
 * day list, and opening a day fills the events through the injected carica loader, backed by a
 * five-minute cache. The sinistra, destra, su, giu and ok methods read the current zona and change
 * indices, zones or opened items. ok on an event hands it to suRiproduci.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import top.comunicazione.player.core.ArchivioServer.Canale
import top.comunicazione.player.core.ArchivioServer.Categoria
import top.comunicazione.player.core.ArchivioServer.Etichetta
import top.comunicazione.player.core.ArchivioServer.Giorno
import top.comunicazione.player.core.ArchivioServer.GiornoRisposta
import top.comunicazione.player.core.ArchivioServer.Programma
import top.comunicazione.player.core.ArchivioServer.Stato

class ArchivioModernoStato(
    private val orologio: Orologio,
) {
    enum class Zona { CATEGORIE, CANALI, GIORNI, EVENTI, MENU }

    /**
     * A fresh TimeZone is built on every call, so day boundaries always follow the server zone
     * rather than the device zone.
     */
    private val fuso: () -> TimeZone = { TimeZone.getTimeZone(FUSO_SERVER) }
    var categorie by mutableStateOf<List<Categoria>>(emptyList())
    var zona by mutableStateOf(Zona.CATEGORIE)
    val passi = PassiAVideo()
    var indiceCategoria by mutableIntStateOf(0)
    var indiceCanale by mutableIntStateOf(0)
    var canaleAperto by mutableStateOf<Canale?>(null)
    var giorni by mutableStateOf<List<Giorno>>(emptyList())
    var indiceGiorno by mutableIntStateOf(0)
    var giornoAperto by mutableStateOf<Giorno?>(null)
    var eventi by mutableStateOf<List<Programma>>(emptyList())
    var indiceEvento by mutableIntStateOf(0)
    /**
     * Takes "vuoto", "errore" or "lista": empty or missing data, a failed load, or loaded events.
     */
    var statoEventi by mutableStateOf("vuoto")
    /**
     * Zone restored by chiudiMenu; it stays CANALI until the menu is first opened.
     */
    private var primaDelMenu by mutableStateOf(Zona.CANALI)
    /**
     * The default returns null, so until it is replaced every day load ends in "errore".
     */
    var carica: (archiveId: String, dayKey: String) -> GiornoRisposta? = { _, _ -> null }
    var suRiproduci: (Programma, Canale) -> Unit = { _, _ -> }

    /**
     * Maps "channelId|dayKey" to the fetch time in milliseconds and the response.
     */
    private val cache = HashMap<String, Pair<Long, GiornoRisposta>>()

    fun apriCategoria(i: Int) {
        // Switching category clears everything below it, as does an index with no category behind
        // it.
        if (i != indiceCategoria || categorie.getOrNull(i) == null) {
            indiceCategoria = i; indiceCanale = 0; canaleAperto = null
            giorni = emptyList(); giornoAperto = null; eventi = emptyList(); statoEventi = "vuoto"
        }
    }

    fun apriCanale(c: Canale) {
        canaleAperto = c
        val adesso = System.currentTimeMillis()
        val tz = fuso()
        val lista = ArrayList<Giorno>()
        // un giorno per scostamento, dai giorni d'archivio del canale fino a +7
        for (i in -c.giorni.coerceAtLeast(0) until 8) {
            val cal = Calendar.getInstance(tz)
            cal.timeInMillis = adesso
            cal.add(Calendar.DAY_OF_YEAR, i)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val chiaveGiorno = String.format(
                Locale.US, "%04d-%02d-%02d",
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)
            )
            val etichetta = when (i) {
                -1 -> Etichetta.IERI
                0 -> Etichetta.OGGI
                1 -> Etichetta.DOMANI
                else -> Etichetta.ALTRO
            }
            // The last field is the local midnight of that day in seconds.
            lista.add(Giorno(chiaveGiorno, i, etichetta, cal.timeInMillis / 1000))
        }
        giorni = lista
        // Offset 0 is always in the range, so this lands on today.
        indiceGiorno = giorni.indexOfFirst { it.etichetta == Etichetta.OGGI }.coerceAtLeast(0)
        apriGiorno(giorni.getOrNull(indiceGiorno))
    }

    fun apriGiorno(g: Giorno?) {
        // Events and cursor are cleared before loading, so a failed load leaves an empty list.
        val c = canaleAperto; giornoAperto = g; eventi = emptyList(); indiceEvento = 0
        if (g == null || c == null) { statoEventi = "vuoto"; return }
        val chiave = "${c.id}|${g.g}"
        val now = System.currentTimeMillis()
        // risposte tenute in cache per 5 minuti
        val da = cache[chiave]?.takeIf { now - it.first < 5 * 60_000L }?.second
            ?: carica(c.id, g.g)?.also { cache[chiave] = now to it }
        if (da == null) { statoEventi = "errore"; return }
        eventi = da.programmi
        val stati = da.programmi.map { ArchivioServer.statoAdesso(it, now / 1000) }
        // Focus goes to the first live event. Otherwise it goes to the last past one, but only
        // when a future one follows. For example, [PASSATO, PASSATO, FUTURO] gives 1, and
        // [PASSATO, PASSATO] gives 0.
        indiceEvento = stati.indexOf(Stato.IN_ONDA).takeIf { it >= 0 }
            ?: stati.lastIndexOf(Stato.PASSATO).takeIf { it >= 0 && stati.contains(Stato.FUTURO) } ?: 0
        statoEventi = if (da.programmi.isEmpty()) "vuoto" else "lista"
    }

    fun chiudiMenu() { if (zona == Zona.MENU) zona = primaDelMenu }

    fun sinistra() {
        when (zona) {
            // At the first category, left opens the menu and remembers the zone to return to.
            Zona.CATEGORIE -> if (indiceCategoria > 0) apriCategoria(indiceCategoria - 1) else { primaDelMenu = zona; zona = Zona.MENU }
            Zona.CANALI -> { primaDelMenu = zona; zona = Zona.MENU }
            Zona.GIORNI -> zona = Zona.CANALI
            // Realigns the day cursor to the opened day, since su and giu may have moved it away.
            Zona.EVENTI -> { zona = Zona.GIORNI; indiceGiorno = giorni.indexOf(giornoAperto).coerceAtLeast(0) }
            Zona.MENU -> {}
        }
    }

    fun destra() {
        when (zona) {
            Zona.CATEGORIE -> if (indiceCategoria < categorie.size - 1) apriCategoria(indiceCategoria + 1)
            Zona.CANALI -> {
                val c = canali.getOrNull(indiceCanale)
                if (c != null) {
                    // Reopens only when the highlighted channel differs, keeping the current day
                    // selection.
                    if (canaleAperto?.id != c.id) apriCanale(c)
                    if (giorni.isNotEmpty()) zona = Zona.GIORNI
                }
            }
            Zona.GIORNI -> {
                val g = giorni.getOrNull(indiceGiorno)
                if (g != null && giornoAperto?.g != g.g) apriGiorno(g)
                if (eventi.isNotEmpty()) zona = Zona.EVENTI
            }
            Zona.EVENTI -> {}
            Zona.MENU -> chiudiMenu()
        }
    }

    fun su() {
        when (zona) {
            Zona.CATEGORIE -> {}
            // Stepping up past the first entry of any list jumps focus back to the categories.
            Zona.CANALI -> if (indiceCanale > 0) indiceCanale-- else zona = Zona.CATEGORIE
            Zona.GIORNI -> if (indiceGiorno > 0) indiceGiorno-- else zona = Zona.CATEGORIE
            Zona.EVENTI -> if (indiceEvento > 0) indiceEvento-- else zona = Zona.CATEGORIE
            Zona.MENU -> {}
        }
    }

    fun giu() {
        when (zona) {
            Zona.CATEGORIE -> if (canali.isNotEmpty()) zona = Zona.CANALI
            // The clamp stops at the last index, and at 0 when the list is empty.
            Zona.CANALI -> indiceCanale = (indiceCanale + 1).coerceAtMost((canali.size - 1).coerceAtLeast(0))
            Zona.GIORNI -> indiceGiorno = (indiceGiorno + 1).coerceAtMost((giorni.size - 1).coerceAtLeast(0))
            Zona.EVENTI -> indiceEvento = (indiceEvento + 1).coerceAtMost((eventi.size - 1).coerceAtLeast(0))
            Zona.MENU -> {}
        }
    }

    fun ok() {
        when (zona) {
            Zona.CATEGORIE -> if (canali.isNotEmpty()) zona = Zona.CANALI
            // Unlike destra, ok always reopens the channel. This rebuilds the days and resets the
            // day to today.
            Zona.CANALI -> canali.getOrNull(indiceCanale)?.let { apriCanale(it); if (giorni.isNotEmpty()) zona = Zona.GIORNI }
            Zona.GIORNI -> giorni.getOrNull(indiceGiorno)?.let { if (giornoAperto?.g != it.g) apriGiorno(it); if (eventi.isNotEmpty()) zona = Zona.EVENTI }
            // Only playable events start playback, and only while a channel is open.
            Zona.EVENTI -> { val e = eventi.getOrNull(indiceEvento); val c = canaleAperto; if (e != null && c != null && e.riproducibile) suRiproduci(e, c) }
            Zona.MENU -> {}
        }
    }

    /**
     * Recomputed on each read from the current category; it is empty when indiceCategoria has no
     * category.
     */
    val canali: List<Canale> get() = categorie.getOrNull(indiceCategoria)?.canali.orEmpty()

    companion object {
        /** Il fuso dei giorni d'archivio del server. */
        const val FUSO_SERVER = "Europe/Rome"
    }
}
