/*
 * Collects every title of one section, converting each catalogue entry with Vod.titoloDa, then
 * records the list in app.indici under the section, paired with chiave.
 */
package top.comunicazione.player.android

import java.lang.ref.SoftReference
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

internal class CatalogoInteroTre(private val app: Applicazione, private val sezione: String, private val serie: Boolean, private val chiave: String) {
    suspend fun esegui(): ArrayList<Titolo> {
        val ris = ArrayList<Titolo>()
        // The hook is set before the scan so app.catalogoInScarico tracks the download state while
        // it runs.
        app.catalogo.suScarico = { _, attivo -> app.catalogoInScarico = attivo }
        app.catalogo.perOgniTitolo(sezione) { voce -> ris.add(Vod.titoloDa(voce, serie)) }
        // La lista resta nell'indice solo come SoftReference, insieme alla chiave.
        ris.trimToSize()
        // The lock guards app.indici; the caller keeps a strong reference through the returned
        // list.
        synchronized(app.indici) { app.indici[sezione] = chiave to SoftReference(ris) }
        return ris
    }
}
