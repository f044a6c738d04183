package top.comunicazione.player.core

/** Azioni che l'OSD chiede al chiamante (player/schermo). */
class Azioni(
    val playStop: () -> Unit,
    val salta: (ms: Long) -> Unit,
    val audio: () -> Unit,
    val sottotitoli: () -> Unit,
    val proporzioni: () -> Unit,
    val indietro: () -> Unit,
    /** Zapping canali (diretta): precedente = -1, successivo = +1. */
    val canale: (direzione: Int) -> Unit,
    /** Episodi adiacenti: +1 successivo, -1 precedente. */
    val episodio: (direzione: Int) -> Unit,
    /** Commuta il preferito (cuore). */
    val preferito: () -> Unit,
)
