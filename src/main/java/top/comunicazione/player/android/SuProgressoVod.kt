/*
 * Handles playback progress for a VOD, taking position and duration in milliseconds. Each call
 * records a Ripresa in seconds and saves it through salvaPosizione.salva at most once every 5
 * seconds. For episodes, it drives a countdown state during the last 10 seconds. At the end it
 * either opens the neighbouring episode or goes back, and avanzamentoInCorso keeps the end from
 * being handled twice.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.SalvaPosizione
import top.comunicazione.player.core.Vod

class SuProgressoVod(
    private val salvaPosizione: SalvaPosizione,
    private val avanzamentoInCorso: Ref.BooleanRef,
    private val applicazione: Applicazione,
    private val richiesta: MutableState<RichiestaVod>,
    private val contoAllaRovescia: MutableState<Any?>,
    private val riproduttore: Riproduttore,
    private val statoIntero: MutableIntState,
) : (Long, Long) -> Unit {
    override fun invoke(posizione: Long, durata: Long) {
        val r = richiesta.value
        val idStream = r.titolo.id
        val episodio = r.episodio
        val idEpisodio = episodio?.id
        // Integer division truncates, so a posizione of 12,999 ms is stored as 12 s. The last
        // argument marks an episode.
        val current = Ripresa(idStream, idEpisodio, posizione / 1000, durata / 1000, episodio != null)
        // visto changes on every call, while salvato changes only when the throttle below allows a
        // save.
        salvaPosizione.visto = current
        // Salva al massimo una volta ogni 5 secondi
        if (System.currentTimeMillis() - salvaPosizione.ultimoSalvataggio > 5000L) {
            salvaPosizione.ultimoSalvataggio = System.currentTimeMillis()
            salvaPosizione.salvato = current
            salvaPosizione.salva.invoke(current)
        }
        if (episodio != null) {
            // Secondi rimasti alla fine dell'episodio; il conto alla rovescia appare negli ultimi 10
            val rimasto = if (durata <= 0L) Int.MAX_VALUE else ceil((durata - posizione) / 1000.0).coerceAtLeast(0.0).toInt()
            contoAllaRovescia.value = if (rimasto <= 10) rimasto else null
            if (rimasto <= 0) {
                // The flag is cleared only when a next episode is found. After going back it stays
                // true.
                if (!avanzamentoInCorso.element) {
                    avanzamentoInCorso.element = true
                    val extra = applicazione.archivio.selezionata()?.extra
                    // A selected profile's extra can switch autoplay off; otherwise the archive
                    // setting decides.
                    val riproduzioneAuto = if (extra != null) {
                        if (Profili.autoplaySpenta(extra)) false else applicazione.archivio.riproduzioneAutomatica()
                    } else {
                        applicazione.archivio.riproduzioneAutomatica()
                    }
                    val episodioSuccessivo = if (riproduzioneAuto) Ordine.paginaPlayerVodVicino(r, 1) else null
                    if (episodioSuccessivo != null) {
                        avanzamentoInCorso.element = false
                        val id = episodioSuccessivo.id
                        val titolo = r.titolo
                        val ripresa = applicazione.ripresaDi(titolo, id)
                        // A saved position is reused only if it is past 5 seconds and Vod.finito
                        // says it is not finished; otherwise playback starts at 0.
                        val inizio = if (ripresa != null && ripresa.resumeTime > 5L && !Vod.finito(ripresa.resumeTime, ripresa.duration)) {
                            ripresa.resumeTime
                        } else {
                            null
                        }
                        // resumeTime is in seconds and is converted back to milliseconds, so 95
                        // becomes 95,000. The title, stagioni and nomeSerie are carried over
                        // unchanged.
                        val richiestaVod2 = RichiestaVod(titolo, episodioSuccessivo, r.stagioni, (inizio ?: 0L) * 1000, r.nomeSerie)
                        Ordine.paginaPlayerVodApri(salvaPosizione, applicazione, riproduttore, richiesta, contoAllaRovescia, statoIntero, richiestaVod2)
                    } else {
                        applicazione.navigazione.indietro()
                    }
                }
            }
        }
    }
}
