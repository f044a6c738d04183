package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.setValue
import kotlin.jvm.Volatile
import top.comunicazione.player.android.ScaricaGrafica

/**
 * Stato Compose della grafica per categoria: parte dagli indici in memoria e li
 * aggiorna quando arriva una versione diversa.
 */
class GraficaCategorieStato(
    private val memoria: KeyValueStore,
    private val scarica: ScaricaGrafica?,
) {
    /**
     * Referential equality: every new Voci instance counts as a change, even when it equals the
     * previous one.
     */
    var voci by mutableStateOf(
        // mostra subito la grafica salvata in memoria
        ContentUtils.daMemoria(memoria),
        referentialEqualityPolicy(),
    )
        private set

    /**
     * Volatile, so a check in versione on another thread sees the latest flag.
     */
    @Volatile
    var inVolo: Boolean = false
        private set

    suspend fun aggiorna() {
        inVolo = true
        try {
            voci = ContentUtils.aggiorna(memoria, scarica)
        } finally {
            // Cleared in finally, so a failed or cancelled update does not block later ones.
            inVolo = false
        }
    }

    /** Se la versione è valida, diversa dall'attuale e nessun aggiornamento è in corso,
     *  scarica e applica la nuova grafica; restituisce true solo in quel caso. */
    suspend fun versione(nuovaVersione: String?): Boolean {
        if (nuovaVersione.isNullOrBlank()) return false
        if (nuovaVersione == voci.v) return false
        if (inVolo) return false
        aggiorna()
        return true
    }
}
