/*
 * Suspend wrapper that calls app.pulizia.chiedi when invoked.
 */
package top.comunicazione.player.android

internal class ScaricatiPuliziaChiedi(private val app: Applicazione) : suspend () -> Unit {
    override suspend operator fun invoke() {
        app.pulizia.chiedi()
    }
}
