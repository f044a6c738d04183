package top.comunicazione.player.android

internal class ScaricatiRiavvioAction(private val app: Applicazione) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Any Exception from riavvia is dropped, so callers never see a failure.
        try {
            app.scarica.riavvia()
        } catch (e: Exception) {
            // Un errore nel riavvio dei download viene ignorato
        }
    }
}
