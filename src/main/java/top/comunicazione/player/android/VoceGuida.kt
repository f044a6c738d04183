package top.comunicazione.player.android

/** Voce della guida. */
data class VoceGuida(
    val da: String,
    val a: String,
    val titolo: String,
    val descrizione: String
)
