/*
 * Loads the film list for the visible category on the film tab, storing the result, error and
 * in-progress id in the film state and logging each step.
 */
package top.comunicazione.player.android

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.XxxStato

internal suspend fun caricaFilmCategoria(
    categoriaInVista: Categoria?,
    stato: XxxStato,
    fs: XxxFilmStato,
    app: Applicazione,
) {
    val categoria = categoriaInVista ?: return
    if (stato.scheda != XxxStato.Scheda.FILM) return
    if (fs.elenco?.categoria == categoria.id) return // hai già questo
    // Only the category named in subito skips the 300 ms wait.
    if (fs.subito != categoria.id) delay(300L)
    fs.caricando = categoria.id
    app.azione("xxx", "carico la categoria ${categoria.id}")
    try {
        val elenco = app.xxxCatalogo.film(categoria.id)
        fs.elenco = elenco
        fs.errore = null
        app.azione("xxx", "categoria ${categoria.id} ${elenco.n}")
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not recorded as a load error.
        throw e
    } catch (e: Exception) {
        fs.errore = categoria.id
        app.azione("xxx", "categoria ${categoria.id} errore ${e.javaClass.simpleName}")
    } finally {
        // Clears the flag only if no later load has claimed it.
        if (fs.caricando == categoria.id) fs.caricando = null
    }
}
