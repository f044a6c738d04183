package top.comunicazione.player.core

/**
 * Un elenco di contenuti di una categoria, memorizzato per colonne:
 * ogni indice corrisponde a una riga.
 */
class Elenco(
    val categoria: String,
    val n: Int,
    val ids: LongArray,
    val nomi: Array<String?>,
    val ext: ByteArray,
    /** Lessico delle estensioni; indice 0 = nulla. */
    val estensioni: List<String?>
) {
    /** Costruttore incrementale delle colonne di un [Elenco]. */
    class Costruttore {
        var n = 0
        var ids = LongArray(256)
        var nomi = arrayOfNulls<String>(256)
        var ext = ByteArray(256)
        /**
         * Slot 0 stands for no extension, so an ext byte of 0 marks a row without one.
         */
        val estensioni = arrayListOf<String?>(null)   // indice 0 = nulla
        var aggiunti = LongArray(256)
        var icone: Array<String?>? = null

        /**
         * Copies each column trimmed to n rows, so the Elenco never shares the builder's arrays;
         * aggiunti and icone are not carried over.
         */
        fun fatto(categoria: String) = Elenco(
            categoria, n,
            ids.copyOf(n), nomi.copyOf(n), ext.copyOf(n), estensioni.toList()
        )
    }
}
