package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.Playlist

// Elimina il profilo sul server; se riesce, cancella anche i suoi dati locali
// e torna indietro.
internal suspend fun eliminaProfilo(
    app: Applicazione,
    sorgente: Playlist,
    nElimina: Int?,
    bozza: MutableState<GestioneProfili.Bozza>
) {
    val r = app.salvaProfilo(sorgente, GestioneProfili.richiesta("cancella", null, bozza.value.n))
    // Any status other than 200 stops here, so local data is kept and the page stays open.
    if (r.stato != 200) {
        suAvviso(GestioneProfili.testo(r.codice, r.stato))
        return
    }
    if (nElimina != null) {
        // Cancellation is rethrown so it still propagates. Other local failures are ignored
        // because the server deletion already succeeded.
        try { app.pulizia.cancellaDelProfilo(sorgente.playlistName, nElimina) } catch (e: CancellationException) { throw e } catch (_: Exception) { /* il profilo è già eliminato sul server */ }
    }
    suAvviso("Profilo eliminato")
    app.navigazione.indietro()
}
