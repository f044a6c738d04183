/*
 * Passes a chosen HomeStato.Voce to vaiVoce together with the captured app and sopra, whatever
 * name is.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato

class VoceLambda(
    val app: Applicazione,
    val sopra: SquadraSopra,
    val name: Int,
) : Function1<HomeStato.Voce, Unit> {
    override fun invoke(voce: HomeStato.Voce) {
        if (name != 0) {
            vaiVoce(app, sopra, voce)
            return
        }
        vaiVoce(app, sopra, voce)
    }
}
