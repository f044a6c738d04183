package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

// se la pagina impostazioni non è più quella, chiudi la sua sotto-pagina
suspend fun paginaImpostazioniAzzeraSotto(stato: ImpostazioniStato, sezioni: List<SezioneImp>, sotto: MutableState<String?>) {
    if (sotto.value != null) {
        val zonaOpz = stato.zona == ImpostazioniStato.Zona.OPZIONI
        // getOrNull makes an out-of-range section index count as another page, so it closes
        // instead of throwing.
        val inPaginaImp = zonaOpz && sezioni.getOrNull(stato.sezione)?.id == "dispositivo"
        if (!inPaginaImp) sotto.value = null
    }
}
