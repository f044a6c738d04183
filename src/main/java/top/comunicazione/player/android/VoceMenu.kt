package top.comunicazione.player.android

/** Voce di menu con testo, glifo opzionale e azione. */
class VoceMenu(
    val testo: String,
    val glifo: String?,
    val azione: () -> Unit
)
