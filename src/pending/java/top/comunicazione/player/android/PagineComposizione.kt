package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Caso 0: ricompone la pagina del codice; caso 1: salva la privacy di una lista.
class PagineComposizione(private val applicazione: Applicazione, private val caso: Int) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) { when (caso) {
        0 -> PaginaCodice(updateChangedFlags(1), p1 as Composer, applicazione)
        1 -> run {
            // The casts throw if p1 is not a String or p2 not a Boolean.
            val u = p1 as String; val on = p2 as Boolean
            // La privacy si tiene per lista: una chiave per ogni lista.
            val memoria = applicazione.memoria
            if (u.isNotBlank()) {
                // Trimmed and lowercased, so " Lista" and "lista" share one key. A blank name
                // saves nothing.
                val chiave = "privacy_lista_" + u.trim().lowercase()
                memoria.set(chiave, if (on) "1" else "0")
            }
        }
    } }
}
