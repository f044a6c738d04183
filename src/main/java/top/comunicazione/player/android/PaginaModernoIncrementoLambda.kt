package top.comunicazione.player.android

/** Richiama l'azione con il primo indice aumentato di uno. */
class IncrementoLambda(
    private val azione: Function2<Int, Int, Unit>,
    private val riga: Int,
    private val colonna: Int,
) : Function0<Unit> {
    override fun invoke() {
        // Only the first index moves. For example, riga 2 and colonna 5 call azione(3, 5).
        azione.invoke(riga + 1, colonna)
    }
}
