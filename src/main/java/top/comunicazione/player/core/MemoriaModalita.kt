package top.comunicazione.player.core

/**
 * La modalità d'uso (TV o tocco) nella memoria ([colori]): "modalita" è la scelta dell'utente,
 * "modalita_corretta" la correzione dell'automatica fatta dal primo ingresso, "modalita_inizio"
 * (ms, da [posizioni]) l'inizio della finestra in cui l'ingresso può correggerla.
 */
class MemoriaModalita(val colori: KeyValueStore, val posizioni: () -> Long) {

    private fun daTesto(s: String?): Modalita? = when (s) { "tv" -> Modalita.TV; "touch" -> Modalita.TOUCH; else -> null }

    /** La modalità salvata sotto [chiave]; null se non c'è. */
    fun leggi(chiave: String): Modalita? = daTesto(colori.get(chiave))

    /** La modalità dai segnali del dispositivo, salvo una correzione già fatta. */
    fun automaticaDi(s: SegnaliModalita): Modalita = leggi("modalita_corretta")
        ?: if (s.uiTv || s.leanback || s.fireTv || s.modello.trim().startsWith("AFT") || (!s.touch && !s.faketouch)) Modalita.TV else Modalita.TOUCH

    /** Vero finché l'ingresso può ancora correggere l'automatica: nessuna scelta né correzione, entro 10 minuti. */
    fun finestraAperta(): Boolean {
        if (colori.get("modalita") != null || colori.get("modalita_corretta") != null) return false
        val inizio = colori.get("modalita_inizio")?.toLongOrNull() ?: return true
        return posizioni() - inizio < 600_000L
    }
}
