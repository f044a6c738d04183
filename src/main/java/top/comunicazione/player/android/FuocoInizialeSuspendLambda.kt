package top.comunicazione.player.android

// Suspend block with an empty body; invoking it completes at once.
class FuocoInizialeSuspendLambda : suspend () -> Unit {
    /**
     * Awaiting this has no side effects and never suspends the caller.
     */
    override suspend fun invoke() {
    }
}
