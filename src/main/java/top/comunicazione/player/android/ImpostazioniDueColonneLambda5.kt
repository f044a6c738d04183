package top.comunicazione.player.android

// Inoltra il valore scelto per l'interruttore solo se diverso da quello attuale.
class ImpostazioniDueColonneLambda5(private val imp: OpzioneImp) : (Boolean) -> Unit {
        override fun invoke(b: Boolean) {
                // Equal values never reach suSiNo, so repeats cause no callback.
                if (b != imp.siNo) {
                        imp.suSiNo?.invoke(b)
                }
        }
}
