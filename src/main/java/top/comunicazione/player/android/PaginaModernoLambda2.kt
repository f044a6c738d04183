/*
 * Keeps a FondaleTv call's arguments for later recomposition; invoke forwards only applicazione,
 * fondale, avanzamenti and indiceSerie.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

// Ricompone FondaleTv; il flag passato al costruttore non viene usato
internal class PaginaModernoLambda2(
    private val applicazione: Applicazione,
    private val fondale: Fondale,
    private val onCarica: kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Unit>?,
    private val tasti: TastiFondale,
    private val avanzamenti: SnapshotStateMap<String, Applicazione.InfoTitolo>,
    private val indiceSerie: Int,
    private val nomiSerie: List<String>?,
    private val episodioCorrente: Int?,
    changed: Int
) {
    @Composable
    operator fun invoke() { FondaleTv(applicazione, fondale, avanzamenti, indiceSerie) }
}
