package top.comunicazione.player.android

/** Attiva la privacy (`on`) e poi chiama [dopo], se c’è. */
suspend fun Applicazione.impostaPrivacy(dopo: (() -> Unit)?) {
    assegnaPrivacy("on")
    // Runs only after assegnaPrivacy returns; if it throws, dopo is skipped.
    dopo?.invoke()
}
