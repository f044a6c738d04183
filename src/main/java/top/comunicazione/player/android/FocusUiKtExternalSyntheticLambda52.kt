/*
 * Holds up to four captured objects and one int, and when invoked as a composable calls one of
 * four screens chosen by kind. Each secondary constructor fixes which parameter lands in first,
 * second, third and fourth. invoke casts them back by those same positions, so a constructor and
 * its branch must change together.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.MenuTelecomando

// kind selects which composable is restarted with the captured arguments.
class FocusUiKtExternalSyntheticLambda52 private constructor(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val number: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
) {

    /**
     * Always builds kind 3: list to first, function0 to second, function to third, map to fourth.
     * The last parameter is ignored.
     */
    constructor(list: List<*>, map: Map<*, *>, number: Int, function: Function1<*, *>, function0: Function0<*>, unused: Int) :
        this(3, list, number, function0, function, map)

    /**
     * The caller passes kind, so this form serves kinds 1 and 2. Note that the parameters come in
     * the order second, fourth, third.
     */
    constructor(applicazione: Applicazione, second: Any?, fourth: Any?, third: Any?, number: Int, kind: Int) :
        this(kind, applicazione, number, second, third, fourth)

    /**
     * Always builds kind 0, with the menu entry first, function second, telecomando third and
     * function0 fourth. The last parameter is ignored.
     */
    constructor(menu: VoceMenu, number: Int, function: Function0<*>, telecomando: MenuTelecomando, function0: Function0<*>, unused: Int) :
        this(0, menu, number, function, telecomando, function0)

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // Any kind other than 0, 1 or 2 takes the TendinaStagioni branch.
        when (kind) {
            0 -> {
                // Here number is an argument to VoceMenuPuntini.
                val telecomando = third as MenuTelecomando
                val action = fourth as () -> Unit
                VoceMenuPuntini(first as VoceMenu, number, second as () -> Int?, telecomando, action)
            }
            1 -> {
                val applicazione = first as Applicazione
                val items = second as List<SezioneImp>
                val extraItems = third as List<SezioneImp>
                ImpostazioniVerticali(applicazione, items, fourth as ImpostazioniVerticaliStato, extraItems)
            }
            2 -> {
                val richiesta = fourth as PaginaSquadra.Richiesta
                val sopra = third as SquadraSopra
                PaginaSquadraCorpo(first as Applicazione, second as MainActivity, richiesta, sopra)
            }
            else -> {
                // Kind 3 passes number through as an argument.
                val list = first as List<String>
                val map = fourth as Map<String, List<Episodio>>
                val callback = third as (Int) -> Unit
                val action = second as () -> Unit
                TendinaStagioni(list, map, number, callback, action)
            }
        }
    }
}
