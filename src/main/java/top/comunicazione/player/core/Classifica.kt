package top.comunicazione.player.core

/** Una classifica: quando è stata calcolata + le voci dei titoli in testa. */
data class Classifica(
    /** data del calcolo, null se assente. */
    val calcolata: String?,
    val voci: List<Voce>,
)
