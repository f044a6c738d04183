package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato

/**
 * Riferimento a vaiVoceGuida legato all'applicazione, usato dalla guida della pagina live.
 */
private val intercalare =
    { applicazione: Applicazione -> { voce: HomeStato.Voce ->
        vaiVoceGuida(applicazione, voce)
    } }
