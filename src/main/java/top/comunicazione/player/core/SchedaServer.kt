package top.comunicazione.player.core

/** La scheda che il server prepara per un titolo. La pagina della scheda la
 * mostra cosi' come arriva: stringhe e link sono gia' pronti dal server.
 * [conTmdb] dice se la scheda ha un id TMDb o viene da XUI.
 */
data class SchedaServer(
    val v: String,
    val id: String,
    /** Titolo mostrato. */
    val nome: String,
    val anno: String?,
    /** id TMDb, se noto. */
    val tmdb: Long?,
    val originale: String?,
    /** Durata in minuti. */
    val durataMin: Int?,
    /** Generi come coppie id/nome. */
    val generi: List<Pair<Long, String>>,
    /** Voto x10 (es. 85 = 8,5) e trama. */
    val voto10: Int?,
    val trama: String?,
    val cast: List<Attore>,
    val regia: List<Attore>,
    val bd: String?,
    /** Immagini come link (o null): [poster] e' la copertina, [logo] il logo,
     *  [trailer] il trailer. */
    val poster: String?,
    val logo: String?,
    val trailer: TrailerTmdb?,
    /** Stagioni di una serie. */
    val stagioni: List<StagioneTmdb>,
    val fonte: String?,
    val calcolata: String?,
) {
    /**
     * Used for both cast and regia. The role and photo may be null.
     */
    data class Attore(val nome: String, val personaggio: String?, val foto: String?)
    data class TrailerTmdb(val yt: String, val nome: String?, val lingua: String?)
    data class StagioneTmdb(val n: Int, val episodi: Int, val nome: String?)

    /** Vero se la scheda ha un id TMDb o viene da XUI. */
    val conTmdb: Boolean get() = tmdb != null || fonte == "xui"
    /**
     * Names only, in the order the server sent. The ids are dropped.
     */
    val nomiGeneri: List<String> get() = generi.map { it.second }
    /** Il voto pulito ("8,5"), null se manca o e' 0. */
    val voto: String? get() = voto10?.takeIf { it > 0 }?.let { "${it / 10},${it % 10}" }

    companion object {
        /** La misura dell'immagine nei percorsi /_bo/img/t/ e nei link TMDb. */
        val misuraBo =
            Regex("""^(.*/_bo/img/t/)(w\d+|original)(/.+)$""")
        /**
         * It has the same three groups as misuraBo: prefix, size (w plus digits, or original) and
         * the rest of the path. Only http or https links to image.tmdb.org match, and the whole
         * string must match.
         */
        val misuraTmdb =
            Regex("""^(https?://image\.tmdb\.org/t/p/)(w\d+|original)(/.+)$""")
    }
}
