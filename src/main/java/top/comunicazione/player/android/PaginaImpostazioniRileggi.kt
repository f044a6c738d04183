package top.comunicazione.player.android

/**
 * An exception from the reload never reaches the caller.
 */
suspend fun PaginaImpostazioniRileggi(app: Applicazione) {
        try {
                app.rileggiAccount()
        } catch (e: Exception) {
                // un errore nel rileggere l'account viene ignorato
        }
}
