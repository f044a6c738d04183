package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SchedaModernoStato.Esito
import top.comunicazione.player.core.SchedaModernoStato.Modale
import top.comunicazione.player.core.SchedaModernoStato.Zona

/** Sposta il fuoco sulla versione (o sulla qualità, se è aperta quella modale) e notifica l'esito. */
private fun schedaModernoSelezioneFuoco(
	stato: SchedaModernoStato,
	onEsito: MutableState<(Esito?) -> Unit>
): (Int) -> Unit{
	return { indice: Int ->
		val tot = (if (stato.modale == Modale.QUALITA) {
			stato.nQualita
		} else {
			stato.nVersioni
		})
		// E.g. index 9 with 4 items gives 3; with 0 items the upper bound is held at 0, so the
		// range is never empty.
		stato.versioneFuoco = indice.coerceIn(0, (tot - 1).coerceAtLeast(0))
		// Counted on every selection, even when the focus does not move.
		stato.mosse++
		onEsito.value(stato.ok())
	}
}

/**
 * Same steps as schedaModernoSelezioneFuoco, as a separate callback.
 */
private fun schedaModernoSelezioneVersione(
	stato: SchedaModernoStato,
	onEsito: MutableState<(Esito?) -> Unit>
): (Int) -> Unit{
	return { indice: Int ->
		val tot = (if (stato.modale == Modale.QUALITA) {
			stato.nQualita
		} else {
			stato.nVersioni
		})
		stato.versioneFuoco = indice.coerceIn(0, (tot - 1).coerceAtLeast(0))
		stato.mosse++
		onEsito.value(stato.ok())
	}
}

/** Sposta il fuoco sui titoli correlati e notifica l'esito. */
private fun schedaModernoSelezioneCorrelato(
	stato: SchedaModernoStato,
	onEsito: MutableState<(Esito?) -> Unit>
): (Int) -> Unit{
	return { indice: Int ->
		stato.daEpisodio = false
		stato.zona = Zona.CORRELATI
		stato.correlato = indice.coerceIn(0, (stato.nCorrelati - 1).coerceAtLeast(0))
		stato.mosse++
		onEsito.value(stato.ok())
	}
}
