/*
 * Bundles the phone guide's inputs into one object whose composable invoke draws GuidaTelefono
 * with them, passing the rows list as the same ArrayList rather than a copy.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

import java.util.ArrayList

import top.comunicazione.player.core.LiveStato

class GuidaTelefonoComposable(
    val app: Applicazione,
    val stato: LiveStato,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val righe: ArrayList<top.comunicazione.player.core.GuidaElenco.Riga>,
    val r: Riproduttore,
    val profilo: top.comunicazione.player.core.Profilo,
    val adessoS: Long,
    val suCanale: (top.comunicazione.player.core.Canale, top.comunicazione.player.core.GuidaElenco.Riga) -> Unit,
    val suAnteprima: () -> Unit,
    val vaiVoce: (top.comunicazione.player.core.HomeStato.Voce) -> Unit,
    val ridisegna: () -> Unit,
) {
    @Composable
    operator fun invoke() {
            // The profile is not passed whole. Its avatar and name are read each time invoke runs
            // and go through as separate arguments.
            GuidaTelefono(
                app,
                stato,
                elenco,
                righe,
                r,
                profilo.avatar,
                profilo.nome,
                adessoS,
                suCanale,
                suAnteprima,
                vaiVoce,
                ridisegna
            )
    }
}
