package top.comunicazione.player.core

/**
 * Tiene traccia della posizione salvata e di quella vista, con l'orario dell'ultimo
 * salvataggio.
 */
class SalvaPosizione(
    private val orologio: () -> Long,
    val salva: (Ripresa) -> Unit
) {
    var ultimoSalvataggio: Long = 0
    /**
     * Both start null, so no saved or seen position exists initially.
     */
    var salvato: Ripresa? = null
    var visto: Ripresa? = null
}
