/*
 * Builds a callback that closes the versions panel of the given state.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.SchedaModernoStato

private fun schedaModernoChiudiVersioni(
	stato: SchedaModernoStato
): () -> Unit{
	return {
		stato.chiudiVersioni()
	}
}
