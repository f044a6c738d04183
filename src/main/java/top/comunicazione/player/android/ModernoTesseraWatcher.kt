/*
 * Fetches schede data once for a carousel tile's title, unless it is already in memory, and bumps
 * schedeVersione only when di returns non-null.
 */
package top.comunicazione.player.android

internal class ModernoTesseraWatcher(
    private val tessera: top.comunicazione.player.core.CaroselloStato.Tessera?,
    private val app: Applicazione,
    private val schedeVersione: androidx.compose.runtime.MutableIntState,
) {
    suspend fun run() {
        // A null tile ends the run at once.
        val t = tessera ?: return
        val tc = t.titolo
        if (app.schedeModerno.inMemoria(tc) != null) return
        val info = app.schedeModerno.di(tc) ?: return
        sulMain { schedeVersione.intValue++ }
    }
}
