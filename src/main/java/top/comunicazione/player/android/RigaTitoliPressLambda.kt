package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Titolo

// Invoca la callback corrente di tapOra con il titolo; il corpo e' lo stesso per ogni classId.
class RigaTitoliPressLambda(
    private val titolo: Titolo,
    private val tapOra: MutableState<(Titolo) -> Unit>,
    private val classId: Int
) : () -> Unit {
    /**
     * tapOra.value is read at click time, so a new callback needs no new instance.
     */
    override fun invoke(): Unit = when (classId) {
        0 -> tapOra.value(titolo)
        else -> tapOra.value(titolo)
    }
}
