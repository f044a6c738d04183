/*
 * Immutable data records nested in an outer class that holds no state or behaviour.
 */
package top.comunicazione.player.core

import java.util.ArrayList

class Correlati {

    data class Correlato(val titolo: Titolo, val voce: GeneriTmdb.Voce, val categoria: String?)
    /**
     * Only fonte is nullable; every other field must be non-null.
     */
    data class Risposta(
        val v: String,
        val id: String,
        val chiave: String,
        val fonte: String?,
        val voci: List<GeneriTmdb.Voce>
    )

}
