package top.comunicazione.player.android

import top.comunicazione.player.core.VisualizzaTuttoStato

/** Registra l'azione e apre la modale di genere o di ordinamento. */
internal class VisualizzaTuttoTestataLambda(
    private val app: Applicazione,
    private val stato: VisualizzaTuttoStato,
    private val modale: VisualizzaTuttoStato.Modale
) : () -> Unit {
    override fun invoke() {
        // The action is logged before the modal opens. Any modal other than GENRE is logged as the
        // order modal.
        app.azione("tutto", if (modale == VisualizzaTuttoStato.Modale.GENERE) "modale genere" else "modale ordine")
        stato.apriModale(modale)
    }
}
