package top.comunicazione.player.core

import java.text.Normalizer

/**
 * Le correzioni dei titoli.
 *
 * I nomi dei canali e dei film che vengono dalle liste sono preceduti da
 * risoluzioni ("FHD:", "4K:"), codici paese ("UK:") e parole di rumore
 * ("HEVC", "ITA"). Per *raggruppare* bisogna avere un nome pulito.
 */
abstract class XxxTitoli {
    companion object {

        /** Gli anni tra parentesi (1900-2099). */
        private val reAnno = Regex("\\((19\\d\\d|20\\d\\d)\\)")

        /** Le risoluzioni, dalla migliore: l'ordine è il pregio. */
        private val qualita: List<Pair<String, Regex>> = listOf(
            "4k" to Regex("(?<![a-z0-9])(4k|uhd|2160p?)(?![a-z0-9])", RegexOption.IGNORE_CASE),
            "fhd" to Regex("(?<![a-z0-9])(fhd|full\\s*hd|1080[pi]?)(?![a-z0-9])", RegexOption.IGNORE_CASE),
            "hd" to Regex("(?<![a-z0-9])(hd|720p?)(?![a-z0-9])", RegexOption.IGNORE_CASE),
            "sd" to Regex("(?<![a-z0-9])(sd|480p?|576p?)(?![a-z0-9])", RegexOption.IGNORE_CASE),
        )
        /**
         * The lookarounds match only whole tokens: "hd" matches in "rai hd" but not in "hdtv".
         */
        private val reRumore = Regex("(?<![a-z0-9])(hevc|h\\.?26[45]|x26[45]|hdr10\\+?|hdr|dolby\\s*vision|10\\s*bit|sub\\s*ita|sub|ita|eng|multi|backup|bk)(?![a-z0-9])")
        private val reQuadre = Regex("\\[[^\\]]*\\]")
        /**
         * The leading \s* lets the prefix still match after earlier steps have put spaces at the
         * start.
         */
        private val rePrefissoPaese = Regex("^\\s*(it|ita|uk|us|en)\\s*[:|]\\s*")
        private val reNonAlnum = Regex("[^a-z0-9]+")
        private val reSpazi = Regex("\\s{2,}")

        // Il pregio delle qualità: 0 la migliore (4k), 3 la peggiore (sd).
        val pregio: Map<String, Int> = qualita.mapIndexed { i, (q, _) -> q to i }.toMap()

        /** La qualità di un nome (nullo se non dichiara la sua). */
        fun qualitaDi(s: String?): String? {
            val h = s.orEmpty()
            // The first match in list order wins, so a name with both "4k" and "1080p" counts as
            // "4k".
            return qualita.firstOrNull { (_, re) -> re.containsMatchIn(h) }?.first
        }

        /**
         * Il titolo *così come lo vede l'utente*: senza risoluzioni, ma intatto
         * per il resto. [chiave] è per raggruppare e storpia ogni cosa.
         */
        fun visibile(s: String?): String {
            var h = s.orEmpty()
            for ((_, re) in qualita) h = re.replace(h, " ")
            h = reSpazi.replace(h, " ").trim()
            // Toglie la punteggiatura rimasta ai bordi.
            h = h.trim().trim('-', '|', ':').trim()
            // If only resolutions were there, for example "4k", the trimmed input is returned
            // rather than an empty string.
            return h.ifEmpty { s.orEmpty().trim() }
        }

        // La chiave per raggruppare: senza anno tra parentesi, qualità, parentesi
        // quadre, prefisso del paese, parole di rumore e accenti; in minuscolo,
        // solo lettere e cifre, al più 190 caratteri; "#" se non resta nulla.
        fun chiave(s: String?): String {
            val r = reAnno.replace(s.orEmpty().lowercase(), " ")
            val r2 = qualita.fold(r) { acc, (_, re) -> re.replace(acc, " ") }
            val r3 = reQuadre.replace(r2, " ")
            val r4 = rePrefissoPaese.replace(r3, " ")
            // NFD splits accented letters into base letter plus combining mark, which is then
            // removed: "è" becomes "e".
            val piano = Normalizer.normalize(reRumore.replace(r4, " "), Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
            // Runs of other characters collapse into one space: "the office!!" becomes "the
            // office".
            val out = reNonAlnum.replace(piano.lowercase(), " ").trim()
            return if (out.length > 190) out.take(190).trim().ifEmpty { "#" } else out.ifEmpty { "#" }
        }

    }
}
