/*
 * Picks the ARGB background and text colours for each label type and fixes which label wins when
 * several apply. It also scales the label text size to the poster.
 */
package top.comunicazione.player.core

import top.comunicazione.player.core.Etichette.Tipo

object EtichetteRegola {
    data class Colori(val fondo: Long, val testo: Long)

    @Suppress("MagicNumber")
    fun colori(t: Tipo): Colori = when (t) {
        Tipo.TOP10 -> Colori(0xFFFFFFFF, 0xFF000000)
        Tipo.NUOVO_EPISODIO -> Colori(0xFFF5C518, 0xFF000000)
        Tipo.NUOVA_STAGIONE -> Colori(0xFFE50914, 0xFFFFFFFF)
        Tipo.CINEMA -> Colori(0xFFFFFFFF, 0xFF000000)
        Tipo.RECENTE -> Colori(0xFFFFFFFF, 0xFF000000)
    }

    // ordine di precedenza tra le etichette
    val PRECEDENZA = listOf(Tipo.TOP10, Tipo.CINEMA, Tipo.NUOVO_EPISODIO, Tipo.NUOVA_STAGIONE, Tipo.RECENTE)

    // dimensione del testo: 18 ogni 300 px del lato minore (altezza presa ai
    // 2/3), limitata a 11..18, poi scalata per 1.2 e per 1.15
    @Suppress("MagicNumber")
    fun testo(d: Int, posterH: Int): Int {
        // With d 150 and a poster height of 900, the smaller side is 150, which gives 9 and is
        // clamped to 11. That becomes 13 and then 15.
        val l = (minOf(d, posterH * 2 / 3) * 18f / 300f).toInt().coerceIn(11, 18)
        return Math.round(Math.round(l * 1.2f) * 1.15f)
    }
}
