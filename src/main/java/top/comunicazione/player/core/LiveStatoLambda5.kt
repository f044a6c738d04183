package top.comunicazione.player.core

/**
 * La chiave di una voce nelle liste a scorrimento, data la posizione e la voce: l'id del canale,
 * della categoria o del titolo correlato; la posizione per le altre voci. [classId] è il punto
 * che la usa.
 */
class LiveStatoLambda5(@JvmField val classId: Int) : (Any, Any?) -> Any {
    override fun invoke(indice: Any, voce: Any?): Any = when (voce) {
        is Canale -> voce.streamId
        is Categoria -> voce.id
        is Correlati.Correlato -> voce.titolo.id
        else -> indice
    }
}
