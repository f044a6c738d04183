/*
 * Loads the titles of one category row. It fetches the row's channels from the catalogue, turns
 * each map into a title, and keeps only admitted titles that are not separators. It then merges
 * them using quality data from the showcases and publishes either the capped list or a failure
 * flag on the main thread.
 */
package top.comunicazione.player.android

import java.util.concurrent.CancellationException

import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.MisureRighe
import top.comunicazione.player.core.RaggruppaTitoli
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/** Carica una riga di categoria: canali ammessi, senza separatori, uniti per qualità. */
internal class CaricaRigaHome(
    private val riga: RigheHome.Riga,
    private val ammessoSerie: (String) -> Boolean,
    private val ammessoFilm: (String) -> Boolean,
    private val app: Applicazione,
    private val caricate: MutableMap<String, List<Titolo>>,
    private val fallite: MutableMap<String, Boolean>,
) {

    suspend fun carica() {
        val categoria = riga.categoria
        val chiave = riga.sezione
        // The section key picks both the title kind and the admission filter; only "series" counts
        // as series.
        val isSerie = chiave == "series"
        val ammesso = if (isSerie) ammessoSerie else ammessoFilm
        val mappaQualita = RaggruppaTitoli.qualitaDalleVetrine(app.vetrine.classifiche)
        try {
            // Section and category must be non-null; a null one throws inside the try and marks
            // the row as failed.
            val lista = app.catalogo.canali(chiave!!, categoria!!.id)
                .filterIsInstance<Map<*, *>>()
                .map { Vod.titoloDa(it, isSerie) }
                .filter { ammesso(it.categoryId.orEmpty()) }
                .filter { !Separatori.e(it.nome) }
            val deduplicato = RaggruppaTitoli.unisci(
                lista,
                mapOf(categoria.id to Generi.nomePulito(categoria.nome)),
                { t -> mappaQualita[t.id] },
            )
            val maxGeneri = MisureRighe.di(riga.tipo).massimo
            sulMain { caricate[riga.id] = deduplicato.take(maxGeneri) }
        } catch (errore: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine is not recorded as a failed
            // row.
            throw errore
        } catch (errore: Exception) {
            app.azione("home", "categoria non caricata ${riga.id}")
            sulMain { fallite[riga.id] = true }
        }
    }
}
