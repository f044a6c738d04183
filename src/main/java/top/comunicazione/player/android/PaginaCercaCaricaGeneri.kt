/*
 * Loads the genre rows for the home view of search, but only when active and some references are
 * permitted. It publishes them to righeGeneri on the main-thread path, as null after a failed
 * load; cancellation is rethrown.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.Xui

internal suspend fun paginaCercaCaricaGeneri(
    attiva: Boolean,
    dati: Filtro,
    catalogoFilm: List<Categoria>?,
    catalogoSerie: List<Categoria>?,
    app: Applicazione,
    righeGeneri: MutableState<GeneriTmdb.Righe?>,
) {
    if (!attiva) return
    // Both catalogues must be non-null here, because a null one throws before any load.
    val riferimenti = Xui.permessi("home", dati, catalogoFilm!!, catalogoSerie!!)
    if (riferimenti.isEmpty()) return
    val righe = try {
        app.generi.righe("home", riferimenti)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    Ordine.sulMainCerca { righeGeneri.value = righe }
}
