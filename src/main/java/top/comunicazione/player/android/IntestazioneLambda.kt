package top.comunicazione.player.android

/** Legge un'intestazione della risposta; se manca Last-Modified e [disco] è vero, usa quella della nota [vecchia]. */
internal class IntestazioneLambda(
    private val immagine: RispostaImmagine,
    private val disco: Boolean,
    private val vecchia: Nota?,
) : (String) -> String? {
    /**
     * Response headers win; the old note fills only Last-Modified, and only for a disk read.
     */
    override fun invoke(nome: String): String? =
        immagine.header(nome) ?: if (disco && nome.equals("Last-Modified", ignoreCase = true)) vecchia?.modificato else null
}
