/*
 * Supplies the lambdas that fill lazy lists and grids and handle keys in choice boxes. The list
 * and grid builders add one item per entry and hand each index to TendinaItem or
 * AvatarGrigliaItem. Key handling shares scelto with chiudiUnaVolta, so one confirm or one close
 * happens, never both.
 */
package top.comunicazione.player.android

import android.view.KeyEvent

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import top.comunicazione.player.core.AvatarStato

class TendinaLambda(
    private val elenco: List<String>,
    private val adesso: Boolean,
    private val indietro: () -> Unit,
    private val cambio: (Int) -> Unit,
    private val visibile: MutableState<Int>,
    private val offset: Int,
) : (LazyListScope) -> Unit {

    /**
     * Every item gets the same settings, and only the index passed to the TendinaItem result
     * differs.
     */
    override fun invoke(scope: LazyListScope) = scope.items(
        elenco.size, itemContent = {
            TendinaItem(
                elenco,
                adesso,
                indietro,
                cambio,
                visibile,
                offset,
            )(it)
        }
    )
}

// Key handling for the choice box: up/down move the selection, enter confirms only once,
// back closes on release, volume keys are left to the system
class RiquadroScelteTasti(
    private val bloccato: Boolean,
    private val ultimo: Int,
    private val scelto: MutableState<Boolean>,
    private val visibile: MutableState<Boolean>,
    private val selezione: MutableIntState,
    private val suScelta: MutableState<(Int) -> Unit>,
) : (KeyEvent) -> Boolean {

    override fun invoke(e: KeyEvent): Boolean {
        // Every key acts on press except back, which acts on release.
        val premuto = e.action == KeyEvent.ACTION_DOWN
        return when (e.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (!premuto) {chiudiUnaVolta(scelto, visibile)}
                true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // A held key repeats with a nonzero repeatCount, so only the first press can
                // confirm.
                if (premuto && !bloccato && e.repeatCount == 0) {
                    val indice = selezione.intValue
                    // chiudiUnaVolta also sets scelto, so confirming is blocked once the box has
                    // been closed with back.
                    if (!scelto.value) {
                        scelto.value = true
                        suScelta.value(indice)
                    }
                }
                true
            }
            // False leaves the volume keys to the system, while every other key, listed or not, is
            // consumed.
            KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> false
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Clamped at the first entry, so pressing up at 0 stays at 0.
                if (premuto && !bloccato) {selezione.intValue = (selezione.intValue - 1).coerceAtLeast(0)}
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Clamped at ultimo, so with ultimo 4, pressing down at 4 stays at 4.
                if (premuto && !bloccato) {selezione.intValue = (selezione.intValue + 1).coerceAtMost(ultimo)}
                true
            }
            else -> true
        }
    }
}

class SchedaModernoGriglia(
    private val numero: Int,
    private val elenco: State<List<*>>,
    private val testo: String,
    private val cambio: (Avatar.Voce) -> Unit,
    private val avatar: AvatarStato,
    private val bloccato: Boolean,
) : (LazyGridScope) -> Unit {

    override fun invoke(scope: LazyGridScope) = scope.items(
        elenco.value.size,
        key = { (elenco.value[it] as Avatar.Voce).chiave },
        itemContent = {
            @Suppress("UNCHECKED_CAST")
            AvatarGrigliaItem(
                numero,
                elenco as State<List<Avatar.Voce>>,
                testo,
                cambio,
                avatar,
                bloccato,
            )(it)
        }
    )
}

/** Chiude il riquadro una volta sola: un secondo Indietro non fa nulla. */
internal fun chiudiUnaVolta(scelto: MutableState<Boolean>, visibile: MutableState<Boolean>) {
    if (scelto.value) return
    scelto.value = true
    visibile.value = false
}
