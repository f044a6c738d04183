/*
 * Fetches and fills one genre row of the home. The popular row, when its page has a non-empty
 * evidenza, gets a BD choice from Vod.scegli and a popular page of at most 53 entries, and the two
 * are merged by Vod.rigaPopolari. Every other row is fetched from righeServer. Results and
 * failures are written to the shared maps only inside sulMain.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.rigaPopolari
import top.comunicazione.player.core.scegli

/** Carica una singola riga-genere della home. */
suspend fun caricaGenere(
    caricate: MutableMap<String, List<Titolo>>,
    riga: RigheHome.Riga,
    applicazione: Applicazione,
    permessi: List<String>,
    nomiCategorie: Map<String, String>,
    versioneCaricate: SnapshotStateMap<String, String>,
    versioneGeneri: String,
    fallite: MutableMap<String, Boolean>,
    bdGeneri: MutableMap<String, String?>
) {
    val genere = riga.genere
    // This is captured before any fetch, and it decides the failure path: a row that already has a
    // list keeps it and is stamped with the current version instead of being flagged as failed.
    val gia = caricate[riga.id] != null
    try {
        // Popolari con evidenza BD: pagina dei popolari unita alla scelta BD;
        // altrimenti la riga del genere dal server.
        val da = if (genere!!.id == "r-popolari") applicazione.generi.righe(riga.sezione!!, permessi) else null
        // For any genre other than r-popolari, da is null, so bd is null too and the plain server
        // row is used.
        val bd = if (da != null && da.evidenza.isNotEmpty())
            Vod.scegli(da, riga.sezione!!, permessi.toHashSet(), nomiCategorie, applicazione.semeSessione)
        else null
        // Example: for genre r-azione, bd is null and righeServer.riga is called; for r-popolari
        // with a BD choice, the page is generi.pagina capped at limit 53.
        val p = if (bd == null) applicazione.righeServer.riga(riga.sezione!!, genere.id, permessi)
        else applicazione.generi.pagina(riga.sezione!!, "r-popolari", permessi, limit = 53)
        // A null page is handled exactly like the generic exception below: it is logged, and then
        // either the version is stamped or the row is flagged in fallite.
        if (p == null) {
            applicazione.azione("home", "genere non caricato ${riga.id}")
            sulMain {
                if (gia) versioneCaricate[riga.id] = versioneGeneri else fallite[riga.id] = true
            }
            return
        }
        val lista = Xui.titoli(p.voci, riga.sezione!!, permessi.toHashSet(), nomiCategorie).let { elenco ->
            if (bd != null) Vod.rigaPopolari(elenco, bd) else elenco
        }
        // The list, its version and its bd are updated together in one main-thread block after the
        // fetch.
        sulMain {
            caricate[riga.id] = lista
            versioneCaricate[riga.id] = versioneGeneri
            // If the page has no entries, this stores null.
            bdGeneri[riga.id] = p.voci.firstOrNull()?.bd
        }
    } catch (e: CancellationException) {
        // This is rethrown so that cancelling the coroutine is not counted as a failed genre.
        throw e
    } catch (_: Exception) {
        applicazione.azione("home", "genere non caricato ${riga.id}")
        sulMain {
            if (gia) versioneCaricate[riga.id] = versioneGeneri else fallite[riga.id] = true
        }
    }
}
