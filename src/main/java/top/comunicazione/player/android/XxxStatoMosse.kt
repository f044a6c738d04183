package top.comunicazione.player.android

import top.comunicazione.player.core.XxxStato

/*
 * Gli spostamenti del DPAD che la pagina Xxx chiede a XxxStato. I corpi stanno nelle lambde che li
 * tenevano: XxxFilmLambda5 (6 su, 11 destra) e PlayerLambda0 (1 giù; con il quadro live dalle
 * schede si scende all'elenco). Il salto, tenendo premuto, è lo stesso passo senza attendere il disegno.
 */
internal fun XxxStato.su() { XxxFilmLambda5(this, 6)() }
internal fun XxxStato.giù() { PlayerLambda0(false, this, 1)() }
internal fun XxxStato.destra() { XxxFilmLambda5(this, 11)() }
internal fun XxxStato.saltaSu() = su()
internal fun XxxStato.saltaGiù(quadro: Boolean) { PlayerLambda0(quadro, this, 1)() }
internal fun XxxStato.saltaSinistra() = sinistra()
internal fun XxxStato.saltaDestra() = destra()
