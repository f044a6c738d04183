package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** Una riga della home, dentro [RigaAVideo]. */
@Composable
internal fun VoceRigaHome(
    index: Int,
    riga: RigheHome.Riga,
    app: Applicazione,
    caricate: SnapshotStateMap<String, List<Titolo>>,
    versioneCaricate: SnapshotStateMap<String, String>,
    fallite: SnapshotStateMap<String, Boolean>,
    permessi: List<String>,
    nomiCategorie: Map<String, String>,
    bdGeneri: SnapshotStateMap<String, String?>,
    ammessoSerie: (String) -> Boolean,
    ammessoFilm: (String) -> Boolean,
    stato: HomeStato,
    touch: Boolean,
    apriDiretta: (Int, Int) -> Unit,
    apriSquadra: (Int, Int) -> Unit,
    chiediBd: (String, String) -> Unit,
    apriGenere: (Int, Int) -> Unit,
    titoliDi: (RigheHome.Riga) -> List<Titolo>?,
    paginaDiSezione: Boolean,
    apriTutto: (RigheHome.Riga) -> Unit,
    topIds: Pair<Set<String>, Set<String>>,
    ids4k: Set<String>,
    idsCinema: Set<String>,
    apriTitolo: (Int, Titolo) -> Unit
) {
    RigaAVideo(riga.id) { visibile ->
        // The argument order differs from this function's own: app comes before riga, and index is
        // passed after ammessoFilm rather than first. Keep the positions matched when either
        // signature changes.
        // bdGeneri too goes after apriGenere rather than after nomiCategorie.
        ContenutoHomeVoce(
            visibile, app, riga, caricate, versioneCaricate, fallite, permessi, nomiCategorie,
            ammessoSerie, ammessoFilm, index, stato, touch, apriDiretta,
            apriSquadra, chiediBd, apriGenere, bdGeneri, titoliDi, paginaDiSezione, apriTutto,
            topIds, ids4k, idsCinema, apriTitolo
        )
    }
}
