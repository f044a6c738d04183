package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.BordiSistemaKt

/**
 * Ricompone, secondo [variante], `FrecciaAccesso` (0), `BadgeTipo` (1) o `ConBordiSistema` (altro).
 * [cambiati] non è usato: le chiamate passano flag costanti.
 */
public class PaginaQrKtRiavvioComposizione(
    public val attivo: Boolean,
    public val argomento: Any?,
    cambiati: Int,
    public val variante: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, ignorato: Int) {
        // argomento is cast according to variante, so each variante must be built with an argument
        // of the matching type. A mismatched non-null argomento throws ClassCastException here,
        // while null passes every cast.
        when (variante) {
            0 -> UiKt.FrecciaAccesso(attivo, argomento as Function0<*>?, composer, updateChangedFlags(1))
            1 -> UiKt.BadgeTipo(attivo, argomento as Modifier?, composer, updateChangedFlags(1))
            else -> BordiSistemaKt.ConBordiSistema(attivo, argomento as ComposableLambda?, composer, updateChangedFlags(49))
        }
    }
}
