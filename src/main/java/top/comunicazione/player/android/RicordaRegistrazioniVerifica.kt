/*
 * Calls verificaCartella on app.scarica, silently discarding any thrown Exception.
 */
package top.comunicazione.player.android

suspend fun ricordaRegistrazioniVerifica(app: Applicazione) { try { app.scarica.verificaCartella() } catch (_: Exception) {} }
