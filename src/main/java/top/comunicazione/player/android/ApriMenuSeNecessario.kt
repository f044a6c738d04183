package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato

/**
 * Nella zona MENU riapre la scheda corrente, tranne quando è la scheda CERCA.
 */
private suspend fun apriMenuSeNecessario(stato: HomeStato) {
    // apri gets the current scheda unchanged, so the selection stays the same.
    if (stato.zona == HomeStato.Zona.MENU && stato.scheda != HomeStato.Scheda.CERCA) {
        stato.apri(stato.scheda)
    }
}
