/*
 * Captures the drawer's values and its confirm action in a composable lambda that takes no
 * arguments and renders TendinaScheda. The State holders are passed through unread, so their
 * values are read only when TendinaScheda reads them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import top.comunicazione.player.core.SchedaModernoStato

/** Ricomposizione della tendina della scheda. */
private fun schedaModernoTendinaComposable(
	sopraStato: State<Float>,
	ecnMax: State<Float>,
	onAltezza: State<Float>,
	versioni: Boolean,
	nCorrelati: Boolean,
	height: Float,
	azioneConferma: () -> Unit
): @Composable (() -> Unit){
	return {
	TendinaScheda(sopraStato, ecnMax, onAltezza, versioni, nCorrelati, height, azioneConferma)
}
}
