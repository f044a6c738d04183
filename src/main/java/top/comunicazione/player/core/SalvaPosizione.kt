package top.comunicazione.player.core

/**
 * Tiene traccia della posizione salvata e di quella vista, con l'orario dell'ultimo
 * salvataggio.
 */
class SalvaPosizione(
    private val orologio: () -> Long,
    private val salva: ((Ripresa) -> Unit)?
) {
    private var ultimoSalvataggio: Long = 0
    /**
     * Both start null, so no saved or seen position exists initially.
     */
    private var salvato: Ripresa? = null
    private var visto: Ripresa? = null
}
