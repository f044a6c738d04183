/*
 * Serves two callers through one Function1. One is a key handler that moves focus across an
 * on-screen keyboard grid and a name row while editing the shared text. The other is a builder
 * that adds category rows to a lazy list. The fields are loosely typed so both uses fit one class,
 * and each branch casts them to the types it needs; a mismatched value fails with
 * ClassCastException.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.TastieraStato

// classId 0 handles the on-screen keyboard keys; any other classId fills the category list.
internal class ProfiliModernoLambda15(
    private val classId: Int,
    private val guida: Any,
    private val azione: Any?,
    private val ambito: Any?,
    private val limite: Int,
    private val scriviNome: MutableState<Boolean>,
    private val testo: MutableState<String>,
    private val indice: MutableState<*>,
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        return when (classId) {
            0 -> {
            val evento = p1 as KeyEvent
            // Only ACTION_DOWN changes state; other actions skip to the result, which is true for
            // every event and key code.
            if (evento.action == KeyEvent.ACTION_DOWN) {
                val chiudi = ambito as () -> Unit
                val stato = guida as TastieraStato
                val scriveNome = scriviNome
                val secondario = indice as MutableIntState
                when (evento.keyCode) {
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_NUMPAD_ENTER,
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    -> if (evento.repeatCount == 0) {
                        when {
                            // In name mode secondario picks the button: 0 sends the text to azione
                            // and any other value runs chiudi. Otherwise the focused grid key is
                            // applied and the text is cut to limite, so with limite 20 at most 20
                            // characters remain.
                            scriviNome.value ->
                                if (secondario.intValue == 0) {
                                    (azione as (String) -> Unit).invoke(testo.value)
                                } else {
                                    chiudi()
                                }
                            else ->
                                testo.value =
                                    stato.applica(testo.value).take(limite)
                        }
                    }
                    KeyEvent.KEYCODE_BACK -> chiudi()
                    // Up from the name row leaves name mode and re-enters the grid from its
                    // bottom; inside the grid it moves up one row.
                    KeyEvent.KEYCODE_DPAD_UP ->
                        if (scriveNome.value) {
                            scriveNome.value = false
                            stato.entraDalBasso()
                        } else stato.su()
                    // Down moves within the grid, and focus drops to the name row only when giu()
                    // returns false.
                    KeyEvent.KEYCODE_DPAD_DOWN ->
                        if (!scriveNome.value && !stato.giu()) {
                            scriveNome.value = true
                        }
                    // In name mode, left and right set secondario to 0 or 1; otherwise they move
                    // within the grid.
                    KeyEvent.KEYCODE_DPAD_LEFT ->
                        if (scriveNome.value) secondario.intValue = 0
                        else stato.sinistra()
                    KeyEvent.KEYCODE_DPAD_RIGHT ->
                        if (scriveNome.value) secondario.intValue = 1
                        else stato.destra()
                }
            }
            true
            }
            else -> {
                // For other classId values, azione must be an Applicazione and ambito a
                // CoroutineScope.
                val content = p1 as LazyListScope
                // Each row also receives testo and indice recast to FocusRequester and String
                // states, so this branch needs differently typed states than the key branch.
                val elenco = guida as GuidaElenco
                val categorie = elenco.categorie
                // Adds one lazy item per category.
                content.items(categorie.size) { i ->
                    GuidaTelefonoCategoria(
                        categorie,
                        i,
                        limite,
                        elenco,
                        azione as Applicazione,
                        ambito as CoroutineScope,
                        scriviNome,
                        testo as MutableState<FocusRequester?>,
                        indice as MutableState<String?>,
                    )
                }
                Unit
            }
        }
    }
}
