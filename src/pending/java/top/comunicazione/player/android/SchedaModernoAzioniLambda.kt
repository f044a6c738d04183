/*
 * Builds callbacks without parameters for several screens: the detail card's download button, the
 * categories page, search results, and profile editing and entry. Each factory only captures its
 * arguments, and nothing happens until the returned lambda is invoked. Work that may suspend is
 * launched in the supplied CoroutineScope rather than run inline. Screen state is written through
 * MutableState holders, so invoking a lambda updates whatever observes them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.core.util.Pools.SimplePool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.GestioneProfili.Bozza
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Titolo

/** Se il titolo è già stato chiesto porta ai scaricati, altrimenti apre la scelta della qualità. */
private fun UiSchedaModernoAzioni(
	titolo: Titolo,
	applicazione: Applicazione,
	sopra: SchedaSopra?,
	dati: List<Sopra>,
	stato: SchedaModernoStato,
	tintaFuoco: MutableState<String>
): () -> Unit{
	return {
		val nomeV = idFilm(titolo)
		// If this film was already requested, the user goes to the downloads page instead of
		// requesting it again, and any top overlay is closed first.
		if (giaChiesto(voce(applicazione, nomeV))) {
			applicazione.azione("scheda", "scaricati")
			// The cast requires the overlay's state to be a SchedaSopraStato. Any other type
			// throws ClassCastException.
			sopra?.let { (it.stato as SchedaSopraStato).chiudi() }
			applicazione.navigazione.vai(Pagina.SCARICATI, false)
		} else {
			// The action is built here and handed to the quality-choice flow as its confirm step.
			val lambda = uiAzioneTitolo(titolo, 16, applicazione)
			schedaModernoCorpoConQualita(
				sopraDati = dati,
				applicazione = applicazione,
				stato = stato,
				scritto = tintaFuoco,
				azioneConferma = lambda
			)
		}
	}
}

/** Porta l'indice delle categorie sulla riga della categoria data, se presente. */
private fun selezionaRigaCategorie(
	stato: CategorieStato,
	applicazione: Applicazione,
	poolAssoluto: SimplePool<HomeItemAdapter>,
	focusGrande: MutableIntState,
	scritto: MutableState<Int?>,
	riga: Categorie.Riga
): () -> Unit{
	return {
		// The row list is rebuilt on every call and matched by category id, not by object
		// identity.
		Ordine.paginaCategorieRighe(applicazione, poolAssoluto, focusGrande, scritto).indexOfFirst {
			it.cat.id == riga.cat.id
		}.let {
			// When the category is absent, indexOfFirst gives -1 and the index stays unchanged. A
			// found position is still clamped: position 4 with 3 rows gives 2.
			if (it >= 0) stato.indice = it.coerceIn(0, (stato.righe() - 1).coerceAtLeast(0))
			Unit
		}
	}
}

/** Applica la risposta della ricerca; senza risposta svuota i programmi e segna l'esito vuoto. */
private fun cercaModernoRisposta(
	risposta: CercaModerno.Risposta?,
	testo: String,
	sezioni: MutableState<Map<String, List<Titolo>>?>,
	programmi: MutableState<List<Titolo>>,
	cercato: MutableState<String>,
	vuoto: MutableState<Boolean>
): () -> Unit{
	return {
		// A null answer sets sections to null but programmes to an empty list, so readers of
		// programmi never see null.
		sezioni.value = risposta?.sezioni
		programmi.value = if (risposta != null) risposta.programmi else emptyList()
		cercato.value = testo
		// vuoto marks a missing answer, not an answer with zero results.
		vuoto.value = risposta == null
	}
}

/**
 * Delegates to Ordine.paginaProfiloMetti with the fixed tag "profilo" as its last argument.
 */
private fun paginaProfiloMetti(
	applicazione: Applicazione,
	nomeProfilo: String,
	attivo: MutableState<Long?>,
	nome: MutableState<String>,
	pin: MutableState<String?>,
	aperto: MutableState<Boolean>
): () -> Unit{
	return {
		Ordine.paginaProfiloMetti(applicazione, nomeProfilo, attivo, nome, pin, aperto, "profilo")
	}
}

/** Conferma del profilo: non lascia senza almeno un profilo adulto. */
private fun paginaProfiloConferma(
	scopo: CoroutineScope,
	aperto: MutableState<Boolean>,
	applicazione: Applicazione,
	profilo: Applicazione.ModificaProfilo,
	bozza: MutableState<Bozza>,
	indice: Int?
): () -> Unit{
	return {
		// The dialog is closed before any check, so it is dismissed even when no playlist is found
		// or the save is refused.
		aperto.value = false
		val playlist = Ordine.paginaProfiloLista(applicazione, profilo)
		if (playlist != null) {
			val elenco = Ordine.paginaProfiloElenco(applicazione, profilo)
			// The check runs on the full profile list with the draft's n. If it fails, a notice is
			// shown and nothing is saved.
			if (!GestioneProfili.restaUnAdulto(elenco, null, bozza.value.n)) {
				suAvviso(GestioneProfili.testo("ultimo_adulto", 409))
			} else {
				// Saving runs in a launched coroutine, so this lambda returns before the save
				// completes.
				scopo.launch { salvaProfilo(applicazione, playlist, indice, bozza) }
			}
		}
	}
}

/** Entra nel profilo una sola volta finché la precedente entrata è in corso. */
private fun avviaEntra(
	applicazione: Applicazione,
	lista: Playlist,
	profilo: Profilo,
	scopo: CoroutineScope,
	giaFatto: MutableState<Boolean>,
	giusto: MutableState<PillolaSerie.Pillola?>
): () -> Unit{
	return {
		// The flag is set synchronously before launching, so taps made while it stays true do
		// nothing. It is also handed to entraNelProfilo.
		if (!giaFatto.value) {
			giaFatto.value = true
			scopo.launch { entraNelProfilo(giaFatto, giusto, applicazione, lista, profilo) }
		}
	}
}
