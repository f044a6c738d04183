package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome

/** Una riga della home, dentro [RigaAVideo]. */
@Composable
private fun VoceRigaHome(
    index: Int,
    riga: RigheHome.Riga,
    app: Applicazione,
    caricate: MutableMap<String, List<Media>>,
    versioneCaricate: SnapshotStateMap<String, Int>,
    fallite: Map<String, Boolean>,
    permessi: List<Side>,
    nomiCategorie: Map<Int, String>,
    bdGeneri: Map<Int, String>,
    ammessoSerie: (Media) -> Boolean,
    ammessoFilm: (Media) -> Boolean,
    stato: HomeStato,
    touch: Boolean,
    apriDiretta: (CanaleDiretta, Media?) -> Unit,
    apriSquadra: (SquadraIn, MiaSquadra) -> Unit,
    chiediBd: (Media, Int) -> Unit,
    apriGenere: (String, () -> List<Media>) -> Unit,
    titoliDi: (String) -> List<Media>,
    paginaDiSezione: Boolean,
    apriTutto: (RigheHome.Riga) -> Unit,
    topIds: Pair<List<String>, List<String>>,
    ids4k: Set<String>,
    idsCinema: Set<String>,
    apriTitolo: (Media, Int) -> Unit
) {
    RigaAVideo(riga.id) {
        // The argument order differs from this function's own: app comes before riga, and index is
        // passed after ammessoFilm rather than first. Keep the positions matched when either
        // signature changes.
        ContenutoRigaHome(
            app, riga, caricate, versioneCaricate, fallite, permessi, nomiCategorie,
            bdGeneri, ammessoSerie, ammessoFilm, index, stato, touch, apriDiretta,
            apriSquadra, chiediBd, apriGenere, titoliDi, paginaDiSezione, apriTutto,
            topIds, ids4k, idsCinema, apriTitolo
        )
    }
}
