package top.comunicazione.player.android

import java.util.concurrent.CancellationException

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo

/**
 * Download del contenuto scelto in copia: si risolve l'episodio completo via info (come in
 * `apriEpisodioCon`) e si scarica la versione attiva; se l'info non arriva, si accoda il
 * download dalla scheda.
 */
internal suspend fun scaricaEpisodio(
    app: Applicazione,
    tv: Titolo,
    ep: Episodio,
    t: Titolo,
    stagioni: Map<String, List<Episodio>>,
) {
    val info = try {
        app.infoTitolo(tv)
    } catch (e: CancellationException) {
        // Cancellation is rethrown; any other failure queues the download from the scheda.
        throw e
    } catch (e: Exception) {
        null
    }
    val completo = info?.stagioni?.values?.flatten()
        ?.firstOrNull { it.stagione == ep.stagione && it.numero == ep.numero }
    sulMainScheda {
        // This also falls back when the info arrives but lacks this season and number.
        if (completo != null && info != null) {
            // The copy's own episode, with the copy's seasons: its ids are not the sheet's.
            app.scarica.chiedi(tv, completo, info.stagioni)
        } else {
            // Altrimenti: lista versioni della scheda.
            app.scarica.chiedi(tv, ep, stagioni)
        }
    }
}
