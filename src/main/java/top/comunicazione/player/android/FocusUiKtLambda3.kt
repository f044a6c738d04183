/*
 * Packs about thirty small single-argument callbacks into one type, where the Int given at
 * construction picks which branch of invoke runs. Every branch casts its argument to the type it
 * expects, so a mismatched argument throws ClassCastException. The branches fall into a few
 * groups: semantics setters that attach a test tag or an IdCella value, focus-property setters,
 * language-name lookups, Throwable-to-cause mappers, and formatters that turn map entries or pairs
 * into text. Branch 0 builds a second instance with classId 29 and installs it as an exit handler,
 * so the else branch becomes that handler's answer.
 */
package top.comunicazione.player.android

import android.widget.FrameLayout
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag
import androidx.media3.exoplayer.ExoPlayer
import top.comunicazione.player.Testi
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

// One class shared by several single-argument lambdas; classId selects the body.
class FocusUiKtLambda3(@JvmField val classId: Int) : (Any?) -> Any? {

    /**
     * The return value depends on the branch: Unit for setters, String or null for lookups and
     * formatters, Throwable or null for the cause mappers, and FocusRequester for the else branch.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?): Any? =
        when (this.classId) {
            // The handler built here lands in the else branch, which returns FocusRequester.Cancel
            // for every direction, so focus cannot leave this node.
            0 -> {
                (p1 as FocusProperties).exit = FocusUiKtLambda3(29) as (FocusDirection) -> FocusRequester
                Unit
            }
            1 -> {
                (p1 as SemanticsConfiguration).testTag = "vod-conto"
                Unit
            }
            2 -> {
                // Only checks that the argument is a SemanticsConfiguration and changes nothing.
                p1 as SemanticsConfiguration
                Unit
            }
            3 -> {
                p1 as Titolo
                null
            }
            4 -> {
                (p1 as FrameLayout).removeAllViews()
                Unit
            }
            5 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-blocco"
                Unit
            }
            6 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-dash"
                Unit
            }
            7 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-nome"
                Unit
            }
            8 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-riga"
                Unit
            }
            9 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-nome"
                Unit
            }
            10 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-riga"
                Unit
            }
            11 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-descrizione"
                Unit
            }
            // For codice "it", this first looks up "lingue.it" in Testi.tutte, then falls back to
            // key "it" in TestiAndroid.lingue, and yields null if neither map has it.
            12 -> {
                val codice = p1 as String
                (Testi.tutte as Map<*, *>)["lingue.".plus(codice)] as String?
                    ?: (TestiAndroid.lingue as Map<*, *>)[codice] as String?
            }
            13 -> {
                (p1 as SemanticsConfiguration).testTag = "osd-cerchio-play"
                Unit
            }
            14 -> {
                suAvviso(p1 as String)
                Unit
            }
            // Returns the argument unchanged, as a String.
            15 -> p1 as String
            16 -> (p1 as Squadre.Squadra).id
            // Writes the IdCella semantics key instead of a test tag.
            17 -> {
                (p1 as SemanticsConfiguration).set(IdCella, "squadre:tutte")
                Unit
            }
            // Same two-map lookup as branch 12.
            18 -> {
                val codice = p1 as String
                (Testi.tutte as Map<*, *>)["lingue.".plus(codice)] as String?
                    ?: (TestiAndroid.lingue as Map<*, *>)[codice] as String?
            }
            19 -> {
                p1 as Int
                Riproduttore.vivi
                Unit
            }
            20 -> {
                p1 as ExoPlayer
                Unit
            }
            // Returns null when the Throwable has no cause.
            21 -> (p1 as Throwable).cause
            22 -> (p1 as Throwable).cause
            // An entry "a" to [1, 2] becomes "a=1,2", and an empty value list gives "a=".
            23 -> {
                val voce = p1 as Map.Entry<*, *>
                val valori = (voce.value as Iterable<*>).joinToString(",")
                voce.key.toString() + "=" + valori
            }
            24 -> (p1 as Throwable).cause
            // A pair ("x", a Categoria with id 5) becomes "x:5", since the first element goes
            // through toString.
            25 -> {
                val coppia = p1 as Pair<*, *>
                val id = (coppia.second as Categoria).id
                coppia.first.toString() + ":" + id
            }
            26 -> {
                p1 as Titolo
                null
            }
            27 -> {
                p1 as Boolean
                Unit
            }
            // Marks the node as unfocusable, so the focus system skips it.
            28 -> {
                (p1 as FocusProperties).canFocus = false
                Unit
            }
            else -> {
                // Any FocusDirection gives Cancel, which is the answer used by the exit handler
                // from branch 0.
                p1 as FocusDirection
                FocusRequester.Cancel
            }
        }
}
