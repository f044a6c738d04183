/*
 * Captures the arguments of one composable call so it can be re-run as a callback that takes a
 * composer and ignores the second argument. Each secondary constructor fixes caso and decides
 * which stored field receives which argument. invoke then casts the fields back in the same order,
 * so a constructor and its branch must change together.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

/** Ricompone il popup (caso 0) o la griglia degli avatar (caso 1) con i flag aggiornati. */
@Suppress("UNCHECKED_CAST")
class FocusUiKtLambda1 private constructor(
    val caso: Int,
    val testo: String,
    val altroTesto: String,
    val oggetto: Any?,
    val azione: Function0<*>,
    val gestore: Function<*>,
    val flagCambiati: Int,
) {

    /**
     * Caso 0 keeps terzoTesto in oggetto and altraAzione in gestore, which are the slots the Popup
     * branch reads back as a String and a Function0.
     */
    constructor(testo: String, altroTesto: String, terzoTesto: String, azione: Function0<*>, altraAzione: Function0<*>, flagCambiati: Int) :
        this(0, testo, altroTesto, terzoTesto, azione, altraAzione, flagCambiati)

    /**
     * Caso 1 stores the activity in oggetto and the one-argument handler in gestore, matching the
     * casts in the else branch.
     */
    constructor(activity: MainActivity, testo: String, altroTesto: String, azione: Function0<*>, gestore: Function1<*, *>, flagCambiati: Int) :
        this(1, testo, altroTesto, activity, azione, gestore, flagCambiati)

    @Composable
    operator fun invoke() = when (caso) {
        0 -> {
            Popup(testo, altroTesto, oggetto as String, azione as Function0<Unit>, gestore as Function0<Unit>)
        }
        else -> {
            Ordine.GrigliaAvatar(oggetto as MainActivity, testo, altroTesto, azione as Function0<Unit>, gestore as Function1<String, Unit>)
        }
    }
}
