package top.comunicazione.player.core

import java.io.InputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class GestoreScaricati {
    /** Esito della lettura di un corpo. */
    enum class Letto { FINE, FERMATA, SPAZIO, ERRORE }

    /** Aspetta fino a ms millisecondi un segnale sulla sveglia. */
    private val attendi: suspend (Long) -> Unit = { ms -> withTimeoutOrNull(ms) { sveglia.receive() } }

    data class Spostamento(val spostate: Int, val rimaste: Int, val senzaSpazio: Boolean = false,
        val assente: Boolean = false)

    /**
     * Legge il corpo nel file a blocchi da 64 KiB. Ogni 500 ms aggiorna il totale scaricato della voce
     * e la passa ad avanzamento; ogni 8 MiB scritti controlla lo spazio. La fermata si vede tra un
     * blocco e l'altro. Fine, fermata, spazio finito ed errore tornano separati insieme al totale.
     */
    private suspend fun leggiCorpo(gia: Long, d: Deposito, v0: Scaricato, append: Boolean, corpo: InputStream, avanzamento: suspend (Scaricato) -> Unit): Pair<Long, Letto> =
        withContext(Dispatchers.IO) {
            var scaricati = gia
            var ultimoAgg = 0L
            /**
             * Counted from gia, so a resume first checks space 8 MiB past it: with gia at 3 MiB,
             * the check comes at 11 MiB.
             */
            var ultimoSpazio = gia
            // Qualunque errore, anche di scrittura, restituisce il totale già scritto.
            try {
                // Prefers the stored entry over v0. Without append, writing restarts at offset 0.
                val scrittura = d.scrivi(voce(v0.id, v0.profilo) ?: v0, if (append) gia else 0L)
                // Se la scrittura espone un URI lo ricorda e, se diverso, lo salva sulla voce.
                scrittura.uri?.let { u -> uriScritto = u; if (voce(v0.id, v0.profilo)?.uri != scrittura.uri) aggiorna(v0.id, v0.profilo) { s -> s.copy(uri = scrittura.uri) } }
                scrittura.use {
                    val stream = scrittura.out
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val letti = corpo.read(buf); if (letti < 0) break
                        // Checked after a read, so a stop discards that block and the total
                        // excludes it.
                        if (fermata(v0)) return@withContext scaricati to Letto.FERMATA
                        stream.write(buf, 0, letti)
                        scaricati += letti
                        val adesso = orologio.millis()
                        if (adesso - ultimoAgg >= 500) { ultimoAgg = adesso; aggiorna(v0.id, v0.profilo) { it.copy(scaricati = scaricati) }; voce(v0.id, v0.profilo)?.let { avanzamento(it) } }
                        if (scaricati - ultimoSpazio >= 8 * 1024 * 1024) {
                            ultimoSpazio = scaricati
                            // Flush so every counted byte reaches the output before returning.
                            if (d.spazio().troppoPieno) { stream.flush(); return@withContext scaricati to Letto.SPAZIO }
                        }
                    }
                }
                // Only at end of stream. Cancellation is rethrown; other failures count as FERMATA
                // if stopped, else ERRORE.
                scaricati to Letto.FINE
            } catch (e: CancellationException) { throw e }
            catch (e: Exception) { scaricati to if (fermata(v0)) Letto.FERMATA else Letto.ERRORE }
        }
}
