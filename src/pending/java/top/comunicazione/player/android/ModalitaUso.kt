package top.comunicazione.player.android

import top.comunicazione.player.core.KeyValueStore
import top.comunicazione.player.core.Modalita
import top.comunicazione.player.core.SegnaliModalita

/**
 * La modalità d'uso: quella scelta nelle impostazioni ("modalita"), quella automatica dai segnali
 * del dispositivo e la correzione fatta dal primo ingresso nella finestra iniziale.
 */
class ModalitaUso(val memoria: KeyValueStore, val adesso: () -> Long) {

    /** La modalità salvata sotto [chiave], o null se non c'è. */
    fun leggi(chiave: String): Modalita? = when (memoria.get(chiave)) {
        "tv" -> Modalita.TV
        "touch" -> Modalita.TOUCH
        else -> null
    }

    /** La modalità automatica: quella corretta dall'ingresso, se c'è, altrimenti dai segnali. */
    fun automaticaDi(segnali: SegnaliModalita): Modalita {
        leggi("modalita_corretta")?.let { return it }
        val meta = segnali.meta()
        return if (meta["ui_tv"] == 1 || meta["leanback"] == 1 || meta["fire_tv"] == 1) Modalita.TV else Modalita.TOUCH
    }

    /** La finestra iniziale: nessuna scelta né correzione, e meno di 10 minuti dal primo avvio. */
    fun finestraAperta(): Boolean {
        if (memoria.get("modalita") != null || memoria.get("modalita_corretta") != null) return false
        val inizio = memoria.get("modalita_inizio")?.toLongOrNull() ?: return false
        return adesso() - inizio < 600_000L
    }
}
