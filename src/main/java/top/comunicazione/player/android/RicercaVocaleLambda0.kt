/*
 * Packs five different callbacks into one function object. The integer classId picks which body
 * runs, and the three captured slots are cast to whatever that body needs, so each slot's type
 * depends on classId. Body 0 handles a speech-recognition result, 1 builds a value from a Titolo,
 * 2 applies search text to the home screen, and 3 looks up a row by index. Any other id releases a
 * preload job.
 */
package top.comunicazione.player.android

import android.speech.RecognizerIntent
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Precarica
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.di

class RicercaVocaleLambda0(
    val captured0: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val classId: Int,
) : Function1<Any?, Any?> {

    /**
     * Puts state in captured1 and function in captured2, the reverse of the parameter order,
     * because body 3 reads them from those slots; classId is fixed at 3.
     */
    constructor(list: List<*>, function: Function1<*, *>, state: MutableState<*>) : this(list, state, function, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                val r = p1 as ActivityResult
                // q is null when the result has no data, no EXTRA_RESULTS list, or an empty list;
                // only the first candidate is used.
                val q = r.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
                (captured0 as Applicazione).azione(captured1 as String, "voce " + if (q.isNullOrBlank()) "vuota" else "ok")
                if (q != null && q.isNotBlank()) {
                    (captured2 as (String) -> Unit).invoke(q)
                }
                Unit
            }
            1 -> {
                val titolo = p1 as Titolo
                val cinema = Vod.cinema(titolo, captured1 as Set<String>)
                val coppia = captured2 as Pair<Set<String>, Set<String>>
                // The pair's first and second sets are passed in that order, together with a fixed
                // true, and whatever Vod.di returns is this body's result.
                Vod.di(titolo.id, titolo.serie, captured0 as Vetrine.Etichette, cinema, coppia.first, coppia.second, true)
            }
            2 -> {
                val testo = p1 as String
                (captured2 as MutableState<String?>).value = testo
                val applicazione = captured0 as Applicazione
                applicazione.homeRicerca = testo
                val stato = captured1 as HomeStato
                // Moves the focus to the first row once there are results
                if (stato.righe.isNotEmpty()) {
                    stato.zona = HomeStato.Zona.RIGHE
                    stato.riga = 0
                }
                Unit
            }
            3 -> {
                val indice = p1 as Int
                // getOrNull turns an out-of-range index, such as 5 on a three-row list, into null
                // instead of an exception.
                val riga = (captured0 as List<RigheHome.Riga>).getOrNull(indice)
                if (riga != null && (captured2 as (RigheHome.Riga) -> Boolean)(riga)) {
                    (captured1 as MutableState<(RigheHome.Riga) -> List<Titolo>>).value.invoke(riga)
                } else {
                    null
                }
            }
            else -> {
                // Any classId other than 0 to 3, negative ones included, lands here.
                val esecutore = captured0 as Precarica.Esecutore
                val voce = captured1 as Precarica.Voce
                val lavoro = captured2 as Job
                // Removes the job only if it is still the one registered for this URL
                synchronized(esecutore.blocco) {
                    if (esecutore.lavori[voce.url] === lavoro) {
                        esecutore.lavori.remove(voce.url)
                    }
                }
                Unit
            }
        }
    }
}
