package top.comunicazione.player.android

// Recomposes NumeroTitoli with the captured arguments; every classId runs the same call.
class VisualizzaTuttoNumeroTitoliLambda(private val numero: Int?, private val primo: Boolean, private val secondo: Boolean, private val changed: Int, private val extra: Int, private val classId: Int) {
        @androidx.compose.runtime.Composable
        operator fun invoke() {
        NumeroTitoli(numero, primo, secondo)
        }
        }
