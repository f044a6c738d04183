package top.comunicazione.player.core

// Riporta il totale scaricato di una voce al valore dato, o lo lascia com'è se manca.
internal class GestoreScaricatiLambda16(
    private val valore: Long?,
    private val kind: Int,
) : (Scaricato) -> Scaricato {
    /**
     * kind 0 keeps tentativi and riprendiAlle; any other kind also clears them. A null valore
     * keeps the current total.
     */
    override fun invoke(scaricato: Scaricato): Scaricato =
        when (kind) {
            0 -> scaricato.copy(scaricati = valore ?: scaricato.scaricati, attese = 0)
            else -> scaricato.copy(
                scaricati = valore ?: scaricato.scaricati,
                attese = 0,
                tentativi = 0,
                occupataDa = 0L,
            )
        }
}
