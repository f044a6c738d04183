package top.comunicazione.player.android

/**
 * Applica allo stato le categorie caricate: la categoria che contiene il canale
 * in uso passa in cima e il fuoco va su quel canale (0 se assente). Con
 * categorie null segna l'errore.
 */
internal fun aggiornaArchivio(
    categorie: List<top.comunicazione.player.core.ArchivioServer.Categoria>?,
    stato: top.comunicazione.player.core.ArchivioModernoStato,
    inUso: String?,
    errore: androidx.compose.runtime.MutableState<Boolean>,
    caricando: androidx.compose.runtime.MutableState<Boolean>,
) {
    if (categorie == null) {
        errore.value = true
    } else {
        // Indice della prima categoria che contiene il canale in uso
        val indiceAncora = if (inUso != null) {
            categorie.indexOfFirst { categoria -> categoria.canali.any { it.id == inUso } }
        } else {
            -1
        }
        // indexOfFirst gives -1 when no category holds the channel, and 0 means it is already
        // first, so only a positive index reorders: with [A, B, C] and the channel in C, the
        // result is [C, A, B].
        val integrato = if (indiceAncora > 0) {
            listOf(categorie[indiceAncora]) + categorie.filterIndexed { i, _ -> i != indiceAncora }
        } else {
            categorie
        }
        stato.categorie = integrato
        stato.indiceCategoria = 0
        stato.indiceCanale = if (inUso != null) {
            // The anchor category is now first, so only it is searched; an absent channel gives
            // -1, which becomes 0.
            integrato.firstOrNull()
                ?.canali?.indexOfFirst { it.id == inUso }?.coerceAtLeast(0) ?: 0
        } else {
            0
        }
        stato.canaleAperto = null
        stato.giorni = emptyList()
        stato.giornoAperto = null
        stato.eventi = emptyList()
        stato.statoEventi = "vuoto"
        stato.zona = if (integrato.isEmpty() || stato.canali.isEmpty()) top.comunicazione.player.core.ArchivioModernoStato.Zona.CATEGORIE else top.comunicazione.player.core.ArchivioModernoStato.Zona.CANALI
    }
    // Loading ends on both the error and the success path.
    caricando.value = false
    // Pubblica subito le modifiche di stato fatte fuori da una snapshot.
    androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
}
