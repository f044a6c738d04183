package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

// Ricompone RigaTitoli con i parametri catturati
class PaginaModernoLambda20(
    private val riga: RigheHome.Riga,
    private val indice: kotlin.Int,
    private val titoli: List<Titolo>,
    private val homeStato: HomeStato,
    private val attiva: kotlin.Boolean,
    private val focalizzata: kotlin.Boolean,
    private val etichette: Vetrine.Etichette?,
    private val onCambio: kotlin.jvm.functions.Function1<Any?, kotlin.Unit>,
    private val onAzione: kotlin.jvm.functions.Function0<kotlin.Unit>,
    private val selezione: kotlin.Pair<Int, DettaglioFilm.Richiesta?>,
    private val chiavi: Set<String>,
    private val altreChiavi: Set<String>,
    private val evidenzia: kotlin.Boolean,
    private val onApri: kotlin.jvm.functions.Function1<Titolo, kotlin.Unit>,
    private val changed: kotlin.Int,
    private val defaults: kotlin.Int,
    private val variante: kotlin.Int
) : kotlin.jvm.functions.Function2<Composer?, Int, kotlin.Unit> {
    /**
     * Both variants make the same call. The stored `changed` is ORed with 1 before
     * updateChangedFlags, and `defaults` passes through unchanged. The `force` argument is
     * ignored, so flags depend only on values captured at creation.
     */
    override fun invoke(composer: Composer?, force: Int) { when (variante) {
        // Parameter order must match RigaTitoli exactly. The two Set arguments share a type, so
        // swapping them would not fail to compile.
        0 -> RigaTitoli(riga, indice, titoli, homeStato, attiva, focalizzata, etichette, onCambio, onAzione, selezione, chiavi, altreChiavi, evidenzia, onApri, composer, updateChangedFlags(changed or 1), defaults)
        else -> RigaTitoli(riga, indice, titoli, homeStato, attiva, focalizzata, etichette, onCambio, onAzione, selezione, chiavi, altreChiavi, evidenzia, onApri, composer, updateChangedFlags(changed or 1), defaults)
    } }
}
