/*
 * Captures every argument of XxxLiveTv so the composer can replay the same call when it
 * recomposes. invoke casts the first argument to the composer, builds a fresh changed mask from
 * the constant 1 and passes all thirteen captured values through in their original order. It never
 * changes or inspects them.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import top.comunicazione.player.core.GuidaComportamento
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato

class XxxLiveLambda3(
    private val applicazione: Applicazione,
    private val stato: XxxStato,
    private val statoLive: LiveStato,
    private val riproduttore: Riproduttore,
    private val comportamento: GuidaComportamento,
    private val flag: Boolean,
    private val text: String,
    private val subtitle: String,
    private val voce: HomeStato.Voce,
    private val onSelezione: Function1<Any, Any>,
    private val contenuto: ComposableLambdaImpl,
    private val altroContenuto: ComposableLambdaImpl,
    private val onAltro: Function1<Any, Any>,
    changed: Int,
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        val impl = p1 as ComposerImpl
        p2 as Int
        // The changed constructor argument is not stored, so every replay starts from the same
        // mask no matter what the caller passed.
        val changed = Updater.updateChangedFlags(1)
        XxxLiveTv(
            applicazione, stato, statoLive, riproduttore, comportamento,
            flag, text, subtitle, voce, onSelezione, contenuto, altroContenuto, onAltro,
            impl, changed
        )
        // The Function2 contract needs a return value, so Unit is returned after drawing.
        return Unit
    }
}
