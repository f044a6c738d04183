package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo

// Ricompone ContenutoCerca; il flag passato al costruttore non viene usato
class PaginaModernoLambda3(
    private val applicazione: Applicazione,
    private val homeStato: HomeStato,
    private val attiva: kotlin.Boolean,
    private val testo: String,
    private val caricamento: kotlin.Boolean,
    private val vuoto: kotlin.Boolean,
    private val risultati: ArrayList<Titolo>,
    private val suggerimento: String,
    private val onTesto: kotlin.jvm.functions.Function1<String, kotlin.Unit>,
    private val onApri: kotlin.jvm.functions.Function1<Titolo, kotlin.Unit>,
    private val onCerca: kotlin.jvm.functions.Function0<kotlin.Unit>,
    private val onCancella: kotlin.jvm.functions.Function0<kotlin.Unit>,
    private val onChiudi: kotlin.jvm.functions.Function0<kotlin.Unit>,
    private val onSposta: kotlin.jvm.functions.Function2<Int, Int, kotlin.Unit>,
    private val squadre: List<SquadraRavvicinata>,
    private val onSquadra: kotlin.jvm.functions.Function2<Int, Boolean, kotlin.Unit>,
    private val onFiltro: kotlin.jvm.functions.Function1<String, kotlin.Unit>,
    private val cast: List<Titolo.Cast>?,
    private val consigliati: List<Titolo>,
    changed: kotlin.Int,
    private val variante: kotlin.Int
) : kotlin.jvm.functions.Function2<Composer?, Int, kotlin.Unit> {
    /**
     * Both variants make the same call with a fixed changed-flags value. The constructor's
     * `changed` is not stored and `force` is ignored, so the flags passed to ContenutoCerca never
     * depend on the caller.
     */
    override fun invoke(composer: Composer?, force: Int) { when (variante) {
        // `cast` is the only nullable argument. `risultati` is passed as the same ArrayList
        // reference, so changes to that list after construction are what ContenutoCerca sees.
        0 -> ContenutoCerca(applicazione, homeStato, attiva, testo, caricamento, vuoto, risultati, suggerimento, onTesto, onApri, onCerca, onCancella, onChiudi, onSposta, squadre, onSquadra, onFiltro, cast, consigliati, composer, updateChangedFlags(100859905))
        else -> ContenutoCerca(applicazione, homeStato, attiva, testo, caricamento, vuoto, risultati, suggerimento, onTesto, onApri, onCerca, onCancella, onChiudi, onSposta, squadre, onSquadra, onFiltro, cast, consigliati, composer, updateChangedFlags(100859905))
    } }
}
