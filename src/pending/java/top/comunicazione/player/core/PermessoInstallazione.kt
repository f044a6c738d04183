package top.comunicazione.player.core

import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

// Connessione di scroll annidato: quando è attiva, gira alla logica di scroll i delta e le
// velocità lasciati liberi dal figlio.
class PermessoInstallazione : NestedScrollConnection {

    val memoria: Any

    // Solo quando è true i delta e le velocità residue vengono passati alla logica di scroll.
    var inAttesaDiRitorno = false

    constructor(memoria: KeyValueStore) {
        this.memoria = memoria
    }

    constructor(memoria: ScrollingLogic, inAttesaDiRitorno: Boolean) {
        this.memoria = memoria
        this.inAttesaDiRitorno = inAttesaDiRitorno
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        return Offset.Zero
    }

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (!inAttesaDiRitorno) return Offset.Zero
        // The cast succeeds only for an instance built with ScrollingLogic; the KeyValueStore
        // constructor leaves the flag false.
        val logica = memoria as ScrollingLogic
        // While this state is scrolling on its own, nothing is consumed, so the parent keeps the
        // whole leftover.
        if (logica.scrollableState.isScrollInProgress) return Offset.Zero

        // The delta is turned into this axis and direction, dispatched, then turned back, so the
        // consumed part is in the caller's coordinates.
        return logica.toOffset(
            logica.reverseIfNeeded(
                logica.scrollableState.dispatchRawDelta(
                    logica.reverseIfNeeded(logica.toFloat(available))
                )
            )
        )
    }

    override suspend fun onPreFling(
        available: Velocity,
    ): Velocity {
        return Velocity.Zero
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        if (!inAttesaDiRitorno) return Velocity.Zero

        // Quello che l'animazione non consuma resta al padre.
        val residuo = (memoria as ScrollingLogic).doFlingAnimation(available)
        // Returns the consumed part: available 1000 with residue 300 gives 700.
        return available - residuo
    }
}
