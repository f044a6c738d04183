/*
 * Merges an incoming map into the captured profiles and splits the captured entries into merged
 * and leftover ones. It then stores a new portability state with the fingerprint of each entry not
 * marked removed. The leftovers go back through the shared Ref, so the caller reads them once
 * invoke has run.
 */
package top.comunicazione.player.core

import kotlin.jvm.internal.Ref

/** Unisce le voci ricevute e registra l'impronta di quelle non tolte nello stato della portabilità. */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda2(
    @JvmField val client: Sincronia,
    @JvmField val profili: Map<String, Any?>,
    @JvmField val voci: ArrayList<Portabilita.Voce>,
    @JvmField val residue: Ref.ObjectRef<List<Any?>>,
    @JvmField val versione: Long,
    @JvmField val prova: String,
) : (Any?) -> Any? {
    override fun invoke(extra0: Any?): Any? {
        val mappa = client.conProfili(extra0 as Map<String, Any?>, profili, true)
        val (unita, rimaste) = Portabilita.unione(mappa, voci)
        residue.element = rimaste
        val attuali = Portabilita.voci(unita)
        // Fingerprints come from the merged map, not from the received entries, so the snapshot
        // reflects the merged values.
        val impronte = voci.filter { !it.tolta }
            .associate { voce -> voce.id to Portabilita.impronta(attuali[voce.id]) }
        // non memorizzare un'impronta vuota
        val istantanea = impronte.filterValues { it.isNotEmpty() }
        return Portabilita.conStato(unita, Portabilita.Stato(versione, istantanea, prova))
    }
}
