/*
 * Packs several unrelated callbacks into one function object. The integer variante picks which
 * body invoke runs, and first, second, flag and third are cast to whatever that body needs, so a
 * mismatched variante and argument set fails with ClassCastException when invoked. Variants 3 and
 * 4 install key handlers on MainActivity and return disposable results. Variant 3 builds a variant
 * 1 instance of this class that owns a fresh back-press flag.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.CercaTradizionale
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.LiveStatoLambda5
import top.comunicazione.player.core.ProceduraProfilo

/** Corpo condiviso da più lambda: [variante] sceglie quale eseguire. */
class PaginaVodLambda15(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val flag: Boolean, @JvmField val third: Any?, @JvmField val variante: Int) : (Any?) -> Any? {

	/**
	 * Takes flag before second; variant 3 uses this overload to build its variant 1 key handler.
	 */
	constructor(first: Any?, flag: Boolean, second: Any?, third: Any?, variante: Int) : this(first, second, flag, third, variante)

	constructor(flag: Boolean, first: Any?, second: MutableState<*>, third: MutableState<*>, variante: Int) : this(first, second, flag, third, variante)

	@Suppress("UNCHECKED_CAST")
	override fun invoke(p1: Any?): Any? {
		return when (variante) {
			0 -> {
				val ordine = p1 as Int
				val ordinati = first as TitoliOrdinati
				val selezione = third as MutableIntState
				// The selected title's id is read before ordine changes, so the same title can be
				// found again in the new order.
				val idSelezionato = ordinati.titoli.getOrNull(selezione.intValue)?.id
				ordinati.ordine = ordine
				val applicazione = second as Applicazione
				// Stores the order as a text code under a series or film key chosen by flag: 1
				// gives az, 2 za, 3 recenti, and any other value default.
				applicazione.scriviExtra(
					when (ordine) {
						1 -> "az"
						2 -> "za"
						3 -> "recenti"
						else -> "default"
					},
					if (flag) "ordinamentoSerie" else "ordinamentoFilm",
				)
				// Mantiene selezionato lo stesso titolo dopo il riordino, altrimenti torna al primo.
				val indice = ordinati.titoli.indexOfFirst { it.id == idSelezionato }
				// Example: the selected title at index 2 lands at index 5 after sorting, so the
				// selection becomes 5; if no title matches, the selection falls back to 0.
				selezione.intValue = if (indice >= 0) indice else 0
				Unit
			}
			1 -> {
				val evento = p1 as KeyEvent
				// The result tells the caller whether the key is consumed (true) or left to the
				// system (false).
				val premuto = evento.action == KeyEvent.ACTION_DOWN
				when (evento.keyCode) {
					KeyEvent.KEYCODE_BACK -> {
						// Il tasto indietro agisce al rilascio, solo se la pressione è arrivata qui.
						val indietroPremuto = first as Ref.BooleanRef
						// A release with no recorded press, such as one whose press came before
						// this handler was installed, is consumed but runs nothing.
						if (premuto) {
							indietroPremuto.element = true
						} else if (indietroPremuto.element) {
							indietroPremuto.element = false
							((second as MutableState<*>).value as Function0<*>).invoke()
						}
						true
					}
					// Volume keys are the only ones not consumed, so the system still handles
					// them.
					KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> false
					else -> {
						// Other keys are forwarded only on their first down event and only while
						// flag is false; releases and auto-repeats are still consumed. The handler
						// is read from the state at each event, so the latest one runs.
						if (premuto && !flag && evento.repeatCount == 0) {
							((third as MutableState<*>).value as Function1<Int, *>).invoke(evento.keyCode)
						}
						true
					}
				}
			}
			2 -> {
				val codice = p1 as Int
				val suDestra = first as MutableState<Boolean>
				// Left always clears suDestra and right sets it to flag, so without flag focus
				// cannot move right; confirm keys run second's action only when suDestra and flag
				// are both true, otherwise third's.
				if (codice == KeyEvent.KEYCODE_DPAD_LEFT) {
					suDestra.value = false
				} else if (codice == KeyEvent.KEYCODE_DPAD_RIGHT) {
					suDestra.value = flag
				} else if (codice == KeyEvent.KEYCODE_DPAD_CENTER || codice == KeyEvent.KEYCODE_ENTER || codice == KeyEvent.KEYCODE_NUMPAD_ENTER) {
					((if (suDestra.value && flag) (second as MutableState<*>).value else (third as MutableState<*>).value) as Function0<*>).invoke()
				}
				Unit
			}
			3 -> {
				val activity = first as MainActivity
				// The previous handler is kept and handed, with the activity, to
				// EditorStileDisposable.
				val precedente = activity.suTasto
				// A new back-press flag per install means a back press begun before this point is
				// not acted on at release.
				val indietroPremuto = Ref.BooleanRef()
				activity.suTasto = PaginaVodLambda15(indietroPremuto, flag, second, third, 1) as (KeyEvent) -> Boolean
				EditorStileDisposable(activity, precedente)
			}
			4 -> {
				val gestore = UiLambda17(flag, second as CercaStato, third as MutableState<*>, 4)
				val activity = first as MainActivity
				// Replaces suTasto without keeping the previous handler; the disposable gets only
				// the activity and the code 7.
				activity.suTasto = gestore as (KeyEvent) -> Boolean
				PaginaVodOnDispose(activity, 7)
			}
			5 -> {
				val avatar = p1 as String
				val bozza = second as MutableState<GestioneProfili.Bozza>
				// The draft is updated before the step advances, so avanti reads the name from the
				// current draft.
				bozza.value = bozza.value.copy(avatar = avatar)
				(third as MutableState<Boolean>).value = false
				if (flag) {
					val procedura = first as ProceduraProfilo
					// Only with flag set and the procedure at the AVATAR step does the choice move
					// it forward; otherwise only the draft and the boolean in third change.
					if (procedura.passo == ProceduraProfilo.Passo.AVATAR) {
						procedura.avanti(bozza.value.nome)
					}
				}
				Unit
			}
			6 -> {
				val elenco = p1 as LazyListScope
				val chiave = LiveStatoLambda5(9)
				val voci = first as List<*>
				val conteggio = voci.size
				// Each item's key comes from XxxLiveTelefonoItemsIndexed1 over voci, and every
				// item's content type is null.
				val chiaveVoce = XxxLiveTelefonoItemsIndexed1(chiave, voci, 1)
				val tipoVoce = { _: Int -> null }
				val stato = second as LiveStato
				val azione = third as Function1<Any, Any>
				val contenutoVoce = XxxLiveTvItemsIndexed3(voci, flag, stato, azione)
				// One item per entry of voci; each item's body delegates to contenutoVoce with the
				// item scope and its index.
				elenco.items(
					conteggio,
					chiaveVoce,
					tipoVoce,
				) { i -> contenutoVoce(this, i) }
				Unit
			}
			else -> {
				// An id passes when the predicate in first accepts it and either the set in second
				// lacks it, or flag is set and the section in third lists it. Example: an id
				// already in the set passes only with flag true and the section containing it. If
				// the predicate rejects the id, second and third are never cast.
				val id = p1 as String
				(first as (String) -> Boolean).invoke(id) &&
					(!(second as LinkedHashSet<*>).contains(id) || flag && (third as CercaTradizionale.Sezione).idXxx.contains(id))
			}
		}
	}
}
