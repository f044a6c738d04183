/*
 * Gives the prefetch scope a time budget from the deadline held in EsecutoreAnticipo. A companion
 * object holds shared helpers: a date formatter and the routine that opens the team sheet above
 * the current page.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.layout.PrefetchRequestScope
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Squadre

/** [PrefetchRequestScope] il cui tempo disponibile viene da [EsecutoreAnticipo]. */
class TastiFondale() : PrefetchRequestScope {

    // il parametro non viene usato
    constructor(tipo: Int) : this()

    /**
     * All instances share these values. apriSopra replaces stato with a fresh SquadraStato each
     * time a sheet is opened.
     */
    companion object {
        var richiesta: PaginaSquadra.Richiesta? = null
        var stato: SquadraStato? = null

        /** Converte una data ISO 8601 UTC in testo italiano nel fuso [fuso]; null se non leggibile. */
        fun dataOra(testo: String?, fmt: String, fuso: TimeZone = TimeZone.getDefault()): String? {
            // Only the exact form yyyy-MM-ddTHH:mm:ssZ parses, so fractional seconds or offsets
            // give null, as do a null text and any exception.
            val ms = try {
                val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                testo?.let { iso.parse(it)?.time }
            } catch (e: Exception) {
                null
            } ?: return null
            // "12hrs" selects the 12-hour clock with an AM/PM marker; any other value gives the
            // 24-hour clock.
            val pattern = if (fmt == "12hrs") "EEE d MMM, hh:mm a" else "EEE d MMM, HH:mm"
            val out = SimpleDateFormat(pattern, Locale.ITALY).apply { timeZone = fuso }
            // Every dot in the formatted text is removed.
            return out.format(Date(ms)).replace(".", "")
        }

        /** Apre la scheda della squadra [s] sopra [pagina], partendo dalla voce [origine]. */
        @Suppress("UNCHECKED_CAST")
        fun apriSopra(applicazione: Applicazione, s: Squadre.Squadra, pagina: Pagina?, origine: HomeStato.Voce, matchIndicej: Int?) {
            // The rectangle is looked up by the key squadra:<id> and travels in the request
            // together with the origin voce and the match index.
            val rett = PostoCerchio.rettangolo("squadra:${s.id}")
            val richiesta = PaginaSquadra.Richiesta(s, origine, matchIndicej, rett)
            stato = SquadraStato()
            applicazione.azione("squadra", "apri ${s.id}")
            val squadraSopra = applicazione.squadraSopra
            squadraSopra.awaiters = pagina
            squadraSopra.spareList = origine
            squadraSopra._isOpen = true
            (squadraSopra.lock as MutableState<Any?>).value = richiesta
        }
    }

    override fun availableTimeNanos(): Long {
        // The first call after EsecutoreAnticipo.prima is set clears the flag and returns a very
        // large budget. Later calls return the nanoseconds left until scadenza, and never less
        // than zero.
        if (EsecutoreAnticipo.prima) {
            // primo anticipo: budget praticamente illimitato
            EsecutoreAnticipo.prima = false
            return Long.MAX_VALUE / 4
        }
        return max(0L, EsecutoreAnticipo.scadenza - System.nanoTime())
    }
}
