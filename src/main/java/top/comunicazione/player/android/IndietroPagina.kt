package top.comunicazione.player.android

/**
 * Torna alla pagina precedente della navigazione dell'[app].
 */
suspend fun indietroPagina(app: Applicazione) { app.navigazione.indietro() }
