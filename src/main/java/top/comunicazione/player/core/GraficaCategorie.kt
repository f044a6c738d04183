package top.comunicazione.player.core

/**
 * Grafica per categoria: a ogni categoria corrispondono uno sfondo e un cerchio.
 */
object GraficaCategorie {

    /** Una coppia sfondo/cerchio per una categoria. */
    data class Grafica(
        val sfondo: String?,
        val cerchio: String?,
    )

    /** Voce della grafica per categoria. */
    data class Voce(
        val sez: String,
        val cat: String,
        val chiave: String,
        val grafica: Grafica,
    )

    /** Indici della grafica per categoria, con la loro versione [v]. */
    data class Voci(
        val v: String?,
        val categorie: List<Voce>,
        val generi: Map<String, Voce>,
        val generiSez: Map<String, Voce>,
    ) {
        /**
         * Empty indexes with a null version, so any non-blank version passed to versione counts as
         * different.
         */
        companion object {
            val VUOTE = Voci(null, emptyList(), emptyMap(), emptyMap())
        }
    }
}
