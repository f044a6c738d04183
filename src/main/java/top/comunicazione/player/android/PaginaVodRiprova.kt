/*
 * Holds a retry action as a plain function value. Invoking it logs the retry through app.azione
 * with the current error text. If an error is set, it launches caricaRiprova in the given scope,
 * forwarding all the page state the action was built with.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Titolo

/**
 * Implements () -> Unit so an instance can be passed wherever a no-argument callback is expected,
 * and invoke itself writes none of the states it holds.
 */
internal class PaginaVodRiprova(
    private val app: Applicazione,
    private val testo: String,
    private val errore: MutableState<String?>,
    private val scope: CoroutineScope,
    private val ordinati: TitoliOrdinati,
    private val contatore: AtomicInteger,
    private val caricato: Ref.BooleanRef,
    private val indice: MutableIntState,
    private val conteggio: MutableIntState,
    private val stato15: MutableState<String>,
    private val versione16: MutableIntState,
    private val flag: Boolean,
    private val stato18: MutableState<List<Titolo>>,
    private val stato19: MutableState<List<Titolo>>,
    private val stato20: MutableState<List<Titolo>>,
    private val stato21: MutableState<(String?) -> Boolean>,
    private val stato22: MutableState<(String?) -> Boolean>,
    private val stato23: MutableState<Boolean>,
    private val stato24: MutableState<List<Categoria>>
) : () -> Unit {
    override fun invoke() {
        kotlin.run {
            // The log text is built before the null check, so with no error it reads "riprova
            // null" and is still logged.
            val t = "riprova ${errore.value}"
            app.azione(testo, t)
            // Read once into e so the launched coroutine gets a non-null snapshot even if errore
            // changes afterwards.
            val e = errore.value
            if (e == null) return@run
            scope.launch {
                caricaRiprova(
                    e, ordinati, contatore, caricato, app, testo, scope, indice,
                    errore, conteggio, stato15, versione16, flag, stato18, stato19,
                    stato20, stato21, stato22, stato23, stato24
                )
            }
            Unit
        }
    }
}
