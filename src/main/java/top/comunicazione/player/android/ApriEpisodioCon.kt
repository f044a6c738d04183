package top.comunicazione.player.android

import java.util.concurrent.CancellationException

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione

internal suspend fun apriEpisodioCon(
    app: Applicazione,
    tv: Titolo,
    ep: Episodio,
    v: Versione,
    daMs: Long,
    t: Titolo,
    stagioni: Map<String, List<Episodio>>,
) {
    /**
     * Apre un episodio (dalla copia) con UNA versione già scelta in copia: si risolve
     * l'episodio completo via info, poi si apre il player. Se l'info o l'episodio non
     * arrivano, apertura normale.
     */
    val info = try {
        app.infoTitolo(tv)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of falling back; any other
        // failure counts as missing info.
        throw e
    } catch (e: Exception) {
        null
    }
    // Matches on season and episode number across all seasons; the first match wins.
    val completo = info?.stagioni?.values?.flatten()
        ?.firstOrNull { it.stagione == ep.stagione && it.numero == ep.numero }
    sulMainScheda {
        // The info check lets info.stagioni be used below; it always holds when completo does.
        if (completo != null && info != null) {
            app.azione("scheda", "episodio ${completo.id} (copia ${v.id})")
            app.apriPlayer(
                RichiestaVod(tv, completo, info.stagioni, daMs, t.nome),
            )
        } else {
            apriEpisodio(app, t, stagioni, ep, daMs)
        }
    }
}

/** Apre l'episodio [ep] di [t] dal punto [daMs]. */
internal fun apriEpisodio(app: Applicazione, t: Titolo, stagioni: Map<String, List<Episodio>>, ep: Episodio, daMs: Long) {
    app.azione("scheda", "episodio " + ep.id)
    app.apriPlayer(RichiestaVod(t, ep, stagioni, daMs, t.nome))
}
