package top.comunicazione.player.android

import top.comunicazione.player.core.Playlist

/** Legge i profili della voce ricavata da [lista]. */
suspend fun Applicazione.letturaPrimoProfiloOk(lista: Playlist) =
    portabilita.leggiProfili(voce(lista))
