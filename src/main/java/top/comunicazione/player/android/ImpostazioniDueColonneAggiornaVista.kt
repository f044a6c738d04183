package top.comunicazione.player.android

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Mantiene visibile l'opzione evidenziata quando il fuoco è sulla colonna delle opzioni.
 */
suspend fun ImpostazioniDueColonneAggiornaVista(
        stato: ImpostazioniStato,
        inVista: List<BringIntoViewRequester>,
) {
        // Only the options column scrolls; other zones leave the view alone.
        if (stato.zona == ImpostazioniStato.Zona.OPZIONI) {
                try {
                        // getOrNull turns an out-of-range index into no scroll instead of an
                        // exception.
                        inVista.getOrNull(stato.opzione)?.bringIntoView()
                } catch (e: Exception) {
                        // un errore nello scorrimento viene ignorato
                }
        }
}
