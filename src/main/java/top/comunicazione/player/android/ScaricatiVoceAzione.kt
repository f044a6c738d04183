/*
 * Main action for one row of the downloads page: it marks row i as touched, maps the download's
 * stato to an outcome and passes it to Ordine.paginaScaricatiEsegui. "finito" gives RIPRODUCI,
 * "interrotto" or "in_pausa" gives RIPROVA, and any other value gives NIENTE.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.ScaricatiStato.Esito
import top.comunicazione.player.core.Scaricato

internal class ScaricatiVoceAzione(private val stato: ScaricatiStato, private val i: Int,
        private val scaricato: Scaricato, private val app: Applicazione,
        private val cancella: MutableState<Scaricato?>) : Function0<Unit> {
    override fun invoke() {
        stato.tocca(i)
        val esito = when {
            scaricato.stato == "finito" -> Esito.RIPRODUCI
            scaricato.stato == "interrotto"
                || scaricato.stato == "in_pausa" -> Esito.RIPROVA
            else -> Esito.NIENTE
        }
        Ordine.paginaScaricatiEsegui(app, cancella, esito, scaricato)
    }
}
