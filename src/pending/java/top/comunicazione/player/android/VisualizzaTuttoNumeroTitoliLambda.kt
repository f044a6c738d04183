package top.comunicazione.player.android

// Recomposes NumeroTitoli with the captured arguments; every classId runs the same call.
class VisualizzaTuttoNumeroTitoliLambda(private val numero: Int?, private val primo: Boolean, private val secondo: Boolean, private val changed: Int, private val extra: Int, private val classId: Int) : (androidx.compose.runtime.ComposerImpl, Int) -> Unit {
        override fun invoke(composer: androidx.compose.runtime.ComposerImpl, force: Int) {
        // Setting the low bit of the changed flags makes NumeroTitoli recompose instead of
        // skipping.
        NumeroTitoli(numero, primo, secondo, composer, androidx.compose.runtime.Updater.updateChangedFlags(changed or 1), extra)
        }
        }
