/*
 * Captures the full argument list of one composable call, plus its changed and default masks, so
 * the call can be re-run with a given composer. The two constructors fix caso and decide which
 * argument fills contenuto, extra and funzione. invoke then casts each slot back to the type the
 * chosen function takes.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.UsoImmagine

/** Ricompone la tendina (caso 0) o un'immagine (caso 1) con i flag aggiornati. */
@Suppress("UNCHECKED_CAST")
class FocusUiKtLambda11 private constructor(
    val caso: Int,
    val testo: String,
    val contenuto: Any?,
    val valore: Int,
    val attivo: Boolean,
    val extra: Any?,
    val funzione: Function<*>,
    val flagCambiati: Int,
    val flagPredefiniti: Int,
) {

    /**
     * Caso 1 stores altroTesto in contenuto, which is later cast to String, the image use in extra
     * and the children lambda in funzione.
     */
    constructor(testo: String, altroTesto: String, valore: Int, attivo: Boolean, immagine: UsoImmagine, figli: @Composable () -> Unit, flagCambiati: Int, flagPredefiniti: Int) :
        this(1, testo, altroTesto, valore, attivo, immagine, figli, flagCambiati, flagPredefiniti)

    /**
     * Caso 0 puts voci in contenuto, the no-argument action in extra and the handler in funzione.
     * This is why branch 0 casts extra to Function0 and funzione to Function1.
     */
    constructor(testo: String, voci: List<*>, valore: Int, azione: Function0<*>, attivo: Boolean, gestore: Function1<*, *>, flagCambiati: Int, flagPredefiniti: Int) :
        this(0, testo, voci, valore, attivo, azione, gestore, flagCambiati, flagPredefiniti)

    @Composable
    operator fun invoke() = when (caso) {
        0 -> {
            val gestore = funzione as Function1<Int, Unit>
            // The labelled run only wraps the call, and its result is discarded in favour of Unit.
            Tendina@ run {
                Tendina(testo, contenuto as List<String>, valore, extra as Function0<Unit>, attivo, gestore)
            }
            Unit
        }
        else -> {
            val figli = funzione as @Composable () -> Unit
            Immagine(testo, contenuto as String, valore, attivo, extra as UsoImmagine, figli)
            Unit
        }
    }
}
