/*
 * Lets callers run the application's after-profiles-loaded step as a suspending call.
 */
package top.comunicazione.player.android

class PortabilitaDopoProfiliLetti(private val applicazione: Applicazione) {
    suspend operator fun invoke() = applicazione.dopoProfiliLetti()
}
