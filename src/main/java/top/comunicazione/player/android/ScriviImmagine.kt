package top.comunicazione.player.android

import java.io.File

/** Scrive sul disco l'immagine e la sua nota. */
internal class ScriviImmagine(
    private val scadenza: Long?,
    private val f: File,
    private val nonCambiata: Boolean,
    private val byte: ByteArray,
    private val r: RispostaImmagine,
    private val vecchia: Nota?,
) {
    suspend operator fun invoke() {
        // Any exception, including one from butta, ends the step silently; what was already
        // written stays on disk.
        try {
            if (scadenza == null) {
                // Senza scadenza non si conserva: si cancella quello che era salvato.
                Locandine.butta(f)
            } else {
                // Si scrive solo quando l'immagine è cambiata.
                if (!nonCambiata) {
                    // Missing folders are created first; with no parent folder nothing is created.
                    f.parentFile?.mkdirs()
                    // Overwrites the whole file; if this throws, the note, the date and the
                    // pruning are all skipped.
                    f.outputStream().use { dentro -> dentro.write(byte) }
                }
                // Se mancano etag o data di modifica, si riprendono dalla nota di prima,
                // ma solo se l'immagine non è cambiata.
                Locandine.scriviNota(
                    f, Nota(
                        scadenza,
                        r.header("ETag") ?: vecchia?.etag.takeIf { nonCambiata },
                        r.header("Last-Modified") ?: vecchia?.modificato.takeIf { nonCambiata },
                    )
                )
                // La data di modifica si aggiorna anche se l'immagine non è cambiata.
                f.setLastModified(Locandine.adesso())
                // Si pota la cache solo se si sono scritti nuovi byte.
                if (!nonCambiata) Locandine.pota(byte.size.toLong())
            }
        } catch (_: Exception) {
            // Gli errori di scrittura si ignorano.
        }
    }
}
