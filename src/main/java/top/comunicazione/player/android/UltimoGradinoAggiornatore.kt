/*
 * Suspends on app.aggiornatore.ultimoGradino and returns its result unchanged.
 */
package top.comunicazione.player.android

suspend fun caricaUltimoGradino(app: Applicazione) = app.aggiornatore.ultimoGradino()
