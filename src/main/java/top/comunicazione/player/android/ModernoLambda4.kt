/*
 * One function object serves three callbacks, chosen by the id that each constructor fixes: id 0
 * opens a chosen variant, id 1 records a node's layout coordinates and reports its bounds, and id
 * 2 draws content and then reports the same bounds from the recorded coordinates. The id 1 and id
 * 2 constructors fill the same fields from arguments in a different order, while the id 0
 * constructor stores unrelated values in those fields. Each branch therefore casts the fields back
 * to the types its own constructor received. Ids 1 and 2 share the `$immagine$delegate` state: the
 * layout branch writes it and the draw branch reads it.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta

class ModernoLambda4 : (Any?) -> Any? {
    /**
     * Picks the branch in invoke and is fixed per constructor; any value other than 0 or 1 takes
     * the draw branch.
     */
    private val id: Int
    /**
     * Holds the bounds callback for ids 1 and 2, but a Diretta.Scelta for id 0.
     */
    private val `$onDipinta`: Any?
    private val `$immagine$delegate`: MutableState<Any?>
    /**
     * Holds an Animatable for ids 1 and 2, but the Applicazione for id 0.
     */
    private val `$trans`: Any?
    private val `$apro$delegate`: MutableState<Any?>
    /**
     * Holds the Bitmap for ids 1 and 2, but the `$qualita$delegate` state for id 0.
     */
    private val `$brani`: Any?

    constructor(
        `$immagine$delegate`: MutableState<Any?>,
        `$onDipinta`: Function4<Bitmap, Rect, Any?, Boolean, Unit>?,
        `$immagine`: Bitmap,
        `$trans`: Animatable<Any?, *>,
        `$apro$delegate`: MutableState<Any?>
    ) {
        this.id = 2
        this.`$immagine$delegate` = `$immagine$delegate`
        this.`$onDipinta` = `$onDipinta`
        this.`$brani` = `$immagine`
        this.`$trans` = `$trans`
        this.`$apro$delegate` = `$apro$delegate`
    }

    constructor(
        `$onDipinta`: Function4<Bitmap, Rect, Any?, Boolean, Unit>?,
        `$immagine`: Bitmap,
        `$trans`: Animatable<Any?, *>,
        `$immagine$delegate`: MutableState<Any?>,
        `$apro$delegate`: MutableState<Any?>
    ) {
        this.id = 1
        this.`$onDipinta` = `$onDipinta`
        this.`$brani` = `$immagine`
        this.`$trans` = `$trans`
        this.`$apro$delegate` = `$apro$delegate`
        this.`$immagine$delegate` = `$immagine$delegate`
    }

    constructor(
        `$preferita`: Diretta.Scelta,
        `$scelta$delegate`: MutableState<Any?>,
        `$app`: Applicazione,
        `$segnaServerScrollPendente`: MutableState<Any?>,
        `$qualita$delegate`: MutableState<Any?>
    ) {
        this.id = 0
        this.`$onDipinta` = `$preferita`
        this.`$immagine$delegate` = `$scelta$delegate`
        this.`$trans` = `$app`
        this.`$apro$delegate` = `$segnaServerScrollPendente`
        this.`$brani` = `$qualita$delegate`
    }

    override operator fun invoke(p: Any?): Any? {
        return when (id) {
            0 -> {
                val v: Diretta.Variante = p as Diretta.Variante
                // The stored state is cleared before the variant is opened; indexOf gives -1 when
                // the variant is not in varianti, and that -1 is passed on unchanged.
                `$immagine$delegate`.value = null
                val indice = (`$onDipinta` as Diretta.Scelta).varianti.indexOf(v)
                val it = `$brani` as MutableState<List<Categoria>?>
                apriVariante(`$trans` as Applicazione, `$apro$delegate` as MutableState<Set<String>?>, it, `$onDipinta`, indice)
                Unit
            }
            1 -> {
                val layout: LayoutCoordinates = p as LayoutCoordinates
                // Saved so that the draw branch can later recompute the bounds from these same
                // coordinates.
                `$immagine$delegate`.value = layout
                val onDipinta = `$onDipinta` as Function4<Bitmap, Rect, Any?, Boolean, Unit>?
                if (onDipinta != null) {
                    val size = layout.size
                    // Bounds in root coordinates, taken from the local top-left and bottom-right
                    // corners: a 100 by 40 node whose origin sits at (10, 20) in the root, with no
                    // scaling or rotation, gives Rect(10, 20, 110, 60).
                    val h = Rect(
                        layout.localToRoot(
                            Offset.Zero
                        ), layout.localToRoot(Offset(size.width.toFloat(), size.height.toFloat()))
                    )
                    val invoke = `$trans` as Animatable<Any?, *>

                    // The Animatable's current value and the open flag are read at this moment; a
                    // null flag makes the Boolean cast throw.
                    onDipinta.invoke(
                        `$brani` as Bitmap,
                        h,
                        invoke.value,
                        `$apro$delegate`.value as Boolean
                    )
                }

                Unit
            }
            else -> {
                val `$this$drawWithContent` = p as ContentDrawScope
                // The content is drawn before any report, and the states read below are read
                // inside the draw block, so Compose redraws this node when any of them changes.
                `$this$drawWithContent`.drawContent()
                val coords = `$immagine$delegate`.value as LayoutCoordinates?
                if (coords != null) {
                    // Coordinates kept from an earlier layout pass may belong to a node that is no
                    // longer attached; in that case nothing is reported.
                    val attachata = if (coords.isAttached) coords else null
                    if (attachata != null) {
                        val onDipinta = `$onDipinta` as Function4<Bitmap, Rect, Any?, Boolean, Unit>?
                        if (onDipinta != null) {
                            val size = attachata.size
                            val h = Rect(
                                attachata.localToRoot(
                                    Offset.Zero
                                ), attachata.localToRoot(Offset(size.width.toFloat(), size.height.toFloat()))
                            )
                            val invoke = `$trans` as Animatable<Any?, *>

                            onDipinta.invoke(
                                `$brani` as Bitmap,
                                h,
                                invoke.value,
                                `$apro$delegate`.value as Boolean
                            )
                        }

                    }

                }

                Unit
            }
        }
    }
}
