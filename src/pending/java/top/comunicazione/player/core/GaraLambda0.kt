package top.comunicazione.player.core

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * The Ref holders let launched attempts share mutable counters, the last error and the found flag
 * with the creating code.
 */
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
    /** Fa partire il gruppo successivo della gara. */
    private val lancia: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // compareAndSet makes lancia run at most once per avviato flag, even with repeated or
        // concurrent invocations; later calls do nothing.
        if (avviato.compareAndSet(false, true)) {
            lancia()
        }
    }
}
