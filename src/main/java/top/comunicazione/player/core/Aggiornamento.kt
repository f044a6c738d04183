/*
 * Describes an available release and tracks the state of its update prompt. Stato keeps its fields
 * in Compose mutable state, so UI reading fase, progresso or errore recomposes when they change.
 * pulsanti derives the buttons to show from fase and the release's obbligatoria flag.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class Aggiornamento {

    data class Nuova(
        val versionCode: Int,
        val versionName: String,
        val url: String,
        val md5: String,
        val byte: Long,
        val obbligatoria: Boolean,
        val note: String?,
    )

    data class Gradino3(val dominio: String, val nuova: Nuova?)

    enum class Esito {
        NUOVA,
        UGUALE,
        RETE,
    }

    enum class Fase { PROPOSTA, SCARICO, VERIFICA, PRONTA, PERMESSO, ERRORE }

    enum class Azione { NIENTE, AGGIORNA, DOPO, INSTALLA, APRI_PERMESSO, CHIUDI }

    class Stato(val nuova: Nuova) {
        var fase by mutableStateOf(Fase.PROPOSTA)
        var indice by mutableIntStateOf(0)
        var progresso by mutableIntStateOf(0)
        var errore: String? by mutableStateOf(null)
        var scaricato by mutableStateOf(false)

        /**
         * Sets the error message and resets indice to 0, so pulsanti then offers AGGIORNA, plus
         * DOPO when the update is optional.
         */
        fun errore(s: String) { fase = Fase.ERRORE; errore = s; indice = 0 }

        // A mandatory update never offers to postpone.
        val pulsanti: List<Azione>
            get() {
                val n = nuova
                return when (fase) {
                    Fase.PROPOSTA -> if (n.obbligatoria)
                        listOf(Azione.AGGIORNA)
                    else
                        listOf(Azione.AGGIORNA, Azione.DOPO)
                    // No buttons in these phases, so the user cannot act until code moves fase on.
                    Fase.SCARICO, Fase.VERIFICA -> emptyList()
                    Fase.PRONTA -> listOf(Azione.INSTALLA)
                    Fase.PERMESSO -> if (n.obbligatoria)
                        listOf(Azione.APRI_PERMESSO)
                    else
                        listOf(Azione.APRI_PERMESSO, Azione.DOPO)
                    // Same buttons as PROPOSTA, letting the user retry after a failure.
                    Fase.ERRORE -> if (n.obbligatoria)
                        listOf(Azione.AGGIORNA)
                    else
                        listOf(Azione.AGGIORNA, Azione.DOPO)
                }
            }
    }
}
