package top.comunicazione.player.core

import kotlin.math.roundToInt

/**
 * La card su cui si ferma lo scatto del carosello partito da [partenza]: una avanti con velocita'
 * negativa, una indietro con positiva, la piu' vicina ad [attuale] da fermo; mai fuori dalle [num].
 */
fun destinazione(partenza: Int, attuale: Float, velocita: Float, num: Int): Int {
    if (num <= 0) return 0
    val dest = when {
        velocita < 0f -> partenza + 1
        velocita > 0f -> partenza - 1
        else -> attuale.roundToInt()
    }
    return dest.coerceIn(0, num - 1)
}

/** I pixel da scorrere per portare la posizione [attuale] sulla card [dest], a [passo] px per card. */
fun scostamentoPx(attuale: Float, passo: Float, dest: Int): Float = (dest - attuale) * passo
