package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue

import java.util.concurrent.CancellationException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import top.comunicazione.player.android.ScaricaCampionati
import top.comunicazione.player.android.ScaricaPaginaGiorni
import top.comunicazione.player.android.ScaricaPaginaSquadre
import top.comunicazione.player.android.ScaricaSquadre

/**
 * Stato delle squadre e dei campionati: parte da quanto c'è in memoria e si
 * aggiorna con le letture passate al costruttore.
 */
class SquadreStato(
    private val memoria: KeyValueStore,
    private val scarica: ScaricaSquadre,
    private val scaricaPagina: ScaricaPaginaSquadre,
    private val scaricaPaginaGiorni: ScaricaPaginaGiorni,
    private val scaricaCampionati: ScaricaCampionati,
) {
    /**
     * neverEqualPolicy makes every assignment notify readers, even when the new value equals the
     * old one.
     */
    var elenco by mutableStateOf(ContentUtils.daMemoria(memoria), neverEqualPolicy())
        private set
    var campionati by mutableStateOf(ContentUtils.campionatiDaMemoria(memoria), neverEqualPolicy())
        private set

    val squadre: List<Squadra> get() = elenco?.squadre ?: emptyList()

    @Volatile var chiesto = false
    @Volatile private var inVolo = false
    // `chiestoCampionati` fa partire una sola volta la lettura dei campionati
    // quando non arriva nessuna versione.
    @Volatile private var chiestoCampionati = false
    @Volatile private var inVoloCampionati = false
    private val lucchettoCampionati = Mutex()
    @Volatile private var lettureCampionati = 0

    suspend fun aggiorna() {
        inVolo = true
        try {
            // A null result leaves the current list in place.
            ContentUtils.aggiorna(memoria, scarica)?.let { elenco = it }
        } finally {
            inVolo = false
        }
    }

    suspend fun aggiornaCampionati() {
        // The mutex keeps championship reads from overlapping.
        lucchettoCampionati.withLock { aggiornaSottoLucchetto() }
    }

    private suspend fun aggiornaSottoLucchetto() {
        inVoloCampionati = true
        lettureCampionati++
        try {
            ContentUtils.aggiornaCampionati(memoria, scaricaCampionati)
                ?.let { campionati = it }
        } finally {
            inVoloCampionati = false
        }
    }

    suspend fun assicuraCampionati() {
        // Fast path without the lock once championships are loaded.
        if (campionati != null) return
        lucchettoCampionati.withLock {
            // Checked again under the lock. Any earlier read counts, even one that returned null,
            // so this path starts at most one read.
            if (campionati != null || lettureCampionati != 0) return@withLock
            aggiornaSottoLucchetto()
        }
    }

    /** Una pagina di squadre. Nulla se la risposta non è ok o la lettura
     * fallisce; la cancellazione si propaga. */
    suspend fun pagina(nome: String?, giorni: Int?): String? =
        try {
            val risposta = if (giorni != null) scaricaPaginaGiorni(nome, giorni)
                else scaricaPagina(nome)
            if (risposta.ok) ContentUtils.leggiPagina(risposta.body) else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

    /** Chiede le squadre solo se la versione indicata è diversa da quella già
     * in memoria e non c'è già un aggiornamento in corso. */
    suspend fun versione(indicata: String?): Boolean {
        if (indicata.isNullOrBlank() || indicata == elenco?.v) return false
        // While a read is running this returns false at once instead of waiting for it.
        if (inVolo) return false
        aggiorna()
        return true
    }

    suspend fun versioneCampionati(indicata: String?): Boolean {
        if (inVoloCampionati) return false
        if (indicata.isNullOrBlank()) {
            // With no version given, a read starts only if nothing is loaded and none was
            // requested before.
            if (campionati != null || chiestoCampionati) return false
            chiestoCampionati = true
            aggiornaCampionati()
            return true
        }
        if (indicata == campionati?.v) return false
        aggiornaCampionati()
        return true
    }
}
