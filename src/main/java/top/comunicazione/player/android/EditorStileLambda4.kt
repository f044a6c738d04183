/*
 * Packs the arguments of one of two composable calls into a single object that can be invoked
 * later; each secondary constructor fixes classId, and invoke casts target and extra back to the
 * types that constructor stored.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.android.Ordine.PaginaStileEditor

// classId 0 recomposes PaginaStileEditor, any other classId recomposes TastoIndietroTelefono
internal class EditorStileLambda4 private constructor(
    private val target: Any,
    private val intArg: Int,
    private val onBack: () -> Unit,
    private val extra: Any,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> PaginaStileEditor(
                target as MainActivity,
                intArg,
                onBack,
                extra as ((Int) -> Unit)
            )

            else -> TastoIndietroTelefono(
                target as Modifier,
                extra as String,
                onBack
            )
        }
    }

    /**
     * Back-button form, where intArg is set to 0 and never read by that branch, the tag goes into
     * extra and classId is 1.
     */
    constructor(modifier: Modifier, tag: String, onBack: () -> Unit) : this(
        modifier,
        0,
        onBack,
        tag,
        1
    )

    /**
     * Editor-page form, where page goes into intArg, onSet into extra and classId is 0.
     */
    constructor(activity: MainActivity, page: Int, onBack: () -> Unit, onSet: (Int) -> Unit) : this(
        activity,
        page,
        onBack,
        onSet,
        0
    )
}
