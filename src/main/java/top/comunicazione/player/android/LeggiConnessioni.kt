/*
 * Checks connections for this player and passes the outcome to dopoConnessioni, treating a failed
 * check as Parte.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.ConnessioniStato

internal suspend fun Riproduttore.leggiConnessioni(apertura: Int) {
    val esito = try {
        app.connessioni.controlla(per = this)
    } catch (_: Exception) {
        ConnessioniStato.Esito.Parte
    }
    dopoConnessioni(esito, apertura)
}
