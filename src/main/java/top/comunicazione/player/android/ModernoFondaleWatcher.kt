/*
 * Watches the backdrop's genre selection and, whenever its section or category id changes, decides
 * whether to request a genre lookup through chiediBd, passing along the shared map, permission
 * list and in-flight set it was built with.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.flow.collectLatest
import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.GruppiCategorie
import java.util.HashSet

internal class ModernoFondaleWatcher(
    private val fondale: MutableState<Fondale?>,
    private val bdGeneri: SnapshotStateMap<String, String?>,
    private val permessi: List<String>,
    private val bdInVolo: HashSet<String>,
    private val app: Applicazione,
) {
    suspend fun run() {
        // The flow emits only when the section/category pair changes, and collectLatest cancels an
        // unfinished pass when a newer pair arrives.
        snapshotFlow { genereDelFondale(fondale)?.let { it.sezione to it.categoria.id } }.collectLatest { pf ->
            if (pf != null) {
                // The genre is read again from fondale instead of being rebuilt from pf, so the
                // full category name is available.
                val g = genereDelFondale(fondale)
                if (g != null) {
                    val idC = g.categoria.id
                    val nomeC = g.categoria.nome
                    // catL is null for "tutti", for any id starting with "p" and for any id
                    // GruppiCategorie.eCategoria accepts; otherwise it is whatever Generi.chiave
                    // returns, so id "p7" always leads to a request.
                    val catL = if (idC == "tutti" || idC.startsWith("p") ||
                        GruppiCategorie.eCategoria(idC)
                    ) null else Generi.chiave(nomeC)
                    // Nessuna chiave di genere nota per questa categoria: richiedila
                    if (catL == null) {
                        chiediBd(bdGeneri, permessi, bdInVolo, app, g.sezione, g.categoria.id)
                    }
                }
            }
        }
    }
}
