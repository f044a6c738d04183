/*
 * Acts on a chosen home entry, and every classId does the same thing. It first closes the menu on
 * war, then passes applicazione and the entry to Ordine.XxxvaiVoce.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.XxxStato

internal class VoceXxxAzione(
    private val war: XxxStato,
    private val applicazione: Applicazione,
    private val classId: Int
) : (HomeStato.Voce) -> Unit {

    override fun invoke(voce: HomeStato.Voce) {
        when (classId) {
            0 -> {
                war.chiudiMenu()
                Ordine.XxxvaiVoce(applicazione, voce)
            }
            else -> {
                war.chiudiMenu()
                Ordine.XxxvaiVoce(applicazione, voce)
            }
        }
    }
}
