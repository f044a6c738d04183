package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

class PaginaSopraLambda(
    val app: Applicazione,
    val activity: MainActivity,
    val sopra: SquadraSopra,
    changed: Int,
    val name: Int
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, flags: Int) {
        // Both values of name make the same call, always with changed flags of 1.
        if (name != 0) {
            PaginaSquadraSopra(
                app,
                activity,
                sopra,
                composer,
                updateChangedFlags(1))
            return
        }
        PaginaSquadraSopra(app, activity, sopra, composer, updateChangedFlags(1))
    }
}
