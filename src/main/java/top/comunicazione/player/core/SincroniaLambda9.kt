/*
 * Clears the listed types from one profile part and drops the ids of the matching entries from the
 * portability snapshot, keeping the other fingerprints.
 */
package top.comunicazione.player.core

/** Svuota i tipi indicati in una parte del profilo e toglie le loro impronte dallo stato della portabilità. */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda9(
    @JvmField val data: Int,
    @JvmField val page: List<String>,
    @JvmField val versione: Long?,
    @JvmField val prova: String,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        val mappa = arg as Map<String, Any?>
        // Each name expands through TIPI_AZZERAMENTO, and unknown names add nothing.
        val tipiVoce = page.flatMap { Portabilita.TIPI_AZZERAMENTO[it] ?: emptySet() }.toSet()
        // Ids are read from the input map as received, not from the cleared one.
        val idTolti = Portabilita.vociCampi(data, Profili.campi(data, mappa)).values
            .filter { tipiVoce.contains(it.tipo) }
            .map { it.id }
            .toSet()
        val stato = Portabilita.stato(mappa)
        val svuotata = Portabilita.svuotaParte(mappa, data, page)
        // A null versione keeps the version already stored.
        val nuovaVersione = versione ?: stato.versione
        val istantanea = stato.istantanea.filterKeys { !idTolti.contains(it) }
        val portabilita = linkedMapOf<String, Any?>("v" to nuovaVersione, "i" to istantanea, "p" to prova)
        return svuotata + ("portabilita" to portabilita)
    }
}
