/*
 * Checks whether a map row refers to the captured Ripresa. It reads "itemId" when classId is 0 and
 * "id" for any other classId, turns that value into text and compares it with captured0.itemId.
 * Numbers are turned into text so that 42, 42L and 42.0 all match "42".
 */
package top.comunicazione.player.android

import kotlin.math.abs
import kotlin.math.floor

import top.comunicazione.player.core.Ripresa

class ApplicazioneLambda100(
    val captured0: Ripresa,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val m = p1 as Map<*, *>
        // Both branches convert the value in the same way and differ only in the key they read.
        return when (classId) {
            0 -> {
                // A missing key, or a value of another type such as a list, becomes null, so the
                // row matches only if itemId is itself null.
                m["itemId"]?.let { v ->
                    when (v) {
                        is String -> v
                        is Int, is Long -> v.toString()
                        is Number -> {
                            // Whole numbers are compared without a decimal part
                            val d = v.toDouble()
                            // The 1e15 bound limits which values lose their decimal part: 7.0
                            // gives "7" and 7.5 gives "7.5", while 1e16 keeps the Double text
                            // "1.0E16".
                            if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
                        }
                        is Boolean -> v.toString()
                        else -> null
                    }
                } == captured0.itemId
            }
            else -> {
                m["id"]?.let { v ->
                    when (v) {
                        is String -> v
                        is Int, is Long -> v.toString()
                        is Number -> {
                            val d = v.toDouble()
                            if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
                        }
                        is Boolean -> v.toString()
                        else -> null
                    }
                } == captured0.itemId
            }
        }
    }
}
