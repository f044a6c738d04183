/*
 * Captures one composable call with its changed and default masks so it can be re-run with a given
 * composer. Each constructor fixes caso and chooses which argument lands in contenuto and extra.
 * invoke casts them back before calling the matching UiKt function.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.MenuTelecomando

/** Ricompone l'intestazione (caso 0) o il suo cerchio (caso 1) con i flag aggiornati. */
class FocusUiKtLambda16 private constructor(
    val caso: Int,
    val testo: String,
    val altroTesto: String,
    val contenuto: Any?,
    val primoFlag: Boolean,
    val extra: Any?,
    val secondoFlag: Boolean,
    val azione: Function0<Unit>,
    val flagCambiati: Int,
    val flagPredefiniti: Int,
) {

    /**
     * Caso 0 puts voci in contenuto and the remote-control menu in extra. Both flags and the
     * action keep the positions Intestazione expects.
     */
    constructor(testo: String, altroTesto: String, voci: List<*>, primoFlag: Boolean, telecomando: MenuTelecomando, secondoFlag: Boolean, azione: Function0<Unit>, flagCambiati: Int, flagPredefiniti: Int) :
        this(0, testo, altroTesto, voci, primoFlag, telecomando, secondoFlag, azione, flagCambiati, flagPredefiniti)

    /**
     * Caso 1 takes primoFlag second and stores terzoTesto in contenuto and the modifier in extra.
     * CerchioIntestazione is called in this same order, so reordering either side requires
     * changing the other.
     */
    constructor(testo: String, primoFlag: Boolean, altroTesto: String, terzoTesto: String, modifier: Modifier, secondoFlag: Boolean, azione: Function0<Unit>, flagCambiati: Int, flagPredefiniti: Int) :
        this(1, testo, altroTesto, terzoTesto, primoFlag, modifier, secondoFlag, azione, flagCambiati, flagPredefiniti)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() = when (caso) {
        0 -> {
            Intestazione(testo, altroTesto, contenuto as List<VoceMenu>, primoFlag, extra as MenuTelecomando, secondoFlag, azione)
        }
        else -> {
            // contenuto and extra are cast to String and Modifier here, so they must hold exactly
            // what the caso 1 constructor stored.
            CerchioIntestazione(testo, primoFlag, altroTesto, contenuto as String, extra as Modifier, secondoFlag, azione)
        }
    }
}
