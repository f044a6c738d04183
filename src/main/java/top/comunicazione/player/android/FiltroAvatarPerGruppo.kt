package top.comunicazione.player.android

import androidx.compose.runtime.State

/** Filtra gli avatar del gruppo scelto, oppure passa il numero delle voci
 *  alla funzione tenuta nello stato. */
internal class FiltroAvatarPerGruppo(
    private val lista: List<*>,
    private val stato: State<Any?>,
    private val kind: Int,
) : () -> Any? {
    /**
     * kinds other than 0 call the stored function with the list size and return its Unit result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Every element must be Avatar.Voce and stato must hold a String, or the cast throws.
        0 -> lista.filter { it as Avatar.Voce; it.gruppo == stato.value as String }
        1 -> { val firma = FirmaStatoHome; (stato.value as (Int) -> Unit)(lista.size) }
        else -> (stato.value as (Int) -> Unit)(lista.size)
    }
}
