package top.comunicazione.player.android

import androidx.compose.runtime.Composable

// Caso 0: ricompone la pagina del codice; caso 1: salva la privacy di una lista.
class PagineComposizione(private val applicazione: Applicazione, private val caso: Int) : (String, Boolean) -> Unit {
    @Composable
    operator fun invoke() { when (caso) {
        0 -> PaginaCodice(applicazione)
    } }

    override fun invoke(p1: String, p2: Boolean) { when (caso) {
        1 -> run {
            val u = p1; val on = p2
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
