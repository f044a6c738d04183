package top.comunicazione.player.android

/** Esegue [Locandine.lavora] per un indirizzo. */
internal class EseguiLavoro(
    private val url: String,
) {
    suspend operator fun invoke() {
        // Only forwards the address; any error from lavora reaches the caller.
        Locandine.lavora(url)
    }
}
