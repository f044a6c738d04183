package top.comunicazione.player.android

/** Un riproduttore visto dal secondo piano: si sospende, si riprende o si abbandona. */
interface RiproduttoreSecondoPiano {
    /** Ritorna true se il riproduttore è stato fermato (e va ripreso o abbandonato). */
    fun sospendi(): Boolean
    fun riprendi()
    fun abbandonaPerTroppoPrimoPiano()
}
