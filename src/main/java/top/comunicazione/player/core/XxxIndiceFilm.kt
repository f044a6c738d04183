package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/** Indice dei titoli dei film XXX, costruito categoria per categoria. */
internal class XxxIndiceFilm(categorie: List<Categoria>) {
    /** Ordine ed elenco delle categorie da indicizzare. */
    val ids = categorie.map { it.id }

    /** I titoli raccolti finora. */
    val voci = ArrayList<XxxRicerca.Voce>()

    /** Chiavi dei titoli gia' visti, per non inserire due volte lo stesso film. */
    private val chiavi = HashSet<String>()

    /** Categorie di cui si sono gia' indicizzati i titoli. */
    private val fatte = HashSet<String>()

    /** Quante categorie sono gia' pronte: avanzamento osservabile. */
    var indicizzate by mutableIntStateOf(0)

    /** Quante categorie in totale compongono l'indice. */
    val totale = ids.size

    /** Inserisce i titoli di un elenco appena letto, una sola volta per categoria. */
    @Synchronized
    fun aggiungi(e: Elenco) {
        // A category already in fatte is ignored, so a list that arrives both from RAM and from a
        // download is inserted only once.
        if (!fatte.add(e.categoria)) return
        for (i in 0 until e.n) {
            val nome = e.nomi[i].orEmpty()
            // Films are deduplicated by title key, so the first category that contains a film
            // keeps it and later copies are dropped.
            if (chiavi.add(XxxTitoli.chiave(nome))) {
                voci += XxxRicerca.Voce(
                    XxxRicerca.Tipo.FILM,
                    "${e.ids[i]}",
                    XxxTitoli.visibile(nome),
                    categoria = e.categoria,
                    estensione = e.estensioni[e.ext[i].toInt() and 0xFF]
                )
            }
        }
        // The count is recomputed, not incremented: categories outside ids can enter fatte but
        // never advance the progress.
        indicizzate = ids.count { it in fatte }
    }

    /**
     * Scarica una alla volta le categorie non ancora indicizzate, con una pausa di
     * 250 ms dopo ogni richiesta. Le categorie gia' in RAM entrano senza richiesta e
     * senza pausa. Si ferma dopo tre errori di fila: l'indice parziale resta.
     */
    suspend fun costruisci(
        ramGia: List<Elenco>,
        ottieni: suspend (String) -> Elenco
    ) {
        for (elenco in ramGia) if (elenco.categoria in ids) aggiungi(elenco)
        var errori = 0
        for (id in ids) {
            if (synchronized(this) { id in fatte }) continue
            // Cancellation is rethrown so it ends the build instead of counting as an error.
            val elenco = try {
                ottieni(id)
            } catch (t: CancellationException) {
                throw t
            } catch (t: Exception) {
                // errori is reset only after a success, so three failures in a row stop the build;
                // a category that fails is skipped, not retried.
                if (++errori >= 3) return
                delay(250)
                continue
            }
            aggiungi(elenco)
            errori = 0
            delay(250)
        }
    }
}
