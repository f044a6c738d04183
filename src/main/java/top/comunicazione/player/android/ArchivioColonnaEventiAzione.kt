/*
 * Click handler that moves the archive's focus to one item. classId picks the list: 0 events, 1
 * categories, 2 channels, any other value days. invoke sets stato.zona and that list's index, then
 * calls ok(). An index outside the chosen list changes nothing.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ArchivioModernoStato

class ArchivioColonnaEventiAzione(
    private val stato: ArchivioModernoStato,
    private val indice: Int,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> {
                if (stato.eventi.getOrNull(indice) != null) {
                    stato.zona = ArchivioModernoStato.Zona.EVENTI
                    stato.indiceEvento = indice
                    stato.ok()
                }
            }
            1 -> {
                if (stato.categorie.getOrNull(indice) != null) {
                    stato.zona = ArchivioModernoStato.Zona.CATEGORIE
                    // Categories go through apriCategoria instead of setting an index and calling
                    // ok().
                    stato.apriCategoria(indice)
                }
            }
            2 -> {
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
