/*
 * Handles a tap on the category at the given index in categorieQui. It always logs the tap, and
 * when bloccoTap is zero it selects the index and builds an AzionePaginaVod entry action from the
 * captured scope, states and counters. That action is not run here: it goes to
 * Ordine.paginaVodConPinXxx together with the PIN dialog state and the category, and that call
 * decides whether and when it runs.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria

/** Tap su una categoria della pagina: la seleziona e ci entra, chiedendo il PIN dove serve. */
class PaginaVodLambda22(@JvmField val applicazione: Applicazione, @JvmField val vistaVod: String, @JvmField val categorieQui: MutableState<List<Categoria>>, @JvmField val bloccoTap: MutableIntState, @JvmField val indiceCategoria: MutableIntState, @JvmField val contesto: CoroutineScope, @JvmField val semaforo: Ref.BooleanRef, @JvmField val cicloPin: AtomicInteger, @JvmField val ordinati: TitoliOrdinati, @JvmField val categoriaScelta: MutableState<Any?>, @JvmField val suSchermo: MutableIntState, @JvmField val cercaApri: MutableState<Any?>, @JvmField val rigaTab: MutableIntState, @JvmField val sceltaSerie: Boolean, @JvmField val adultiAbilitatiEffettivi: MutableState<Any?>, @JvmField val categorieAdulteVisibiliAttuale: MutableState<Any?>, @JvmField val pinOpen: MutableState<Any?>, @JvmField val reEntraTab: MutableState<Any?>, @JvmField val onBack: MutableState<Any?>, @JvmField val categorieChiare: MutableState<Any?>, @JvmField val dialogoPin: MutableState<*>) : (Int) -> Unit {
	override fun invoke(p1: Int) {
		val indice = p1
		// The index must lie within the current list; a stale index throws
		// IndexOutOfBoundsException.
		val categoria = categorieQui.value[indice]
		val azione = "tap categoria " + categoria.id
		// Logging comes before the bloccoTap check, so blocked taps are recorded too.
		applicazione.azione(vistaVod, azione)
		// Il tap vale solo quando non c'è nulla in sospeso.
		if (bloccoTap.intValue == 0) {
			// The selection index changes before the entry action is handed off.
			indiceCategoria.intValue = indice
			val entra = AzionePaginaVod(
				contesto,
				semaforo,
				categoria,
				cicloPin,
				ordinati,
				applicazione,
				vistaVod,
				bloccoTap,
				categoriaScelta,
				suSchermo,
				cercaApri,
				rigaTab,
				sceltaSerie,
				adultiAbilitatiEffettivi,
				categorieAdulteVisibiliAttuale,
				pinOpen,
				reEntraTab,
				onBack,
				categorieChiare,
				categorieQui as MutableState<Any?>,
				0,
			)
			Ordine.paginaVodConPinXxx(applicazione, vistaVod, dialogoPin as MutableState<(() -> Unit)?>, categoria, entra)
		}
	}
}
