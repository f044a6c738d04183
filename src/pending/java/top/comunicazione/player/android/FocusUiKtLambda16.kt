/*
 * Captures one composable call with its changed and default masks so it can be re-run with a given
 * composer. Each constructor fixes caso and chooses which argument lands in contenuto and extra.
 * invoke casts them back before calling the matching UiKt function.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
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
) : (Any?, Any?) -> Any? {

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

    override fun invoke(composer: Any?, cambiati: Any?): Any? = when (caso) {
        0 -> {
            val impl = composer as ComposerImpl
            // Bit 0 is ORed into flagCambiati before updateChangedFlags, while flagPredefiniti
            // passes through unchanged.
            val flag = Updater.updateChangedFlags(flagCambiati or 1)
            UiKt.Intestazione(testo, altroTesto, contenuto as List<*>, primoFlag, extra as MenuTelecomando, secondoFlag, azione, impl, flag, flagPredefiniti)
            Unit
        }
        else -> {
            val impl = composer as ComposerImpl
            val flag = Updater.updateChangedFlags(flagCambiati or 1)
            // contenuto and extra are cast to String and Modifier here, so they must hold exactly
            // what the caso 1 constructor stored.
            UiKt.CerchioIntestazione(testo, primoFlag, altroTesto, contenuto as String, extra as Modifier, secondoFlag, azione, impl, flag, flagPredefiniti)
            Unit
        }
    }
}
