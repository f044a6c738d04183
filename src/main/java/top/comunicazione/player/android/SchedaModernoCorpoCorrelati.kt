/*
 * Serves as a coroutine body that asks for related titles, passing the series flag, the title id
 * and the current time in milliseconds. The response goes into the correlati state through
 * sulMainScheda.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Titolo

private class SchedaModernoCorpoCorrelati(
    private val app: Applicazione,
    private val serie: Boolean,
    private val titolo: Titolo,
    private val correlati: MutableState<Correlati.Risposta?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val list = app.correlatiModerno.di(serie, titolo.id, System.currentTimeMillis())
        sulMainScheda { correlati.value = list }
    }
}
