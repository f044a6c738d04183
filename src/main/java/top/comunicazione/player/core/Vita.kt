package top.comunicazione.player.core

object Vita {

    /**
     * Lifecycle snapshot; the secondary constructor sets the optional fields to null, false or an
     * empty last action.
     */
    data class Stato(
        val avviatoT: Long,
        val inPrimoPiano: Boolean,
        val uscita: String?,
        val ultimaAzione: String,
        val ultimaMemoria: Map<*, *>?,
        val ultimoTrim: Int?,
        val aggiornatoT: Long,
        val build: String) {
        // Stato appena avviato: aggiornatoT parte da avviatoT; il bit 0x80 di maschera lascia vuota la build.
        constructor(avviatoT: Long, maschera: Int) : this(avviatoT, false, null, "", null, null, avviatoT,
            if ((maschera and 0x80) != 0) "" else "c151")
    }
}
