package top.comunicazione.player.android

import top.comunicazione.player.core.Categoria

/**
 * Chiede al database i dati del genere [cat] della [sezione].
 */
internal fun ChiediGenere(chiediBd: (String, String) -> Unit, sezione: String, cat: Categoria) {
    // Only the section and the category id are passed on.
    chiediBd.invoke(sezione, cat.id)
}
