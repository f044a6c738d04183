package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/**
 * Restart lambda shared by PopupBase, CerchioGenere and RigaSfoglia;
 * [classId] selects which composable is invoked again.
 */
class FocusUiKtLambda4 : Function2<Any?, Any?, Any?> {
    /**
     * Set only by the constructors to 0, 1 or 2; it decides which types invoke casts the untyped
     * fields below back to.
     */
    val classId: Int

    val subject: Any?

    val detail: Any?

    val extra: Any?

    val action: Function<*>?

    val flag: Boolean

    val callback: Function<*>?

    val number: Int

    constructor(
        text: String?,
        secondText: String?,
        thirdText: String?,
        action: Function0<*>?,
        flag: Boolean,
        callback: Function0<*>?,
        changed: Int
    ) {
        this.classId = 0
        this.subject = text
        this.detail = secondText
        this.extra = thirdText
        this.action = action
        this.flag = flag
        this.callback = callback
        // Only this variant keeps the caller's changed flags; invoke sets bit 0 with or 1 before
        // updateChangedFlags.
        this.number = changed
    }

    constructor(
        text: String?,
        categoria: Categoria?,
        number: Int,
        flag: Boolean,
        secondText: String?,
        callback: Function2<*, *, *>?,
        action: Function0<*>?,
        changed: Int
    ) {
        this.classId = 1
        this.subject = text
        // Categoria goes into extra and the second text into detail; invoke reads them back from
        // these same slots.
        this.extra = categoria
        // Here number is a CerchioGenere argument, not changed flags, so invoke passes a fixed
        // value instead.
        this.number = number
        this.flag = flag
        this.detail = secondText
        this.callback = callback
        this.action = action
    }

    constructor(
        riga: RigheHome.Riga?,
        number: Int,
        stato: HomeStato?,
        flag: Boolean,
        map: Map<*, *>?,
        action: Function2<*, *, *>?,
        callback: Function1<*, *>?,
        changed: Int
    ) {
        this.classId = 2
        this.subject = riga
        this.number = number
        this.detail = stato
        this.flag = flag
        this.extra = map
        this.action = action
        this.callback = callback
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // p1 must be the composer; p2 is ignored.
        when (this.classId) {
            0 -> {
                val composer = p1 as ComposerImpl?
                UiKt.PopupBase(this.subject as String?, this.detail as String?, this.extra as String?, this.action as Function0<*>?, this.flag, this.callback as Function0<*>?, composer, Updater.updateChangedFlags(this.number or 1))
                return Unit
            }
            1 -> {
                val composer2 = p1 as ComposerImpl?
                PinXxxKt.CerchioGenere(this.subject as String?, this.extra as Categoria?, this.number, this.flag, this.detail as String?, this.callback as Function2<*, *, *>?, this.action as Function0<*>?, composer2, Updater.updateChangedFlags(196609))
                return Unit
            }
            else -> {
                val composer3 = p1 as ComposerImpl?
                PinXxxKt.RigaSfoglia(this.subject as RigheHome.Riga?, this.number, this.detail as HomeStato?, this.flag, this.extra as Map<*, *>?, this.action as Function2<*, *, *>?, this.callback as Function1<*, *>?, composer3, Updater.updateChangedFlags(1))
                return Unit
            }
        }
    }
}
