/*
 * Holds the arguments for one avatar and, when invoked as a composable, passes them to
 * AvatarAccanto.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.comunicazione.player.core.ProceduraProfilo

internal class CreaProfiloAvatarLambda(
    private val profilo: ProceduraProfilo,
    private val nome: String,
    private val sigla: String,
    private val valore: Long
) {
    @Composable
    operator fun invoke() {
        // valore is reinterpreted as ULong, the packed bits a Compose Color holds.
        AvatarAccanto(
            profilo,
            nome,
            sigla,
            Color(valore.toULong()),
        )
    }
}
