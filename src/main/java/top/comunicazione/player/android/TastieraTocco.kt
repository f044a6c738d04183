package top.comunicazione.player.android

import top.comunicazione.player.core.XxxStato

// Un tocco sulla tastiera a schermo seleziona il tasto alla riga e colonna toccate e lo preme.
internal class TastieraTocco(private val stato: XxxStato, private val onPremi: () -> Unit) : (Int, Int) -> Unit {
    override operator fun invoke(riga: Int, colonna: Int) {
        // Selection comes first, so premiTasto acts on the touched key.
        stato.tastiera.tocca(riga, colonna)
        Ordine.XxxpremiTasto(stato, onPremi)
    }
}
