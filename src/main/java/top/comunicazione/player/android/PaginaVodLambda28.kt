/*
 * Handles a tap on the video for one of four screens chosen by capofila: 0 and 2 log under player,
 * 1 under live, and any other value under xxx. Every branch touches the OSD with the current time,
 * then copies its visibility into osdOn.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Osd

/** Tap sul video: mostra o nasconde l'OSD. [capofila] sceglie la schermata. */
class PaginaVodLambda28(@JvmField val applicazione: Applicazione, @JvmField val osd: Osd, @JvmField val osdOn: MutableState<Boolean>, @JvmField val ridisegna: MutableIntState, @JvmField val capofila: Int) : () -> Unit {
	override fun invoke() {

		if (capofila == 0) {
			applicazione.azione("player", "tap video")
			val adesso = System.currentTimeMillis()
			osd.tocca(adesso)
			// Visibility is read after tocca, so osdOn matches the state that call leaves.
			val visibile = osd.visibile
			osdOn.value = visibile
			// Bumping ridisegna gives its readers a new value even when visibility did not change;
			// branch 1 and the last branch redraw through their own helpers instead.
			ridisegna.intValue = ridisegna.intValue + 1
		} else if (capofila == 1) {
			applicazione.azione("live", "tap video")
			val adesso = System.currentTimeMillis()
			osd.tocca(adesso)
			val visibile = osd.visibile
			osdOn.value = visibile
			paginaLiveRidisegna(ridisegna)
		} else if (capofila == 2) {
			applicazione.azione("player", "tap video (registrazione)")
			val adesso = System.currentTimeMillis()
			osd.tocca(adesso)
			val visibile = osd.visibile
			osdOn.value = visibile
			ridisegna.intValue = ridisegna.intValue + 1
		} else {
			applicazione.azione("xxx", "tap video")
			val adesso = System.currentTimeMillis()
			osd.tocca(adesso)
			val visibile = osd.visibile
			osdOn.value = visibile
			Ordine.Xxxridisegna(ridisegna)
		}
	}
}
