/*
 * A callback that sets stato.frecceEpisodi to true only when both captured conditions are true;
 * otherwise it sets it to false.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.SchedaModernoStato

internal class SchedaModernoLambda15(
    private val stato: SchedaModernoStato,
    private val primaCondizione: Boolean,
    private val secondaCondizione: Boolean
) : () -> Unit {
    
    override fun invoke() {
        val frecce = primaCondizione && secondaCondizione
        stato.frecceEpisodi = frecce
    }
}
