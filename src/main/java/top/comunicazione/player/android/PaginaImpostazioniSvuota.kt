/*
 * Runs app.svuotaTutto, shows a notice for its Svuotata result, then resets svuota to false.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

suspend fun PaginaImpostazioniSvuota(app: Applicazione, svuota: MutableState<Boolean>) {
        val esito = app.svuotaTutto()
        // The when has no else, so each new Svuotata value needs its own message here.
        suAvviso(
                when (esito) {
                        Applicazione.Svuotata.OK -> "Memoria dell'app svuotata"
                        Applicazione.Svuotata.DATI_NON_CANCELLATI -> "Non sono riuscito a cancellare i dati: controlla la connessione e riprova"
                        Applicazione.Svuotata.FALLITA -> "Non sono riuscito a svuotare memoria e dati"
                }
        )
        svuota.value = false
}
