/*
 * Reads portability profiles from the playlist named by nome.
 */
package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

internal class EseguiProfiliInizialiLetta(
    private val applicazione: Applicazione,
    private val nome: String,
) : suspend (CoroutineScope) -> Boolean? {

    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        // A missing playlist yields null and skips the read.
        val playlist = applicazione.voce(nome) ?: return null
        return applicazione.portabilita.leggiProfili(playlist)
    }
}
