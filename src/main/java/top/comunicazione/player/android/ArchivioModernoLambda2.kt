/*
 * Adapts a HomeStato.Voce callback to Ordine.`PaginaArchivioModerno$vaiVoce`, forwarding
 * applicazione, stato and the chosen voce; every classId leads to that same call.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.HomeStato

class ArchivioModernoLambda2(
    private val applicazione: Applicazione,
    private val stato: ArchivioModernoStato,
    private val classId: Int,
) : Function1<HomeStato.Voce, Unit> {
    override fun invoke(
        voce: HomeStato.Voce,
    ): Unit {
        when (classId) {
            0 -> Ordine.`PaginaArchivioModerno$vaiVoce`(applicazione, stato, voce)
            else -> Ordine.`PaginaArchivioModerno$vaiVoce`(applicazione, stato, voce)
        }
    }
}
