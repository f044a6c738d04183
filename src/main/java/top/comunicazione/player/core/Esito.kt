package top.comunicazione.player.core

/**
 * Outcome of a load: Ok carries a playlist, Errore a message and diagnosis; sealed so a when over
 * it can be exhaustive.
 */
sealed class Esito
