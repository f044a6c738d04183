/*
 * Wraps a no-argument function together with a numeric selector; invoke runs the wrapped function
 * once and returns Unit, discarding whatever that function returned. Every branch, including the
 * fallback for values outside 0 to 28, does the same thing, so classId does not change the
 * behavior and any integer is accepted.
 */
package top.comunicazione.player.android

/**
 * funzione is called each time invoke runs, and nothing it returns is kept, so a caller that needs
 * its value must call it directly.
 */
class PlayerKtExternalSyntheticLambda6(val classId: Int, val funzione: Function0<Any?>) : Function0<Any?> {

    /**
     * Returns Unit rather than the wrapped function's result, so a Function0<Any?> that yields a
     * value is reduced to a call made only for its effects.
     */
    override fun invoke(): Any? {
        val function0 = funzione
        // Branches 0 through 28 and else are identical, so a new id behaves the same as the
        // existing ones through the fallback.
        when (classId) {
            0 -> {
                // Any exception thrown by the wrapped function reaches the caller unchanged, since
                // nothing here catches it.
                function0.invoke()
                return Unit
            }
            1 -> {
                function0.invoke()
                return Unit
            }
            2 -> {
                function0.invoke()
                return Unit
            }
            3 -> {
                function0.invoke()
                return Unit
            }
            4 -> {
                function0.invoke()
                return Unit
            }
            5 -> {
                function0.invoke()
                return Unit
            }
            6 -> {
                function0.invoke()
                return Unit
            }
            7 -> {
                function0.invoke()
                return Unit
            }
            8 -> {
                function0.invoke()
                return Unit
            }
            9 -> {
                function0.invoke()
                return Unit
            }
            10 -> {
                function0.invoke()
                return Unit
            }
            11 -> {
                function0.invoke()
                return Unit
            }
            12 -> {
                function0.invoke()
                return Unit
            }
            13 -> {
                function0.invoke()
                return Unit
            }
            14 -> {
                function0.invoke()
                return Unit
            }
            15 -> {
                function0.invoke()
                return Unit
            }
            16 -> {
                function0.invoke()
                return Unit
            }
            17 -> {
                function0.invoke()
                return Unit
            }
            18 -> {
                function0.invoke()
                return Unit
            }
            19 -> {
                function0.invoke()
                return Unit
            }
            20 -> {
                function0.invoke()
                return Unit
            }
            21 -> {
                function0.invoke()
                return Unit
            }
            22 -> {
                function0.invoke()
                return Unit
            }
            23 -> {
                function0.invoke()
                return Unit
            }
            24 -> {
                function0.invoke()
                return Unit
            }
            25 -> {
                function0.invoke()
                return Unit
            }
            26 -> {
                function0.invoke()
                return Unit
            }
            27 -> {
                function0.invoke()
                return Unit
            }
            28 -> {
                function0.invoke()
                return Unit
            }
            else -> {
                // Reached for negative ids and for ids above 28, and behaves exactly like the
                // numbered branches.
                function0.invoke()
                return Unit
            }
        }
    }
}
