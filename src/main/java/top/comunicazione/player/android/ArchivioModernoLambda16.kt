/*
 * Index callback that selects a channel (classId 0) or a day (any other value) in stato by setting
 * the zone and the matching index, then calling ok().
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ArchivioModernoStato

class ArchivioModernoLambda16(
    private val stato: ArchivioModernoStato,
    private val classId: Int,
) : Function1<Int, Unit> {
    override fun invoke(
        indice: Int,
    ): Unit {
        when (classId) {
            0 -> {
                // An index outside the list leaves stato untouched.
                if (stato.canali.getOrNull(indice) != null) {
                    stato.zona = ArchivioModernoStato.Zona.CANALI
                    stato.indiceCanale = indice
                    stato.ok()
                }
            }
            else -> {
                if (stato.giorni.getOrNull(indice) != null) {
                    stato.zona = ArchivioModernoStato.Zona.GIORNI
                    stato.indiceGiorno = indice
                    stato.ok()
                }
            }
        }
    }
}
