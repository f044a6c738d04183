package top.comunicazione.player.core

/** Stato del carosello. */
class CaroselloStato {
    /** Una tessera del carosello: il titolo e la sua voce di genere. */
    data class Tessera(
        val titolo: Titolo,
        val voce: top.comunicazione.player.core.GeneriTmdb.Voce
    )

}
