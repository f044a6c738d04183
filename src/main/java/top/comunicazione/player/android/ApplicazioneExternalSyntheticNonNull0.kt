/*
 * Static helpers for compare-and-set loops and null checks over atomic arrays and field updaters.
 * Each CAS helper retries compareAndSet while the slot still holds the expected value and returns
 * false once it sees a different one. A spurious failure is therefore retried, but a real change
 * by another thread ends the attempt.
 */
package top.comunicazione.player.android

import androidx.core.view.MenuHostHelper
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
// The coroutine library's slot types are internal to it: here they are plain references.
typealias Waiter = Any
typealias Segment = Any
typealias SemaphoreAndMutexImpl = Any

abstract /*synthetic*/ class ApplicazioneExternalSyntheticNonNull0 {
    companion object {
        fun casReplaceElement(atomicReferenceArray: AtomicReferenceArray<MenuHostHelper?>, i: Int, expectedValue: MenuHostHelper?, newValue: MenuHostHelper?): Boolean {
            while (!atomicReferenceArray.compareAndSet(i, expectedValue, newValue)) {
                // Identity comparison, not equals, matching how compareAndSet judges the expected
                // value.
                if (atomicReferenceArray.get(i) !== expectedValue) {
                    return false
                }
            }
            return true
        }

        /**
         * Succeeds only when the slot is empty: it installs the waiter into a null slot and gives
         * up if another waiter is already there.
         */
        fun casInsertWaiter(atomicReferenceArray: AtomicReferenceArray<Waiter?>, i: Int, newValue: Waiter?): Boolean {
            while (!atomicReferenceArray.compareAndSet(i, null, newValue)) {
                if (atomicReferenceArray.get(i) !== null) {
                    return false
                }
            }
            return true
        }

        fun casSetSegment(atomicReferenceFieldUpdater: AtomicReferenceFieldUpdater<SemaphoreAndMutexImpl, Segment?>, semaphoreAndMutexImpl: SemaphoreAndMutexImpl, expectedValue: Segment?, newValue: Segment?): Boolean {
            while (!atomicReferenceFieldUpdater.compareAndSet(semaphoreAndMutexImpl, expectedValue, newValue)) {
                if (atomicReferenceFieldUpdater.get(semaphoreAndMutexImpl) !== expectedValue) {
                    return false
                }
            }
            return true
        }

        /**
         * Plain null test; the list contents are not examined.
         */
        fun isNonNullArrayList(y: ArrayList<*>?): Boolean {
            return y != null
        }

        fun isNonNullList(y: List<*>?): Boolean {
            return y != null
        }
    }
}
