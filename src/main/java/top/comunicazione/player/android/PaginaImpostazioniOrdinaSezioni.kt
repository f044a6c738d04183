package top.comunicazione.player.android

suspend fun PaginaImpostazioniOrdinaSezioni(
        verticale: Boolean,
        ingresso: String?,
        sezioni: List<SezioneImp>,
        stato: ImpostazioniStato,
) {
        // Fuori dal layout verticale, evidenzia la sezione indicata dall'ingresso, se esiste.
        if (!verticale && ingresso != null) {
                val i = sezioni.indexOfFirst { it.id == ingresso }
                // indexOfFirst gives -1 for an unknown id; then nothing is selected.
                if (i >= 0) stato.tocca(i)
        }
}
