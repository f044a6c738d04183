package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Precarica
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine

private suspend fun precaricaVicineFlusso(
    stato: HomeStato,
    caricate: Map<*, *>,
    righeOra: MutableState<List<RigheHome.Riga>>,
    diLocandine: (RigheHome.Riga) -> Boolean,
    titoliOra: MutableState<Map<String, List<Titolo>>>,
    w: Int,
    h: Int,
) {
    val precaricaVicine = Locandine.precaricaVicine
    snapshotFlow {
        val riga = stato.avvistamentoRiga()
        // The loaded keys are part of the key so that a row's titles arriving later trigger a new
        // pass, even if the focused row has not changed.
        Pair(riga, caricate.keys.toSet())
    }.collectLatest { (riga, _) ->
        val attuale = synchronized(precaricaVicine.blocco) { precaricaVicine.riga }
        // collectLatest cancels the previous pass, including its delay, whenever focus moves
        // again.
        if (riga < 0) {
            // Nessuna riga a fuoco: si lascia la richiesta in corso.
            if (attuale != null) {
                precaricaVicine.lascia(attuale)
            }
            return@collectLatest
        }
        // Breve attesa prima di leggere la colonna.
        delay(400)
        val righe = righeOra.value
        val titoliDi: (Int) -> List<Titolo>? = { r ->
            righe.getOrNull(r)?.takeIf(diLocandine)?.let { titoliOra.value[it.id] }
        }
        // Le righe vicine a quella col focus, sotto e sopra.
        val colonne = buildList {
            titoliDi(riga + 1)?.let { f ->
                val c = stato.colonna(riga + 1)
                // If the list is empty, the upper bound becomes 0, so the range below is empty
                // rather than invalid. For example, with 10 titles and column 7, items 7..9 are
                // taken.
                val i = c.coerceIn(0, (f.size - 1).coerceAtLeast(0))
                // At most 6 posters are taken, starting from that row's current column.
                addAll((i until minOf(f.size, i + 6)).map { riga + 1 to it })
            }
            // riga > 0 keeps stato.colonna from being asked for row -1.
            if (riga > 0) titoliDi(riga - 1)?.let { p ->
                val c = stato.colonna(riga - 1)
                val i = c.coerceIn(0, (p.size - 1).coerceAtLeast(0))
                addAll((i until minOf(p.size, i + 6)).map { riga - 1 to it })
            }
        }
        // Le due righe si alternano colonna per colonna: le più vicine vengono prima.
        val prossime = buildList {
            val a = colonne.filter { it.first == riga + 1 }
            val i = colonne.filter { it.first == riga - 1 }
            // For example, if below has [0,1] and above has [0], the order is below0, above0,
            // below1.
            for (k in 0 until maxOf(a.size, i.size)) {
                a.getOrNull(k)?.let { add(it) }
                i.getOrNull(k)?.let { add(it) }
            }
        }
            .mapNotNull { (r, c) ->
                val titolo = titoliDi(r)?.getOrNull(c) ?: return@mapNotNull null
                UrlImmagine.perUso(titolo.locandina, UsoImmagine.TESSERA, false)
                    ?.takeIf { it.startsWith("http") }
                    ?.let { Precarica.Voce(it, w, h) }
            }
        // La chiave usa l'id della riga, o il suo indice se manca.
        val di = righe.getOrNull(riga)?.id ?: riga.toString()
        precaricaVicine.chiedi("vicine:$di", prossime)
    }
}

/** La riga a fuoco, o -1 quando il fuoco non è sulle righe. */
private fun HomeStato.avvistamentoRiga(): Int = if (zona == HomeStato.Zona.RIGHE) riga else -1
