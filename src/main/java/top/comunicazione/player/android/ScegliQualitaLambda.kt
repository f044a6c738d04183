/*
 * Adapts scegliQualita to an (Int) -> Unit callback: the fifteen captured values are stored
 * loosely typed and, on each call, passed on with the incoming Int placed first. The casts restore
 * the element types that scegliQualita declares. Generic arguments are erased at run time, so the
 * casts check only the outer type (MutableState, SnapshotStateMap, List, HashMap), and a wrong
 * element type shows up only where an element is used.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

/**
 * Needed because casts to parameterised types cannot be verified and would otherwise raise
 * warnings.
 */
@Suppress("UNCHECKED_CAST")
internal class ScegliQualitaLambda(
    private val `$visuale$delegate`: MutableState<Any?>,
    private val `$app`: Applicazione,
    private val `$seriePreferitaAttiva`: SnapshotStateMap<Any?, Any?>,
    private val `$titoloCorrente`: List<*>,
    private val `$avanzamenti`: HashMap<Any?, Any?>,
    private val `$contesto`: List<*>,
    private val `$sipariMappa`: HashMap<Any?, Any?>,
    private val `$home`: HomeStato,
    private val `$scheda$delegate`: MutableState<Any?>,
    private val `$piuScuri`: Boolean,
    private val `$editoGesto`: SchedaSopraStato,
    private val `$alias`: Pagina,
    private val `$immaginiRigo`: ImmaginiRigo,
    private val `$animaScheda`: SchedaSopraAnimazione,
    private val `$schedaStep$delegate`: MutableState<Any?>
) : (Int) -> Unit {
    /**
     * The captured references are passed on as they are, so anything scegliQualita changes through
     * them is seen by every other holder.
     */
    override fun invoke(p0: Int) {
        scegliQualita(
            p0,
            `$visuale$delegate` as MutableState<SceltaQualitaTessera?>,
            `$app`,
            `$seriePreferitaAttiva` as SnapshotStateMap<String, Applicazione.InfoTitolo>,
            `$titoloCorrente` as List<CercaPillole.Pillola>,
            `$avanzamenti` as HashMap<String, String>,
            `$contesto` as List<PiuCercati.Scelta>,
            `$sipariMappa` as HashMap<String, String>,
            `$home`,
            `$scheda$delegate` as MutableState<Triple<String, Int?, Titolo>?>,
            `$piuScuri`,
            `$editoGesto`,
            `$alias`,
            `$immaginiRigo`,
            `$animaScheda`,
            `$schedaStep$delegate` as MutableState<Squadre.Squadra?>,
        )
    }
}
