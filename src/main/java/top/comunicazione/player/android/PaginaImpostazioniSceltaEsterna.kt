/*
 * Resets the player choice through paginaImpostazioniImpostaPlayer and shows a notice, but only
 * when the chosen external package has disappeared.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import top.comunicazione.player.core.PlayerEsterno

suspend fun PaginaImpostazioniSceltaEsterna(
        sceltaEsterno: PlayerEsterno.Scelta,
        app: Applicazione,
        esterno: MutableState<Boolean>,
        pacchetto: MutableState<String?>,
) {
        // Otherwise esterno and pacchetto are left as they are.
        if (sceltaEsterno.pacchettoSparito) {
                paginaImpostazioniImpostaPlayer(app, esterno, pacchetto, fabbrica = false, nome = null)
                suAvviso("Il player esterno scelto non c'è più: torno a quello interno")
        }
}
