package top.comunicazione.player.android

import java.lang.ref.SoftReference
import top.comunicazione.player.core.Catalogo

internal class CatalogoInteroTre(private val app: Applicazione, private val sezione: String, private val serie: Boolean, private val chiave: String) {
    suspend fun esegui(): ArrayList<Any?> {
        val ris = ArrayList<Any?>()
        app.catalogo.suScarico = { pl -> app.scarica.registraBreve(pl) }
        app.catalogo.perOgniTitolo(sezione) { id, stub -> pagineTitoloRiga(id, stub, serie, ris) }
        // La lista resta nell'indice solo come SoftReference, insieme alla chiave.
        ris.trimToSize()
        // Writes to app.indici lock the map itself; the returned list stays strongly reachable
        // while the caller holds it.
        synchronized(app.indici) { app.indici[sezione] = chiave to SoftReference(ris) }
        return ris
    }
}
