/*
 * Bundles the arguments of one of three composable calls into a single object so that the same
 * call can be made again later with the same values. Each constructor sets classId and stores its
 * arguments in the shared untyped fields, whose meaning depends on that id. invoke reads classId,
 * casts the fields back and calls PopupBase, CerchioGenere or RigaSfoglia.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/**
 * Restart lambda shared by PopupBase, CerchioGenere and RigaSfoglia;
 * [classId] selects which composable is invoked again.
 */
class FocusUiKtLambda4 {
    /**
     * Set by whichever constructor was used, to 0, 1 or 2; no other value is ever assigned.
     */
    val classId: Int

    /**
     * Each slot's meaning depends on classId: for 1, extra holds the Categoria; for 2, detail
     * holds the HomeStato and extra holds the map.
     */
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
        // Only this constructor keeps changed; the other two store their own number argument here
        // instead.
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
        this.extra = categoria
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

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Any id other than 0 or 1 goes to RigaSfoglia, and here that can only be 2.
        when (this.classId) {
            0 -> {
                PopupBase(this.subject as String?, this.detail as String?, this.extra as String?, this.action as (() -> Unit)?, this.flag, this.callback as (() -> Unit)?)
            }
            1 -> {
                // These casts are to non-null types, so a null text, categoria or callback passed
                // to the second constructor fails here, not when the object is built.
                CerchioGenere(this.subject as String, this.extra as Categoria, this.number, this.flag, this.detail as String?, this.callback as (String, String) -> Unit, this.action as () -> Unit)
            }
            else -> {
                RigaSfoglia(this.subject as RigheHome.Riga, this.number, this.detail as HomeStato, this.flag, this.extra as Map<String, String?>, this.action as (String, String) -> Unit, this.callback as (Int) -> Unit)
            }
        }
    }
}
