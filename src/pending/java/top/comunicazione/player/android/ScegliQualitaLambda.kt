package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.SchedaSopraStato

/**
 * Binds the home screen state for modernoScegliQualita and passes the chosen index straight
 * through. The MutableState holders are passed as holders, so later writes to them stay visible;
 * the Booleans are fixed at construction.
 */
class ScegliQualitaLambda(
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
    override fun invoke(p0: Int) {
        modernoScegliQualita(
            `visuale$delegate` = `$visuale$delegate`,
            app = `$app`,
            seriePreferitaAttiva = `$seriePreferitaAttiva`,
            titoloCorrente = `$titoloCorrente`,
            avanzamenti = `$avanzamenti`,
            contesto = `$contesto`,
            sipariMappa = `$sipariMappa`,
            home = `$home`,
            `scheda$delegate` = `$scheda$delegate`,
            piuScuri = `$piuScuri`,
            editoGesto = `$editoGesto`,
            alias = `$alias`,
            immaginiRigo = `$immaginiRigo`,
            animaScheda = `$animaScheda`,
            `schedaStep$delegate` = `$schedaStep$delegate`,
            indice = p0
        )
    }
}
