package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.HomeStato

/** Ricompone la schermata Moderna. */
class MostraLambda(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    private val attivo: Boolean,
    private val homeStato: HomeStato,
) : Function2<Composer, Int, Unit> {
    override fun invoke(comporre: Composer, invalida: Int) {
        // The incoming invalida is ignored. Moderno always gets updateChangedFlags(1).
        val invalida = updateChangedFlags(1)
        Moderno(applicazione, activity, attivo, homeStato, comporre, invalida)
    }
}
