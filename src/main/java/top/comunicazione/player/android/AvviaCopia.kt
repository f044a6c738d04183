package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

// legge la scheda della copia e vi cerca lo stesso episodio (stessa stagione e
// stesso numero), poi prosegue sul thread principale. Se la scheda non si
// riesce a leggere si va avanti senza
suspend fun avviaCopia(
    app: Applicazione,
    copia: Titolo,
    ep: Episodio,
    r: RigheHome.Riga,
    p: PillolaSerie.Pillola,
    t: Titolo,
    infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>,
) {
    val info = try {
        app.infoTitolo(copia)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    // The first episode across all seasons with the same season and number wins; with no match, or
    // no card, ep is opened unchanged.
    val ep2 = info?.stagioni?.values?.flatten()
        ?.firstOrNull { it.stagione == ep.stagione && it.numero == ep.numero }
    sulMain {
        // The copy plays its own episode with its card; without them the original plays ep.
        PaginaModernoLambda102(ep2, info, app, r, copia, p, t, ep, infoCache)()
        // The cache is written only when the card was read, keyed as info() reads it.
        if (info != null) infoCache[(if (copia.serie) "s" else "f") + copia.id] = info
    }
}
