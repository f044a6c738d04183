/*
 * Serves as the body of a Compose DisposableEffect. Each time the effect starts, it builds a
 * PaginaVodLambda61 key handler from the captured menu, category list, selection states, counters
 * and callbacks plus the effect scope. It installs that handler as the activity's suTasto and
 * returns PaginaVodOnDispose for cleanup. Compose runs that result when the effect leaves
 * composition or before it restarts, so every restart installs a newly built handler.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.MenuTelecomando

/** Installa il gestore dei tasti della pagina come suTasto dell'attività. */
class PaginaVodLambda21(@JvmField val activity: MainActivity, @JvmField val telecomando: MenuTelecomando, @JvmField val filtrate: ArrayList<Categoria>, @JvmField val popupVisibile: MutableState<Boolean>, @JvmField val categoriaPopup: MutableIntState, @JvmField val indiceScelto: Int, @JvmField val categoriaScelta: MutableState<Categoria?>, @JvmField val suSchermo: MutableIntState, @JvmField val contaRadiciFilm: MutableIntState, @JvmField val contaRadiciSerie: MutableIntState, @JvmField val applicazione: Applicazione, @JvmField val vistaVod: String, @JvmField val ordinati: TitoliOrdinati, @JvmField val gatesAperti: MutableState<Boolean>, @JvmField val accessoAutenticato: MutableState<Boolean>, @JvmField val contesto: CoroutineScope, @JvmField val inRicerca: Ref.BooleanRef, @JvmField val ricercaOk: AtomicInteger, @JvmField val cercaApri: MutableState<() -> Unit>, @JvmField val rigaTab: MutableIntState, @JvmField val sceltaSerie: Boolean, @JvmField val adultiAbilitatiEffettivi: MutableState<Boolean>, @JvmField val categorieAdulteVisibiliAttuale: MutableState<Boolean>, @JvmField val pinOpen: MutableState<Boolean>, @JvmField val reEntraTab: MutableState<() -> Unit>, @JvmField val onBack: MutableState<() -> Unit>, @JvmField val categorieChiare: MutableState<Boolean>) : (DisposableEffectScope) -> DisposableEffectResult {
	override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
		// Fields are passed on unchanged; the MutableState ones are shared objects, so the handler
		// sees later writes to them.
		val gestore = PaginaVodLambda61(
			telecomando,
			filtrate,
			p1,
			popupVisibile,
			categoriaPopup,
			indiceScelto,
			categoriaScelta,
			suSchermo,
			contaRadiciFilm,
			contaRadiciSerie,
			applicazione,
			vistaVod,
			ordinati,
			gatesAperti,
			accessoAutenticato,
			contesto,
			inRicerca,
			ricercaOk,
			cercaApri,
			rigaTab,
			sceltaSerie,
			adultiAbilitatiEffettivi,
			categorieAdulteVisibiliAttuale,
			pinOpen,
			reEntraTab,
			onBack,
			categorieChiare,
		)
		// The previous suTasto is overwritten, not saved; the disposable receives only the
		// activity and the code 0.
		activity.suTasto = gestore
		return PaginaVodOnDispose(activity, 0)
	}
}
