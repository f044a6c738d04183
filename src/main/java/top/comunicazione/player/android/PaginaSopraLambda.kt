package top.comunicazione.player.android

import androidx.compose.runtime.Composable

class PaginaSopraLambda(
    val app: Applicazione,
    val activity: MainActivity,
    val sopra: SquadraSopra,
    changed: Int,
    val name: Int
) {
    @Composable
    operator fun invoke() {
        // Both values of name make the same call.
        PaginaSquadraSopra(app, activity, sopra)
    }
}
