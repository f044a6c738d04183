package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import top.comunicazione.player.core.MenuTelecomando

// kind selects which composable is restarted with the captured arguments.
class FocusUiKtExternalSyntheticLambda52 private constructor(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val number: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Puts list in first, function0 in second, function in third and map in fourth, as kind 3
     * reads them. The trailing Int is ignored.
     */
    constructor(list: List<*>, map: Map<*, *>, number: Int, function: Function1<*, *>, function0: Function0<*>, unused: Int) :
        this(3, list, number, function0, function, map)

    /**
     * Parameters are named after the fields they fill, so fourth comes before third in this list.
     */
    constructor(applicazione: Applicazione, second: Any?, fourth: Any?, third: Any?, number: Int, kind: Int) :
        this(kind, applicazione, number, second, third, fourth)

    /**
     * Always builds kind 0; the trailing Int is ignored.
     */
    constructor(menu: VoceMenu, number: Int, function: Function0<*>, telecomando: MenuTelecomando, function0: Function0<*>, unused: Int) :
        this(0, menu, number, function, telecomando, function0)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Any?, ignored: Any?): Any? {
        val impl = composer as Composer
        when (kind) {
            0 -> {
                // Here number is an argument to VoceMenuPuntini, not flags, so the flags are
                // fixed.
                val flags = updateChangedFlags(1)
                val telecomando = third as MenuTelecomando
                val action = fourth as () -> Unit
                VoceMenuPuntini(first as VoceMenu, number, second as () -> Unit, telecomando, action, impl, flags)
                return Unit
            }
            1 -> {
                // In kinds 1 and 2 number holds the caller's changed flags, combined with 1 before
                // the restart.
                val flags = updateChangedFlags(number or 1)
                val applicazione = first as Applicazione
                val items = second as ArrayList<*>
                val extraItems = third as List<*>
                ImpostazioniVerticali(applicazione, items, fourth as ImpostazioniVerticaliStato, extraItems, impl, flags)
                return Unit
            }
            2 -> {
                val flags = updateChangedFlags(number or 1)
                val richiesta = fourth as PaginaSquadra.Richiesta
                val sopra = third as SquadraSopra
                PaginaSquadraCorpo(first as Applicazione, second as MainActivity, richiesta, sopra, impl, flags)
                return Unit
            }
            else -> {
                // Kind 3 also uses fixed flags and passes number through as an argument.
                val flags = updateChangedFlags(27649)
                val list = first as List<*>
                val map = fourth as Map<*, *>
                val callback = third as Function1<*, *>
                val action = second as Function0<*>
                TendinaStagioni(list, map, number, callback, action, impl, flags)
                return Unit
            }
        }
    }
}
