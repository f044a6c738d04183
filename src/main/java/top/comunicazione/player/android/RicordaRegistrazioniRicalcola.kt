/*
 * Suspending wrapper that only calls ricalcola on the given Registrazioni.
 */
package top.comunicazione.player.android

suspend fun ricordaRegistrazioniRicalcola(r: Registrazioni) { r.ricalcola() }
