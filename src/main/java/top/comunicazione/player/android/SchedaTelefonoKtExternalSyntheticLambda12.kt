/*
 * Maps a stored Boolean to one of two boxed Int values.
 */
package top.comunicazione.player.android

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda12(private val flag: Boolean) : Function0<Any> {

    /**
     * true gives 2, and false gives 1.
     */
    override fun invoke(): Any =
        if (flag) 2 else 1
}
