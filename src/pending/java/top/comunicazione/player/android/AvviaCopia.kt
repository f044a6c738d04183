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
        app.apriPlayer(RichiestaVod(copia, ep2 ?: ep, info?.stagioni ?: emptyMap(), p.daMs, t.nome))
        // The cache is written only when the card was read, keyed by the copy's id.
        if (info != null) infoCache[copia.id] = info
    }
}
