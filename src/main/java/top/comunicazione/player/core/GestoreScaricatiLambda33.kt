package top.comunicazione.player.core

// Imposta totale scaricato e posizione di una voce.
internal class GestoreScaricatiLambda33(
    private val valore: Long,
    private val posizione: Int,
) : (Scaricato) -> Scaricato {
    /**
     * Sets both fields as given; tentativi and riprendiAlle stay unchanged.
     */
    override fun invoke(scaricato: Scaricato): Scaricato =
        scaricato.copy(scaricati = valore, attese = posizione)
}
