/*
 * Forwards an MPD list refresh to the application's mpdDalBackoffice, adding no logic of its own.
 */
package top.comunicazione.player.android

/** Aggiorna l'elenco MPD del backoffice. */
internal class MpdElencoAggiornamento(private val applicazione: Applicazione) {
        suspend operator fun invoke() {
            applicazione.mpdDalBackoffice.aggiornaElenco()
        }
}
