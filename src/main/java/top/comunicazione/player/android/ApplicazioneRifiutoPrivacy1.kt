package top.comunicazione.player.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Proxy

// Chiede il codice a un altro nodo per capire se il rifiuto dipende dal nodo
// o dalla lista.
internal suspend fun Applicazione.rifiutoPrivacy1(codice: Int, rifiuta: String, primaRichiesta: Boolean, suDiretta: () -> Unit, prova: String) {
    // The other node is queried on the IO dispatcher. A null result matches neither branch below.
    val altro = withContext(Dispatchers.IO) { rifiutoPrivacy1Altro(prova) }
    // This covers only a 456 where the other node answers below 400. It is skipped when privacy is
    // off or already direct for a list.
    if (codice == 456 && altro != null && altro < 400 && privacy.abilitata && !privacy.direttaPerLista) {
        // Il 456 regge con un altro nodo: il nodo del 456 va tenuto.
        azione("privacy", "rifiuto 456 da $rifiuta e l'altro nodo risponde $altro: segnalato, il nodo non cambia")
        segnalaPrivacy("rifiuto_456", rifiuta)
    } else if (altro == codice && privacy.abilitata && Proxy.esito(codice, primaRichiesta) == Proxy.Esito.RIFIUTO) {
        // Due nodi lo rifiutano con la stessa ragione: non la rete, la lista.
        val stato = privacy
        // Both nodes gave the same code and Proxy classes it as RIFIUTO. A null list is stored as
        // an empty string.
        stato.direttaPer = stato.lista() ?: ""
        // Check tenuta before it is reset, so the level rises only when it was positive.
        if (stato.tenuta > 0) stato.livelloA(stato.livello + 1)
        stato.tenuta = 0
        stato.giriAllaProva = stato.giriFraLeProve
        azione("privacy", "diretta per la lista: $codice da due nodi")
        avvisoPrivacy("Privacy non disponibile per questa lista, riproduzione diretta")
        // The refusing node is named only for 456.
        segnalaPrivacy("rifiuto_$codice", if (codice == 456) rifiuta else null)
        suDiretta()
    }
}
