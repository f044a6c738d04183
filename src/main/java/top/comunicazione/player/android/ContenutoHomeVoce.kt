package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** Contenuto di una voce della home: carica la riga quando è visibile e la disegna secondo il tipo. */
@Composable
internal fun ContenutoHomeVoce(
    visibile: Boolean,
    app: Applicazione,
    riga: RigheHome.Riga,
    caricate: SnapshotStateMap<String, List<Titolo>>,
    versioneCaricate: SnapshotStateMap<String, String>,
    fallite: SnapshotStateMap<String, Boolean>,
    permessi: List<String>,
    nomiCategorie: Map<String, String>,
    ammessoSerie: (String) -> Boolean,
    ammessoFilm: (String) -> Boolean,
    i: Int,
    stato: HomeStato,
    touch: Boolean,
    apriDiretta: (Int, Int) -> Unit,
    apriSquadra: (Int, Int) -> Unit,
    chiediBd: (String, String) -> Unit,
    apriGenere: (Int, Int) -> Unit,
    bdGeneri: SnapshotStateMap<String, String?>,
    titoliDi: (RigheHome.Riga) -> List<Titolo>?,
    // Vero dentro una pagina a sezioni: lì il tasto apri-tutto non si mostra.
    paginaDiSezione: Boolean,
    apriTutto: ((RigheHome.Riga) -> Unit)?,
    topIds: Pair<Set<String>, Set<String>>,
    ids4k: Set<String>,
    idsCinema: Set<String>,
    apriTitolo: (Int, Titolo) -> Unit,
) {
    // Carica la riga solo quando la voce è visibile; una riga fallita non si riprova.
    // Generi/Speciali dipendono dal database dei generi: la chiave tiene conto della sua
    // versione e, se la versione segnata non coincide con quella corrente, si ricaricano.
    val versioneBd = app.generi.versione
    // GENERE and SPECIALE rows reload even when already cached if the version recorded for the row
    // differs from the current one; a row with no recorded version counts as a mismatch.
    if (visibile &&
        (riga.tipo == RigheHome.Tipo.GENERE || riga.tipo == RigheHome.Tipo.SPECIALE) &&
        (caricate[riga.id] == null || versioneCaricate[riga.id] != versioneBd) &&
        fallite[riga.id] != true) {
        // Keyed on the version too, so a version change while the row stays visible restarts the
        // load. Once the branch condition fails, the effect leaves composition.
        LaunchedEffect(riga.id, versioneBd) {
            caricaGenere(
                caricate, riga, app, permessi, nomiCategorie,
                versioneCaricate, versioneBd.orEmpty(), fallite, bdGeneri,
            )
        }
    } else if (visibile && riga.titoli == null &&
        caricate[riga.id] == null && fallite[riga.id] != true) {
        // Keyed only on the row id, so the load runs once per row while it is visible, has no
        // titles and has not failed.
        LaunchedEffect(riga.id) {
            CaricaRigaHome(riga, ammessoSerie, ammessoFilm, app, caricate, fallite).carica()
        }
    }
    when (riga.tipo) {
        RigheHome.Tipo.DIRETTA -> RigaDiretta(
            app, riga, i, stato, touch,
            { id -> apriDiretta(i, id) },
        )
        RigheHome.Tipo.SQUADRE -> RigaSquadre(
            riga, i, stato, touch,
            { s -> apriSquadra(i, s) },
        )
        // GENERE rows never reach RigaTitoli, while SPECIALE rows fall through to the branch
        // below.
        RigheHome.Tipo.GENERE ->
            // Generi TMDb sfogliabili, altrimenti la griglia delle categorie.
            if (riga.generiTmdb) RigaSfoglia(
                riga, i, stato, touch, bdGeneri, chiediBd,
            ) { g -> apriGenere(i, g) }
            else RigaGeneri(
                riga, i, stato, touch, app.graficaCategorie,
            ) { g -> apriGenere(i, g) }
        else -> {
            val titoli = titoliDi(riga)
            val aperta = fallite[riga.id] == true
            // Etichette dalle classifiche, se presenti.
            val etichette = app.vetrine.classifiche?.etichette
            // Apri-tutto solo fuori dalle pagine a sezioni e per alcuni tipi di riga
            // (alcuni solo nella sezione "home").
            val mostraApriTutto = !paginaDiSezione && when (riga.tipo.ordinal) {
                // Matches on ordinal, so reordering the Tipo entries changes which rows get the
                // open-all button.
                0, 5, 7, 8 -> true
                11, 13 -> riga.sezione == "home"
                else -> false
            }
            // When apriTutto is null the open-all click does nothing.
            RigaTitoli(
                riga, i, titoli, stato, touch, aperta, etichette,
                { t -> app.ripresaDi(t)?.let { p -> if (p.duration > 0) (p.resumeTime.toFloat() / p.duration).coerceIn(0f, 1f) else null } },
                { apriTutto?.invoke(riga) }, topIds, ids4k, idsCinema, mostraApriTutto,
            ) { t -> apriTitolo(i, t) }
        }
    }
}
