package top.comunicazione.player.android

import top.comunicazione.player.Gradiente
import top.comunicazione.player.core.GestioneProfili

class Applicazione {

    /** Dettagli di un titolo, con le stagioni se è una serie. */
    data class InfoTitolo(
        val trama: String?,
        val cast: String?,
        val genere: String?,
        val anno: String?,
        val durata: String?,
        val voto: String?,
        val trailer: String?,
        val stagioni: Map<*, *>,
        val backdrop: String?,
    )

    /** Esito della prima lettura dei profili. */
    enum class LetturaPrimo {
        VUOTA,
        CON_PROFILI,
        NON_LETTA,
    }

    class ModificaProfilo(
        val lista: String,
        val bozza: GestioneProfili.Bozza?,
        val primo: Boolean,
        val daLeggere: Boolean,
    ) {
        /**
         * Leaves primo and daLeggere false, so callers passing only list and draft never mark it
         * as first or still to read.
         */
        constructor(lista: String, bozza: GestioneProfili.Bozza?) : this(lista, bozza, false, false)
    }

    class ReteUnica {
        /**
         * Volatile so a value of dentro written by one thread is seen by other threads.
         */
        @Volatile
        var dentro: Gradiente? = null
    }

    /** Contenuti per adulti e sezioni già noti per una lista. */
    data class Sapute(
        val lista: String?,
        val adulte: Map<*, *>,
        val sezioni: Set<*>,
    ) {
        /**
         * Starts with no known adult contents and no sections.
         */
        constructor(lista: String?) : this(lista, emptyMap<Any?, Any?>(), emptySet<Any?>())
    }

    /** Esito dello svuotamento. */
    enum class Svuotata {
        FATTO,
        SERVER,
        MEMORIA,
    }
}
