package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Ricompone FondaleTv; il flag passato al costruttore non viene usato
class PaginaModernoLambda2(
    private val applicazione: Applicazione,
    private val fondale: Fondale,
    private val onCarica: kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Unit>?,
    private val tasti: TastiFondale,
    private val avanzamenti: Map<String, Int>?,
    private val indiceSerie: Int,
    private val nomiSerie: List<String>?,
    private val episodioCorrente: Int?,
    changed: Int
) : kotlin.jvm.functions.Function2<Composer?, Int, kotlin.Unit> {
    /**
     * The changed flags are always 1. Neither the constructor flag nor `force` reaches FondaleTv,
     * so every call passes the same flags whatever the caller supplies.
     */
    override fun invoke(composer: Composer?, force: Int) { FondaleTv(applicazione, fondale, onCarica, tasti, avanzamenti, indiceSerie, nomiSerie, episodioCorrente, composer, updateChangedFlags(1)) }
}
