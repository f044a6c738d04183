/*
 * Builds a click handler for a series-page key. When invoked, it logs the tap and moves focus to
 * the key zone and that key's index. It then either opens the season dropdown on the current
 * season or passes every captured state, plus the result of stato.ok(), to Ordine's PaginaSerie
 * esegui. Finally it bumps versione so the screen recomposes.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.Titolo

/**
 * Tasti coi VALORI CATTURATI così il clic colpisce il bersaglio giusto. Il tap
 * imposta il bersaglio VERO (zona/indiceTasto/tendina…): STAGIONE apre la
 * tendina sulla stagione corrente, gli altri tasti eseguono [SerieScheda.Stato.ok].
 */
internal class TastoSerieAzione(
    private val applicazione: Applicazione,
    private val tasto: SerieScheda.Tasto,
    private val stato: SerieScheda.Stato,
    private val info: MutableState<Map<String, Any?>>,
    private val activity: MainActivity,
    private val titolo: Titolo,
    private val stagioni: MutableState<Map<String, Any?>>,
    private val cast: MutableState<Any?>,
    private val statoBase: MutableState<Any?>,
    private val suggerimento: MutableState<Boolean>,
    private val statoExtra: MutableState<Any?>,
    private val versione: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        applicazione.azione("serie", "tap ${tasto.name}")
        stato.zona = SerieScheda.Zona.TASTI
        // indexOf returns -1 when the key is absent from stato.tasti, and coerceAtLeast(0) then
        // falls back to the first key.
        stato.indiceTasto = stato.tasti.indexOf(tasto).coerceAtLeast(0)
        when {
            tasto == SerieScheda.Tasto.STAGIONE -> {
                stato.tendina = true
                // Same fallback here: a season missing from stagioniOrdinate highlights the first
                // dropdown entry.
                stato.indiceTendina = stato.stagioniOrdinate.indexOf(stato.stagione).coerceAtLeast(0)
            }
            else -> Ordine.`PaginaSerie$esegui`(info as MutableState<SerieScheda.Etichetta?>, applicazione, activity, titolo, stagioni as MutableState<SerieScheda.Stato?>,
                cast as MutableState<Map<String, List<Episodio>>>, statoBase as MutableState<Map<String, Any?>>, suggerimento, statoExtra as MutableState<Boolean>, versione, stato.ok())
        }
        versione.intValue = versione.intValue + 1     // ogni bersaglio cambia stato → a schermo
    }
}
