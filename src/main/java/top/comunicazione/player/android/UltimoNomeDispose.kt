/*
 * Acts as a Compose disposal result: when its effect leaves composition it commits the last typed
 * name into the profile draft and starts a save through Ordine.paginaProfiloSalva, passing on the
 * state holders it was built with.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.ProceduraProfilo

// All'uscita salva l'ultimo nome scritto, se diverso da quello della bozza.
internal class UltimoNomeDispose(private val ultimoNome: MutableState<String>, private val bozza: MutableState<GestioneProfili.Bozza>, private val scope: CoroutineScope, private val app: Applicazione, private val m: Applicazione.ModificaProfilo, private val stileDopo: MutableState<Boolean?>, private val salvata: MutableState<GestioneProfili.Bozza>, private val pinCambiato: MutableState<Boolean>, private val ambitoCambiato: MutableState<Boolean>, private val inCorso: MutableState<Boolean>, private val crea: ProceduraProfilo, private val avvisoBambino: MutableState<Boolean>, private val stileAcceso: MutableState<Boolean>) : DisposableEffectResult {
    override fun dispose() {
        // Trims and caps at 24 characters, e.g. "  Cucina  " becomes "Cucina".
        val nomeFinale = ultimoNome.value.trim().take(24)
        // A blank result, or one equal to the draft's current name, skips both the update and the
        // save.
        if (nomeFinale.isNotBlank() && nomeFinale != bozza.value.nome) {
            // Updated first so the save, which receives this same draft state, sees the new name.
            bozza.value = bozza.value.copy(nome = nomeFinale)
            Ordine.paginaProfiloSalva(scope, app, m, bozza, stileDopo, salvata, pinCambiato, ambitoCambiato, inCorso, crea, avvisoBambino, stileAcceso, false)
        }
    }
}
