package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.ConBordiSistema

/**
 * Ricompone, secondo [variante], `FrecciaAccesso` (0), `BadgeTipo` (1) o `ConBordiSistema` (altro).
 * [cambiati] non è usato: le chiamate passano flag costanti.
 */
public class PaginaQrKtRiavvioComposizione(
    public val attivo: Boolean,
    public val argomento: Any?,
    cambiati: Int,
    public val variante: Int,
) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // argomento is cast according to variante, so each variante must be built with an argument
        // of the matching type. A mismatched non-null argomento throws ClassCastException here,
        // while null passes every cast.
        when (variante) {
            0 -> FrecciaAccesso(attivo, argomento as (() -> Unit)?)
            1 -> BadgeTipo(attivo, argomento as Modifier?)
            else -> ConBordiSistema(attivo, argomento as @Composable () -> Unit)
        }
    }
}
