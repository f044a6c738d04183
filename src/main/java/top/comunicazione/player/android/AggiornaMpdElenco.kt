package top.comunicazione.player.android

// Corpo del LaunchedEffect che aggiorna l'elenco MPD se è vecchio.
internal suspend fun aggiornaMpdElenco(app: Applicazione) {
    // Whether the list is stale is decided inside mpdElencoSeVecchio.
    app.mpdElencoSeVecchio()
}
