/*
 * Wraps SchedaModernoSopra in a composable lambda that takes no arguments. The application,
 * activity, top section and state are captured, so the caller can pass it as content.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.SchedaModernoStato

/** Ricomposizione della parte alta della scheda. */
private fun schedaModernoSopraComposable(
	applicazione: Applicazione,
	attivita: MainActivity,
	sopra: SchedaSopra,
	sopraStato: SchedaModernoStato
): @Composable (() -> Unit){
	return {
	SchedaModernoSopra(applicazione, attivita, sopra, sopraStato)
}
}
