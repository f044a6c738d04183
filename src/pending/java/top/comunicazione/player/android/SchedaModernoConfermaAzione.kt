/*
 * Builds two confirm callbacks. The first, for the detail card, enters the quality-choice flow
 * with an action picked by whether versions exist. The second, for a profile PIN step, reads the
 * draft's PIN and sets flags on the shared PinDelProfilo. It then logs an action, stores a pending
 * action, or resets the typed PIN and bumps a request counter.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo

/**
 * Conferma della scheda: senza versioni apre la scelta della qualità del titolo,
 * con le versioni quella dell'episodio della pillola, se ce n'è uno.
 */
private fun schedaModernoConfermaAzione(
    versioni: Boolean,
    episodioInizio: PillolaSerie.Pillola?,
    titolo: Titolo,
    applicazione: Applicazione,
    idFilm: Long?,
    sopraDati: List<Sopra>,
    sopraStato: SchedaModernoStato,
    scritto: MutableState<String>,
    scopo: kotlinx.coroutines.CoroutineScope,
    choiceActivo: Map<Long, Long>
): () -> Unit{
	// The label allows the inner expression to leave the whole lambda early.
	return conferma@{
		schedaModernoCorpoConQualita(
			sopraDati = sopraDati,
			applicazione = applicazione,
			stato = sopraStato,
			scritto = scritto,
			azioneConferma = if (versioni) {
				// With versions but no pillola, or a pillola without an episode, the lambda
				// returns before opening the quality choice, so confirming does nothing.
				episodioInizio?.episodio?.let { ep ->
					paginaVodAzione(ep, episodioInizio, titolo, scopo, applicazione, choiceActivo)
				} ?: return@conferma
			} else {
				uiAzione(titolo, applicazione, idFilm, 17)
			}
		)
	}
}

/**
 * Conferma del PIN di un profilo: con un PIN nella bozza apre il riquadro,
 * altrimenti passa alla richiesta delle cifre.
 */
private fun gestioneProfiliConfermaPin(
	diretto: Boolean,
	pinDelProfilo: PinDelProfilo,
	applicazione: Applicazione,
	pinScritto: MutableState<String?>,
	richieste: MutableIntState,
	bozza: MutableState<GestioneProfili.Bozza>,
	messaggio: MutableState<String?>,
	campoPin: MutableState<String>,
	campoDomanda: MutableState<String>,
	azioneInAttesa: MutableState<(() -> Unit)?>
): () -> Unit{
	return {
		// The draft is consulted when the call is not direct, or when it is direct but no PIN has
		// been typed. A direct call with a typed PIN only bumps the counter.
		if (!diretto || pinScritto.value == null) {
			val pin = bozza.value.pin
			val esito = if (pin != null) {
				pinDelProfilo.riquadro = true
				pinDelProfilo.pinAllaScelta = pin
				PinDelProfilo.Ok.RIQUADRO
			} else {
				pinDelProfilo.modifica = false
				PinDelProfilo.Ok.CIFRE_CON_DOMANDA
			}
			// esito records which branch ran, so RIQUADRO means the draft holds a PIN.
			if (esito == PinDelProfilo.Ok.RIQUADRO) {
				applicazione.azione("profili", "pin " + bozza.value.n + ": cosa vuoi fare")
			} else if (!diretto) {
				// When the call is not direct and the draft has no PIN, an action is stored for
				// later instead of run now.
				azioneInAttesa.value = pagineAzione(bozza, campoPin, campoDomanda, 3)
			} else {
				// Setting the typed PIN to an empty string, not null, means the next direct call
				// takes the outer else branch and only increments requests.
				pinScritto.value = ""
				messaggio.value = null
				richieste.intValue += 1
			}
		} else {
			richieste.intValue += 1
		}
	}
}
