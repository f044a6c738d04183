/*
 * Turns downloading an episode from the detail card into a one-argument callback. Every parameter
 * is captured once, and each call passes them, together with the chosen episode, to
 * schedaModernoCorpoScaricaEpisodio.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione

/** Scaricamento di un episodio dalla scheda. */
private fun schedaModernoScaricaEpisodio(
	applicazione: Applicazione,
	sopra: SchedaSopra?,
	titolo: Titolo,
	choiceActivo: Map<String, List<Episodio>>,
	scopo: kotlinx.coroutines.CoroutineScope,
	sopraDati: List<SceltaQualita.Scelta>,
	sopraStato: SchedaModernoStato,
	scritto: MutableState<((Versione?) -> Unit)?>
): (Episodio) -> Unit{
	// The lambda does no work of its own, so download behaviour is changed in the body function it
	// calls, not here.
	return { episodio: Episodio ->
		schedaModernoCorpoScaricaEpisodio(applicazione, sopra, titolo, choiceActivo, scopo, sopraDati, sopraStato, scritto, episodio)
	}
}
