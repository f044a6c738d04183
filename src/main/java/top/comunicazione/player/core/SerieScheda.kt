package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** La scheda di una serie: una zona alla volta ha il focus e OK agisce su
 *  quella che ha davanti. */
object SerieScheda {

    /** Un testo con l'episodio a cui rimanda, il punto da cui parte in
     *  millisecondi e se riprende da lì. */
    data class Etichetta(
        val testo: String,
        val episodio: Episodio?,
        val daMs: Long,
        val riprende: Boolean,
    )

    /** La zona a fuoco. */
    enum class Zona { PUNTINI, LEGGI, TASTI, EPISODI, CAST }
    enum class Tasto { VERSIONE, PLAY, STAGIONE, TRAILER, CUORE }

    /** Cosa deve fare chi mostra la scheda dopo un OK. */
    enum class Azione { NESSUNA, MENU, APRI_MODALE, CHIUDI_MODALE, APRI_TENDINA, CHIUDI_TENDINA, STAGIONE_CAMBIATA, PLAY, TRAILER, CUORE, VERSIONE, ESCI }

    class Stato(
        val stagioni: Map<String, List<Episodio>>,
        stagioneConFoco: String?,
        /** Se la serie ha un trailer: dà il tasto TRAILER. */
        val trailer: Boolean,
        /** Se c'è qualcosa da scegliere tra più versioni: dà il tasto VERSIONE. */
        val versioni: Boolean,
        /** Quanti sono nel cast. */
        val quantiCast: () -> Int,
    ) {
        var zona by mutableStateOf(Zona.TASTI)
        var indiceTasto by mutableIntStateOf(0)
        var indiceEpisodio by mutableIntStateOf(0)
        var indiceCast by mutableIntStateOf(0)

        var stagione by mutableStateOf(stagioneConFoco)

        /** La modale è aperta. */
        var modale by mutableStateOf(false)

        /** La stagione evidenziata nella tendina, come indice in stagioniOrdinate. */
        var indiceTendina by mutableIntStateOf(0)

        /** La tendina delle stagioni è aperta. */
        var tendina by mutableStateOf(false)

        val episodi: List<Episodio>
            get() = stagione?.let { stagioni[it] }?.sortedWith(compareBy { it.numero }).orEmpty()

        /** Le stagioni in ordine numerico: 1, 2, ... 11. */
        val stagioniOrdinate: List<String>
            get() = stagioni.keys.sortedWith(compareBy { it.toIntOrNull() })

        /**
         * This order is the focus order: without VERSIONE, index 0 is PLAY.
         */
        val tasti: List<Tasto> get() = listOfNotNull(
            if (versioni) Tasto.VERSIONE else null,
            Tasto.PLAY,
            Tasto.STAGIONE,
            if (trailer) Tasto.TRAILER else null,
            Tasto.CUORE,
        )

        /**
         * The clamp keeps a stale index valid: with three buttons, index 4 gives CUORE. PLAY,
         * STAGIONE and CUORE are always present, so the list is never empty.
         */
        val tastoAFuoco: Tasto
            get() = tasti[indiceTasto.coerceIn(0, tasti.size - 1)]

        /** OK: chiude prima la modale o la tendina aperta, altrimenti agisce sulla zona a fuoco. */
        fun ok(): Azione {
            // An open modal takes OK before anything else and gives focus back to LEGGI, the zone
            // that opens it.
            if (modale) { modale = false; zona = Zona.LEGGI; return Azione.CHIUDI_MODALE }
            if (tendina) {
                val stagioni = stagioniOrdinate
                // An index out of range closes the dropdown with no change, and choosing the
                // current season keeps the episode index.
                val chiusa = stagioni.getOrNull(indiceTendina)
                tendina = false
                // A new season starts again from its first episode.
                return if (chiusa != null && chiusa != stagione) { stagione = chiusa; indiceEpisodio = 0; Azione.STAGIONE_CAMBIATA }
                       else Azione.CHIUDI_TENDINA
            }
            return when (zona) {
                Zona.PUNTINI -> Azione.MENU
                Zona.LEGGI -> { modale = true; Azione.APRI_MODALE }
                Zona.TASTI -> when (tastoAFuoco) {
                    Tasto.VERSIONE -> Azione.VERSIONE
                    Tasto.TRAILER -> Azione.TRAILER
                    Tasto.CUORE -> Azione.CUORE
                    Tasto.STAGIONE -> {
                        tendina = true
                        // indexOf gives -1 when stagione is null or not among the keys, and the
                        // dropdown then highlights the first season.
                        indiceTendina = stagioniOrdinate.indexOf(stagione).coerceAtLeast(0)
                        Azione.APRI_TENDINA
                    }
                    Tasto.PLAY -> Azione.PLAY
                }
                // PLAY only when the index points at an existing episode.
                Zona.EPISODI -> if (episodi.getOrNull(indiceEpisodio) != null) Azione.PLAY else Azione.NESSUNA
                Zona.CAST -> Azione.NESSUNA
            }
        }

    }
}
