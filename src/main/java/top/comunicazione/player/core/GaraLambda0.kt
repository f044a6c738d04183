/*
 * Wraps a one-shot trigger that starts the next group of a race by passing every captured value to
 * lancia. The Ref boxes, lists, scope and deferred are handed over as the same objects, not
 * copies, so lancia works on the shared counters and results. Only the first call that finds
 * avviato false does anything; every later call does nothing.
 */
package top.comunicazione.player.core

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

class GaraLambda0(
    private val avviato: AtomicBoolean,
    private val risultato: CompletableDeferred<Any?>,
    private val dato: Any?,
    private val tentativi: CopyOnWriteArrayList<*>,
    private val scope: CoroutineScope,
    private val contatore: Ref.IntRef,
    private val lavori: ArrayList<*>,
    private val server: String?,
    private val indice: Ref.IntRef,
    private val ultimoErrore: Ref.ObjectRef<*>,
    private val accesso: Accesso,
    private val utente: String?,
    private val password: String?,
    private val prove: List<*>,
    private val candidati: List<*>,
    private val trovato: Ref.BooleanRef,
    private val forzato: Boolean,
    private val origine: String?,
    /** Fa partire il gruppo successivo della gara, con le catture di chi l'ha creata. */
    private val lancia: (CompletableDeferred<Any?>, Any?, CopyOnWriteArrayList<*>, CoroutineScope, Ref.IntRef, ArrayList<*>, String?, Ref.IntRef, Ref.ObjectRef<*>, Accesso, String?, String?, List<*>, List<*>, Ref.BooleanRef, Boolean, String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // compareAndSet changes avviato from false to true atomically, so repeated or concurrent
        // calls launch at most once in total, including calls from any other holder of the same
        // AtomicBoolean.
        if (avviato.compareAndSet(false, true)) {
            lancia(
                risultato,
                dato,
                tentativi,
                scope,
                contatore,
                lavori,
                server,
                indice,
                ultimoErrore,
                accesso,
                utente,
                password,
                prove,
                candidati,
                trovato,
                forzato,
                origine,
            )
        }
    }
}
