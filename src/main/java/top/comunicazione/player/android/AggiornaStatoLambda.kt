/*
 * Holds the results of one Live category load and writes them into the shared Compose state
 * holders when invoked. Nothing is published when the object is built; all the writes happen
 * together in invoke.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.Categoria

internal class AggiornaStatoLambda(
    private val ammesso: top.comunicazione.player.android.FiltroCategorieLambda,
    private val idVisibili: Set<String>,
    private val xxxAccese: SnapshotStateMap<String, Boolean>,
    private val conXxx: Boolean,
    private val idNascosti: Set<String>,
    private val categorie: List<Categoria>,
    private val ammessoLive: MutableState<(String) -> Boolean>,
    private val catLive: MutableState<Set<String>?>,
    private val adulteCerca: MutableState<Set<String>>,
    private val nomiCatLive: MutableState<Map<String, String>>,
) : () -> kotlin.Unit {
    override fun invoke() {
        ammessoLive.value = ammesso
        catLive.value = idVisibili
        xxxAccese["live"] = conXxx
        // This is a union with the current value, so ids hidden by earlier loads stay in the set
        // and none are removed.
        adulteCerca.value = adulteCerca.value + idNascosti
        // If two categories share an id, associate keeps the name of the later one.
        nomiCatLive.value = categorie.associate { it.id to it.nome }
    }
}
