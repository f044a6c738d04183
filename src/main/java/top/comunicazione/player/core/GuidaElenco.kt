package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Il pannello a lista della guida: per ogni categoria già toccata un titolo e sotto
 * i suoi canali, separati da una riga. Le categorie sono quelle di [LiveStato.categorie],
 * precedute dalla tendenza e, se richiesti, dai Preferiti.
 *
 * @param stato la guida dell'app.
 * @param classifica la classifica da cui si sceglie la tendenza.
 * @param ammessoCanale filtro dei canali della tendenza.
 * @param separatore nomi tenuti fuori dall'elenco.
 */
class GuidaElenco(
    val stato: LiveStato,
    private val classifica: () -> List<Vetrine.Voce>,
    private val ammessoCanale: (Canale) -> Boolean,
    internal val separatore: (String) -> Boolean,
) {
    /** Categorie dell'elenco, impostate da [prepara]. */
    var categorie by mutableStateOf<List<Categoria>>(emptyList())
        private set

    /** Id delle categorie già caricate nell'elenco. */
    val caricate = SnapshotStateList<String>()

    /** Cache dei canali per id categoria. */
    val canali = SnapshotStateMap<String, List<Canale>>()

    /** Vero quando il cursore è sui titoli delle categorie. */
    var inCategorie by mutableStateOf(false)
    var indiceCategoria by mutableIntStateOf(0)

    /** I canali della categoria "tendenza", calcolati da [prepara]. */
    var tendenza: List<Canale> = emptyList()

    /** Apre la categoria sotto il cursore; se è vuota si resta sui titoli. */
    fun apriCategoriaAFuoco() {
        categorie.getOrNull(indiceCategoria)?.let {
            vaiA(it.id, 0)
            // If the opened category has no channels, the cursor stays on the titles.
            if (stato.lista.isEmpty()) inCategorie = true
        }
    }

    /** I canali di una categoria senza i separatori: la categoria attiva si legge
     *  dalla sua lista viva, le altre dalla cache. */
    fun canaliDi(id: String): ArrayList<Canale> =
        (if (id == stato.categoriaAttiva) stato.lista else canali[id] ?: emptyList())
            .filterNotTo(ArrayList()) { separatore(it.nome) }

    /** La categoria dopo di [id], se esiste e non è già caricata. */
    fun dopoDi(id: String): Categoria? {
        val i = categorie.indexOfFirst { it.id == id }
        if (i < 0) return null
        val prossima = categorie.getOrNull(i + 1) ?: return null
        return prossima.takeUnless { it.id in caricate }
    }

    /**
     * Apre l'elenco sul [canale] (prima nella tendenza, poi nella sua categoria),
     * altrimenti sulla prima categoria. Se [tocca] è vero il canale a fuoco viene
     * anche toccato.
     */
    fun entra(canale: Canale?, tocca: Boolean): Canale? {
        val destinazione: Pair<String, Int>? = canale?.let { c ->
            val inTendenza = tendenza.indexOfFirst { it.streamId == c.streamId }
            // A categoryId that is not among the listed categories is ignored.
            val categoriaId = c.categoryId?.takeIf { id -> categorie.any { it.id == id } }
            when {
                // The tendenza wins over the channel's own category when the channel is in both.
                inTendenza >= 0 -> "tendenza" to inTendenza
                categoriaId != null -> {
                    // An empty cached list means the category may not be loaded yet, so its
                    // channels are loaded to find the index.
                    val lista = canaliDi(categoriaId).let { if (it.isEmpty()) stato.caricaCanali(categoriaId) else it }
                    val i = lista.indexOfFirst { it.streamId == c.streamId }
                    if (i >= 0) categoriaId to i else null
                }
                else -> null
            }
        }
        // Falls back to the first category at index 0; with no categories it returns null before
        // the cache is touched.
        val (id, indice) = destinazione ?: ((categorie.firstOrNull() ?: return null).id to 0)
        // The cache is emptied so that after the jump only the destination category counts as
        // loaded.
        caricate.clear()
        canali.clear()
        stato.vaiA(id, indice)
        sincronizza()
        inCategorie = false
        val aFuoco = stato.canaleAFuoco ?: return null
        if (tocca) stato.tocca(aFuoco, true)
        return aFuoco
    }

    /** ▼ : sui titoli scende di una categoria; nei canali scende di una riga, e
     *  dall'ultima passa alla prossima categoria non vuota. */
    fun giu() {
        if (inCategorie) {
            // Stops at the last title; with no categories the index stays 0.
            indiceCategoria = (indiceCategoria + 1).coerceAtMost((categorie.size - 1).coerceAtLeast(0))
            return
        }
        if (stato.indiceLista < stato.lista.size - 1) {
            stato.giu()
            return
        }
        // Skips categories that turn out empty; the loop ends when vicina returns null past either
        // end.
        var salto = vicina(1)
        while (salto != null) {
            vaiA(salto.id, 0)
            if (stato.lista.isNotEmpty()) break
            salto = vicina(1)
        }
    }

    /** L'indice nelle [righe] del canale a fuoco della categoria attiva, o -1. */
    fun indiceFuoco(righe: ArrayList<Riga>): Int {
        val ca = stato.categoriaAttiva ?: return -1
        val af = stato.canaleAFuoco ?: return -1
        // Both the category and the stream id must match, because a channel can appear in the
        // tendenza and in its own category.
        return righe.indexOfFirst { it.categoria.id == ca && it.canale?.streamId == af.streamId }
    }

    /**
     * Costruisce le categorie dell'elenco: la tendenza (se ha canali), i Preferiti
     * se [conPreferiti] lo chiede, poi le categorie ordinarie; quindi apre la
     * categoria attiva, o la prima.
     */
    fun prepara(titoloTendenza: String, conPreferiti: () -> Boolean) {
        stato.riordina(0)
        val scorta = stato.categorie.filter {
            it.id != "cronologia" && it.id != "preferiti" && it.id != "tutti" &&
                it.id != "cerca" && it.id != "top10" && !separatore(it.nome)
        }
        val classe = classifica()
        val ids = scorta.map { it.id }.toSet()
        val voci = Xui.scegli(classe, ids)
            .map { Canale(it.variante.id, it.voce.nome, it.voce.icona, null, it.categoria, it.voce.nome) }
            .filter(ammessoCanale)
            .filterNot { separatore(it.nome) }
        tendenza = voci
        // The tendenza heading is added only when it has channels.
        val inTesta = if (voci.isEmpty()) emptyList() else listOf(Categoria("tendenza", titoloTendenza))
        val preferiti = if (conPreferiti()) stato.categorie.filter { it.id == "preferiti" } else emptyList()
        categorie = inTesta + preferiti + scorta

        val attiva = stato.categoriaAttiva
        // Keeps the active category if it survived the filtering, otherwise uses the first one.
        val aFuoco = attiva?.takeIf { id -> categorie.any { it.id == id } } ?: categorie.firstOrNull()?.id
        if (aFuoco != null) {
            stato.apri(aFuoco, false)
            stato.vaiA(aFuoco, 0)
        }
        sincronizza()
    }

    /** La categoria prima di [id], se esiste e non è già caricata. */
    fun primaDi(id: String): Categoria? {
        val i = categorie.indexOfFirst { it.id == id }
        // i <= 0 covers both a missing id and the first category.
        if (i <= 0) return null
        val precedente = categorie[i - 1]
        return precedente.takeUnless { it.id in caricate }
    }

    /** Le righe dell'elenco, categoria per categoria nell'ordine di [categorie]. */
    fun righe(): ArrayList<Riga> {
        sincronizza()
        val rango = categorie.map { it.id }
        val righe = ArrayList<Riga>()
        // caricate follows load order, so it is re-sorted by position in categorie.
        for (id in caricate.sortedBy { rango.indexOf(it) }) {
            // Falls back to the guide's categories, then to a category with an empty title.
            val cat = categorie.find { it.id == id } ?: stato.categorie.find { it.id == id } ?: Categoria(id, "")
            val lista = canaliDi(id)
            // Una riga di separazione prima di ogni categoria tranne la prima.
            if (righe.isNotEmpty()) righe.add(Riga(cat, null, false))
            // A category without channels still gets one placeholder row, marked vuota.
            if (lista.isEmpty()) righe.add(Riga(cat, null, true))
            else lista.mapTo(righe) { Riga(cat, it, false) }
        }
        return righe
    }

    /** Segna la categoria attiva come caricata e ne mette in cache i canali. */
    fun sincronizza() {
        val id = stato.categoriaAttiva ?: return
        if (id !in caricate) caricate.add(id)
        canali[id] = stato.lista
    }

    /** ← : passa ai titoli, col cursore sulla categoria attiva. */
    fun sinistra() {
        if (!inCategorie) {
            inCategorie = true
            // Uses 0 when the active category is not in the list.
            indiceCategoria = categorie.indexOfFirst { it.id == stato.categoriaAttiva }.takeIf { it >= 0 } ?: 0
        }
    }

    /** ▲ : sui titoli sale di una categoria; nei canali sale di una riga, e dalla
     *  prima passa all'ultimo canale della categoria precedente non vuota. */
    fun su() {
        if (inCategorie) {
            indiceCategoria = (indiceCategoria - 1).coerceAtLeast(0)
        } else if (stato.indiceLista > 0) {
            stato.su()
        } else {
            var salto = vicina(-1)
            while (salto != null) {
                // Int.MAX_VALUE asks for the end of the list, so going up lands on the previous
                // category's last channel.
                vaiA(salto.id, Int.MAX_VALUE)
                if (stato.lista.isNotEmpty()) break
                salto = vicina(-1)
            }
        }
    }

    /** Sposta la guida sulla categoria e sull'indice dati, aggiornando la cache. */
    fun vaiA(categoria: String, indice: Int) {
        // The first sync stores the outgoing category's live list in the cache before the switch;
        // the second registers the new one.
        sincronizza()
        stato.vaiA(categoria, indice)
        sincronizza()
        inCategorie = false
    }

    /** La categoria vicina a quella attiva nella direzione [dir], saltando quelle
     *  già caricate e senza canali. */
    fun vicina(dir: Int): Categoria? {
        var i = categorie.indexOfFirst { it.id == stato.categoriaAttiva }
        if (i < 0) return null
        do {
            i += dir
            if (i !in categorie.indices) return null
            val c = categorie[i]
            if (c.id == stato.categoriaAttiva) return c
        } while (canaliDi(c.id).isEmpty() && c.id in caricate)
        return categorie[i]
    }

    /** Una riga dell'elenco: [canale] null è una riga senza canale, [vuota] indica
     *  una categoria senza canali. */
    data class Riga(val categoria: Categoria, val canale: Canale?, val vuota: Boolean)
}
