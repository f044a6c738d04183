/*
 * Compose semantics setters chosen by classId: branch 0 tags an arrow "freccia" or "freccia-fuoco"
 * and describes it with testo; otherwise it tags a group "gruppo-fuoco" when fuoco is true, else
 * "gruppo-" plus testo.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.testTag

class PaginaCategorieLambda26(private val classId: Int, private val testo: String, private val fuoco: Boolean): Function1<Any?, Any?> {
public operator override fun invoke(p: Any?): Any? = when(classId) {
0 -> {
    val it = p as SemanticsConfiguration
    it.testTag = if (fuoco) "freccia-fuoco" else "freccia"
   it.contentDescription = testo
}
else -> {
    val it = p as SemanticsConfiguration
    it.testTag = if (fuoco) {
        "gruppo-fuoco"
        } else {
        "gruppo-$testo"
        }
 }
}
}
