/*
 * Wraps piuTardi for the given app as a no-argument callback.
 */
package top.comunicazione.player.android

internal class PaginaPermessoPiuTardi(private val app: Applicazione) : () -> Unit { override fun invoke() { piuTardi(app) } }
