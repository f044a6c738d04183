package top.comunicazione.player.android

import androidx.core.view.MenuHostHelper
import androidx.emoji2.text.MetadataRepo
import java.io.StringReader
import top.comunicazione.player.core.Json.Lettore
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine

abstract class Ordine {

    companion object {

        /** Le posizioni salvate sotto "squadre_posizioni"; lista vuota se mancano o non sono leggibili. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun tutte(helper: MenuHostHelper): List<Map<String, Any>> = try {
            (Lettore(StringReader(helper.get("squadre_posizioni") ?: "[]")).valore()
                as? List<Any?>)
                ?.mapNotNull { it as? Map<String, Any> }
                .orEmpty()
        } catch (_: Exception) {
            emptyList()
        }

        /**
         * Etichette uniche: a un'etichetta ripetuta si aggiunge un suffisso progressivo "#n";
         * un'etichetta nulla diventa "#".
         */
        @JvmStatic
        fun uniche(size: Int, label: (Int) -> Any?): ArrayList<String> {
            val seen = HashMap<String, Int>()
            val result = ArrayList<String>(size)
            for (i in 0 until size) {
                val base = label(i)?.toString() ?: "#"
                val n = seen[base] ?: 0
                seen[base] = n + 1
                // Only repeats get a suffix. Labels a, a, null, a become "a", "a#1", "#", "a#2".
                result.add(if (n == 0) base else "$base#$n")
            }
            return result
        }

        /**
         * Metadati del primo titolo da continuare: nome, locandina TMDB, avanzamento e tempo
         * mancante ("mancano X"). Nulla se non c'è un titolo o la sua locandina.
         */
        @JvmStatic
        fun vistoVod(app: Applicazione, conTessera: Boolean): MetadataRepo? {
            // Only the first title is used; the others are ignored.
            val v: Titolo = app.continuaTessera(conTessera).firstOrNull() ?: return null
            val locandina = UrlImmagine.tmdb(v.locandina) ?: return null
            val ripresa: Ripresa? = app.ripresaDi(v)
            // Progress is null when duration is zero or less, which avoids dividing by zero, and
            // is clamped to 0..1. Remaining time is rounded up to whole units of 60, never below
            // 1: duration 3700 and resumeTime 100 give (3600 + 59) / 60 = 60, shown as "1 h 0
            // min".
            return MetadataRepo(v.nome, locandina, ripresa?.let { r ->
                if (r.duration > 0L) (r.resumeTime.toFloat() / r.duration).coerceIn(0f, 1f) else null
            }, ripresa?.let { r ->
                if (r.duration <= 0L) null else "mancano {t}".replace(
                    "{t}", maxOf(1L, (r.duration - r.resumeTime + 59) / 60).let { minuti ->
                        if (minuti >= 60L) "${minuti / 60} h ${minuti % 60} min" else "$minuti min"
                    }
                )
            })
        }
    }
}
