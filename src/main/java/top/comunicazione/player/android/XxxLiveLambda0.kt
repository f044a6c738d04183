/*
 * Serves three roles around one channel, chosen by kind. Kind 0 and any unknown kind tag a
 * semantics configuration with the channel's stream id under IdCella. Kind 1 tests whether another
 * Canale has the same stream id. Kind 2 reads "stream_id" from a map, turns it into text and
 * compares that text with the channel's id.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import kotlin.math.abs
import kotlin.math.floor
import top.comunicazione.player.core.Canale

class XxxLiveLambda0(
    private val canale: Canale,
    private val kind: Int,
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any =
        if (kind == 0) {
            val configuration = p1 as SemanticsConfiguration
            configuration.set(IdCella, canale.streamId)
        } else if (kind == 1) {
    val altro = p1 as Canale
    val set = Applicazione.PAGINE_CONTENUTI
    altro.streamId == canale.streamId
} else if (kind == 2) {
    val map = p1 as Map<*, *>

    val set = Applicazione.PAGINE_CONTENUTI
    val valore = map["stream_id"]
    // Whole numbers are compared without a decimal part
    val streamId = if (valore == null) null else if (valore is String) valore else if (valore is Int || valore is Long) valore.toString() else if (valore is Number) {
        val doubleValue = valore.toDouble()
        // For example, 42.0 becomes "42" and 42.5 stays "42.5". A value of 1e15 or more keeps
        // Double text such as "1.0E15".
        if (doubleValue == floor(doubleValue) && abs(doubleValue) < 1e15) doubleValue.toLong().toString() else doubleValue.toString()
    } else if (valore is Boolean) valore.toString() else null
    streamId == canale.streamId
} else {
    val configuration = p1 as SemanticsConfiguration
    configuration.set(IdCella, canale.streamId)
}
}
