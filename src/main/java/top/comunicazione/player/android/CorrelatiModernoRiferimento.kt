/*
 * Bundles several one-argument callbacks into a single FunctionReferenceImpl subclass. The classId
 * given to the constructor picks the branch that invoke runs against the stored receiver. The
 * secondary constructors build the references for Applicazione.inFondo and SceltaPrivacy.scegli,
 * so the two focus branches can only come from the primary constructor with a
 * FocusGroupPropertiesNode receiver. The file-level suppression lets the code reach Compose
 * internal members such as requestInteropFocus and requireOwner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package top.comunicazione.player.android

import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.requestInteropFocus
import androidx.compose.ui.focus.toAndroidFocusDirection
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.viewinterop.FocusGroupPropertiesNode
import androidx.compose.ui.viewinterop.containsDescendant
import androidx.compose.ui.viewinterop.getCurrentlyFocusedRect
import androidx.compose.ui.viewinterop.getView
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/** Riferimento a funzione condiviso: [classId] sceglie fra `Applicazione.inFondo` (0),
 *  ingresso (1) e uscita (2) del fuoco in un [FocusGroupPropertiesNode] e `SceltaPrivacy.scegli`. */
internal class CorrelatiModernoRiferimento(
    arita: Int,
    ricevente: Any?,
    proprietario: Class<*>,
    nome: String,
    firma: String,
    flags: Int,
    private val classId: Int,
) : FunctionReferenceImpl(arita, ricevente, proprietario, nome, firma, flags), (Any?) -> Any? {

    /**
     * The receiver is typed Any? here, but branch 0 of invoke casts it to Applicazione.
     */
    constructor(applicazione: Any?) : this(1, applicazione, Applicazione::class.java, "inFondo", "inFondo(Lkotlin/jvm/functions/Function1;)V", 0, 0)

    /**
     * classId 3 matches no explicit branch, so invoke falls to the else arm and passes its
     * argument to scegli cast to Boolean.
     */
    constructor(privacy: SceltaPrivacy) : this(1, privacy, SceltaPrivacy::class.java, "scegli", "scegli(Z)V", 0, 3)

    public override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                // The block is launched on the application scope without being awaited, so invoke
                // returns Unit without waiting for the block.
                @Suppress("UNCHECKED_CAST") val blocco = p1 as suspend () -> Unit
                (receiver as Applicazione).scope.launch { blocco() }
                return Unit
            }
            1 -> {
                val direzione = p1 as FocusDirection
                val nodo = receiver as FocusGroupPropertiesNode
                val view = nodo.getView()
                // When focus enters and neither the view nor a descendant holds it, the view is
                // asked to take focus from the currently focused rect. A refusal cancels the
                // Compose move.
                return if (!view.isFocused && !view.hasFocus()) {
                    val focusOwner = (nodo.requireOwner() as AndroidComposeView).focusOwner
                    val host = nodo.requireOwner() as View
                    if (view.requestInteropFocus(direzione.toAndroidFocusDirection(), getCurrentlyFocusedRect(focusOwner, host, view))) {
                        FocusRequester.Default
                    } else {
                        FocusRequester.Cancel
                    }
                } else {
                    FocusRequester.Default
                }
            }
            2 -> {
                val direzione = p1 as FocusDirection
                val nodo = receiver as FocusGroupPropertiesNode
                val view = nodo.getView()
                // When focus leaves a view that holds no focus, there is nothing to hand over.
                if (!view.hasFocus()) {
                    return FocusRequester.Default
                }
                val focusOwner = (nodo.requireOwner() as AndroidComposeView).focusOwner
                val host = nodo.requireOwner() as View
                // A plain View has no children to search, so focus returns to the host view. check
                // throws IllegalStateException if the host refuses.
                if (view !is ViewGroup) {
                    check(host.requestFocus()) { "host view did not take focus" }
                    return FocusRequester.Default
                }
                val rect = getCurrentlyFocusedRect(focusOwner, host, view)
                // senza direzione Android si cerca verso il basso
                val direzioneAndroid = direzione.toAndroidFocusDirection() ?: View.FOCUS_DOWN
                val finder = FocusFinder.getInstance()
                val figlioAttivo = nodo.focusedChild
                // The search covers the whole host hierarchy, starting from the focused child when
                // there is one and otherwise from the focused rect.
                val prossima = if (figlioAttivo != null) {
                    finder.findNextFocus(host as ViewGroup, figlioAttivo, direzioneAndroid)
                } else {
                    finder.findNextFocusFromRect(host as ViewGroup, rect, direzioneAndroid)
                }
                // A candidate inside the interop view keeps focus there and cancels the Compose
                // move. No candidate, or one outside the view, hands focus back to the host.
                if (prossima != null && view.containsDescendant(prossima)) {
                    prossima.requestFocus(direzioneAndroid, rect)
                    return FocusRequester.Cancel
                }
                check(host.requestFocus()) { "host view did not take focus" }
                return FocusRequester.Default
            }
            else -> {
                (receiver as SceltaPrivacy).scegli(p1 as Boolean)
                return Unit
            }
        }
    }
}
