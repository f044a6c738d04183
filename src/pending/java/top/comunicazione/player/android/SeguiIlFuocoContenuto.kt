package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

/** Ricompone [SeguiIlFuoco] con gli stessi argomenti. */
private class SeguiIlFuocoContenuto(
    private val lista: LazyListState,
    private val evidenza: Boolean,
    private val attivo: Boolean,
    private val onPrimo: () -> Unit,
    private val chiave: Any?,
    private val onSecondo: () -> Unit,
    private val changed: Int,
    private val extraFlags: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(composer: Any?, flags: Any?) {
        // ORs 1 into changed before updateChangedFlags, as for any restarted call. The composer
        // must be a ComposerImpl, or the cast throws.
        SeguiIlFuoco(
            lista = lista,
            evidenza = evidenza,
            attivo = attivo,
            onPrimo = onPrimo,
            chiave = chiave,
            onSecondo = onSecondo,
            composer = composer as ComposerImpl,
            changed = updateChangedFlags(changed or 0b1),
            extraFlags = extraFlags,
        )
    }
}
