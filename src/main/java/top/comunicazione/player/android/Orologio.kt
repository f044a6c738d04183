package top.comunicazione.player.android

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Utility di data/ora. */
internal object Orologio {
    val MESI = listOf(
        "gennaio", "febbraio", "marzo", "aprile", "maggio", "giugno",
        "luglio", "agosto", "settembre", "ottobre", "novembre", "dicembre",
    )

    /**
     * Any setting other than "12hrs" gives 24-hour time.
     */
    fun adesso(app: Applicazione): String =
        SimpleDateFormat(
            if (app.archivio.formatoOra() == "12hrs") "hh:mm a" else "HH:mm",
            Locale.ITALY,
        ).format(Date())

    /** Data in italiano “7 giugno 2026” da epoch in secondi; “N/D” se assente o non valida. */
    fun dataItaliana(epochSec: String?): String {
        // A null or non-numeric value returns "N/D".
        val s = epochSec?.toLongOrNull() ?: return "N/D"
        val c = Calendar.getInstance()
        // Seconds become milliseconds. The date uses the device's default time zone.
        c.timeInMillis = s * 1000
        // Calendar.MONTH is zero-based and indexes MESI directly. June gives 5, which maps to
        // "giugno".
        return "${c.get(Calendar.DAY_OF_MONTH)} " +
            "${MESI[c.get(Calendar.MONTH)]} " +
            "${c.get(Calendar.YEAR)}"
    }

    /** ora “14:30” da epoch in secondi; rispetta il formato impostazioni (24/12hrs). */
    fun ora(epochSec: Long, fmt: String): String =
        SimpleDateFormat(
            if (fmt == "12hrs") "hh:mm a" else "HH:mm",
            Locale.ITALY,
        ).format(Date(epochSec * 1000))
}
