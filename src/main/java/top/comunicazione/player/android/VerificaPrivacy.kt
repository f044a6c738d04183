/*
 * Returns whatever app.privacyAutomatica reports, suspending until it completes.
 */
package top.comunicazione.player.android

suspend fun verificaPrivacy(app: Applicazione, profiloId: String): Boolean = app.privacyAutomatica()
