package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/** Tocco su una riga: si ricorda l'indice e apre la squadra. */
internal class ToccaESquadra(
    private val stato: HomeStato,
    private val i: Int,
    private val apriSquadra: (RigheHome.Riga, Int) -> Unit,
    private val riga: RigheHome.Riga,
) : (Int) -> Unit {
    override fun invoke(indice: Int) {
        // Records row i and the tapped index before opening the squad.
        stato.tocca(i, indice)
        apriSquadra(riga, indice)
    }
}
