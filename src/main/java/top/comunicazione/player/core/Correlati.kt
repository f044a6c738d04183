package top.comunicazione.player.core

import java.util.ArrayList

class Correlati {

    data class Correlato(val titolo: Titolo, val voce: GeneriTmdb.Voce, val categoria: String?)
    /**
     * Elements of voci are untyped and may be null, so callers check each before use.
     */
    data class Risposta(
        val v: String,
        val id: String,
        val chiave: String,
        val fonte: String?,
        val voci: ArrayList<Any?>
    )

}
