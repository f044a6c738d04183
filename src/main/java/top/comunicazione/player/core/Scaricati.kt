package top.comunicazione.player.core

/**
 * Groups storage and download types. In Spazio.troppoPieno, totale 100 with libero 15 leaves 85
 * used, over 80, so true. A totale of 0 or less always gives false.
 */
object Scaricati {
    /** Spazio di memoria: totale e libero. */
    data class Spazio(val totale: Long, val libero: Long) {
        /** True se la memoria e' quasi piena (oltre l'80%). */
        val troppoPieno: Boolean get() = totale > 0 && (totale - libero) > totale * 0.8

        companion object {
            /** Lo spazio del volume di [cartella]: totale e libero per l'app. */
            fun ariaDi(cartella: java.io.File): Spazio = Spazio(cartella.totalSpace, cartella.usableSpace)
        }
    }

    /** Spazio occupato dagli scaricati: byte e numero di elementi. */
    data class Occupato(val byte: Long = 0, val numero: Int = 0)

    /** Esito della ripresa di uno scaricamento. */
    sealed class Ripresa {
        /** Gia' completo. */
        object Completo : Ripresa()
        /** Da accodare, con la dimensione totale. */
        data class Accoda(val totale: Long) : Ripresa()
        /** Da riprendere da capo, con la dimensione totale. */
        data class DaCapo(val totale: Long) : Ripresa()
        /** Errore, con il suo codice. */
        data class Errore(val codice: Int) : Ripresa()
        /** 416 senza un totale gia' raggiunto: il file si riscrive da capo. */
        object FuoriRange : Ripresa()
    }

    /** Info tecnica su un volume: cartella, tipo e spazio. */
    data class Volume(val cartella: String, val tipo: String, val spazio: Spazio)
}
