package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato

// Avvia l'ascolto vocale quando si entra nella scheda Cerca con il flag
// cercaVoceAllIngresso alzato; il flag è consumato qui.
internal fun ascoltaCercaAllIngresso(stato: HomeStato, app: Applicazione, ascolta: () -> Unit) {
    if (stato.scheda == HomeStato.Scheda.CERCA && app.cercaVoceAllIngresso) {
        // The flag is cleared before listening starts, so a later entry cannot start it twice.
        app.cercaVoceAllIngresso = false
        ascolta()
    }
}
