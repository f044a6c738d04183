/*
 * Turns each scroll snapshot of a list into a request for poster images in the rows next to the
 * visible range, sent to the near-preload queue. The scroll direction comes from comparing the
 * first visible index with the one held in primaPrima, and giu carries that direction between
 * emissions, so both refs must outlive any single call. titoliOra supplies the titles of each row.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import top.comunicazione.player.core.Precarica
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine

private class PrecaricaColonnaTelefonoCollector(
    val primaPrima: Ref.IntRef,
    val giu: Ref.BooleanRef,
    val passo: Int,
    val rientro: Int,
    val titoliOra: State<(Int) -> List<Titolo>?>,
    val w: Int,
    val h: Int,
) : FlowCollector<List<Int>> {
    /**
     * Entries 0, 1 and 3 of ch are read and entry 2 is ignored, so ch must hold at least four
     * values.
     */
    override suspend fun emit(ch: List<Int>) {
                        val prima = ch[0]
                        val primaV = ch[1]
                        val viewport = ch[3]
                        // A negative first index means no row is visible; it is not stored, so the
                        // previous index survives.
                        if (prima < 0) return
                        // Direzione dello scroll dal cambio del primo indice visibile;
                        // a indice invariato si mantiene quella precedente.
                        if (primaPrima.element >= 0 && prima != primaPrima.element) giu.element = prima > primaPrima.element
                        primaPrima.element = prima
                        // Locandine che entrano nel viewport (6 se il passo è ignoto).
                        val n = if (passo > 0) {
                            ((viewport - rientro + passo - 1) / passo) + 1
                        } else 6
                        val conteVisibili = { p: Int -> titoliOra.value(p)?.size }
                        val slot = (if (prima >= 0 && primaV >= prima) {
                                // Righe vicine nella direzione dello scroll.
                                if (giu.element) listOf(primaV, primaV + 1)
                                else listOf(prima, prima - 1)   // su: il nuovo viene dall'alto
                            } else emptyList())
                            .filter { it >= 0 }
                            // Per ogni riga al più n locandine, tetto 6.
                            .flatMap { i -> (0 until (conteVisibili(i)?.coerceAtMost(n.coerceIn(0, 6)) ?: 0)).map { i to it } }
                            .flatMap { (i, idx) -> titoliOra.value(i)?.getOrNull(idx)
                                ?.let { t -> UrlImmagine.perUso(t.locandina, UsoImmagine.TESSERA, true)
                                    ?.takeIf { it.startsWith("http") }?.let { u -> Precarica.Voce(u, w, h) } }
                                    .let { listOfNotNull(it) } }
                        // A request is sent on every non-negative emission, even when the slot
                        // list is empty.
                        Locandine.precaricaVicine.chiedi("colonna-telefono", slot)
    }
}
