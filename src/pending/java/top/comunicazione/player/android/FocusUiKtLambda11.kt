/*
 * Captures the full argument list of one composable call, plus its changed and default masks, so
 * the call can be re-run with a given composer. The two constructors fix caso and decide which
 * argument fills contenuto, extra and funzione. invoke then casts each slot back to the type the
 * chosen function takes.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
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
) : (Any?, Any?) -> Any? {

    /**
     * Caso 1 stores altroTesto in contenuto, which is later cast to String, the image use in extra
     * and the children lambda in funzione.
     */
    constructor(testo: String, altroTesto: String, valore: Int, attivo: Boolean, immagine: UsoImmagine, figli: ComposableLambdaImpl, flagCambiati: Int, flagPredefiniti: Int) :
        this(1, testo, altroTesto, valore, attivo, immagine, figli, flagCambiati, flagPredefiniti)

    /**
     * Caso 0 puts voci in contenuto, the no-argument action in extra and the handler in funzione.
     * This is why branch 0 casts extra to Function0 and funzione to Function1.
     */
    constructor(testo: String, voci: List<*>, valore: Int, azione: Function0<*>, attivo: Boolean, gestore: Function1<*, *>, flagCambiati: Int, flagPredefiniti: Int) :
        this(0, testo, voci, valore, attivo, azione, gestore, flagCambiati, flagPredefiniti)

    override fun invoke(composer: Any?, cambiati: Any?): Any? = when (caso) {
        0 -> {
            val impl = composer as ComposerImpl
            // Only flagCambiati gets bit 0 set before updateChangedFlags. flagPredefiniti is
            // forwarded exactly as captured.
            val flag = Updater.updateChangedFlags(flagCambiati or 1)
            val gestore = funzione as Function1<Any?, Unit>
            // The labelled run only wraps the call, and its result is discarded in favour of Unit.
            Tendina@ run {
                UiKt.Tendina(testo, contenuto as List<*>, valore, extra as Function0<Unit>, attivo, gestore, impl, flag, flagPredefiniti)
            }
            Unit
        }
        else -> {
            val impl = composer as ComposerImpl
            val flag = Updater.updateChangedFlags(flagCambiati or 1)
            val figli = funzione as ComposableLambdaImpl
            ImmaginiKt.Immagine(testo, contenuto as String, valore, attivo, extra as UsoImmagine, figli, impl, flag, flagPredefiniti)
            Unit
        }
    }
}
