package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier

class PaginaXxxXxx20Wrapper(
    private val contenuto: ComposableLambdaImpl,
    private val classId: Int
) : Function3<Any?, Any?, Any?, Any> {
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
        // Class id 3 ignores scope. Every other id casts scope to Modifier and fails with
        // ClassCastException otherwise.
        when (classId) {
            3 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                if ((changed and 0x11) != 0x10 || !composer.skipping) {
                    CompositionLocalProvider(
                        LocalScalaTesto provides 1.0f,
                        rememberComposableLambda(1175687277, true, PaginaXxxXxx20Lambda3Lambda1(contenuto, 2), composer, 0x36),
                        composer,
                        0x38
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val m = scope as Modifier
                val composer = composerArg as Composer
                val changed = changedArg as Int
                var bm = changed
                // If bits 0x6 are zero, the modifier's change state is unknown. Comparing with the
                // remembered value gives 0x4 for changed and 0x2 for same.
                if ((bm and 0x6) == 0) {
                    bm = bm or (if (composer.changed(m)) 0x4 else 0x2)
                }
                if ((bm and 0x13) != 0x12 || !composer.skipping) {
                    // Only the modifier bits (0xe) are forwarded, plus 0x30 for the composer
                    // parameter.
                    contenuto(m, composer, (bm and 0xe) or 0x30)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
