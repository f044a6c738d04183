/*
 * Turns Ordine.paginaScaricatiVaiVoce into a one-argument function by binding app and stato, so
 * callers pass only the chosen entry.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.ScaricatiStato

internal class PaginaScaricatiVaiVoce(private val app: Applicazione, private val stato: ScaricatiStato) :
    Function1<HomeStato.Voce, Unit> {
    override fun invoke(voce: HomeStato.Voce) { Ordine.paginaScaricatiVaiVoce(app, stato, voce) }
}
