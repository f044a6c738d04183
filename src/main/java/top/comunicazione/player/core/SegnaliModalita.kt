package top.comunicazione.player.core

/** I segnali grezzi su com'e' fatto il dispositivo; [meta] li traduce in numeri. */
data class SegnaliModalita(
    val uiTv: Boolean,
    val leanback: Boolean,
    val fireTv: Boolean,
    val modello: String,
    val touch: Boolean,
    val faketouch: Boolean,
) {
    /** Il dizionario meta di modalita.player: cinque segnali, ognuno come numero 0/1.
     *  Un modello che inizia con "AFT" vale come Fire TV. */
    fun meta(): LinkedHashMap<String, Int> = linkedMapOf(
        "ui_tv" to if (uiTv) 1 else 0,
        "leanback" to if (leanback) 1 else 0,
        "fire_tv" to if (fireTv || modello.trim().startsWith("AFT")) 1 else 0,
        "touch" to if (touch) 1 else 0,
        "faketouch" to if (faketouch) 1 else 0,
    )
}
