/*
 * Bundles nine unrelated one-argument UI callbacks into one function object: the constructor
 * captures first, second and flag, and classId picks the branch that invoke runs on each call.
 * Each branch casts both the input and the captured values to the types it expects, so a caller
 * must pair each classId with matching arguments, or invoke throws ClassCastException. Seven
 * branches return Unit; branch 4 returns whether a key event was consumed, and branch 5 returns
 * the Boolean from a stored predicate.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.XxxStato
import java.util.Locale

/**
 * Shared one-argument callback; [classId] selects which of the UI callbacks runs.
 */
class UiLambda17(
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean,
    private val classId: Int,
) : (Any?) -> Any? {

    /**
     * Takes the same arguments in a different order and builds the same object, so call sites can
     * pass flag in second or first position.
     */
    constructor(first: Any?, flag: Boolean, second: Any?, classId: Int) : this(first, second, flag, classId)

    /**
     * Same as above with flag first; only the order of the arguments differs, never the stored
     * fields.
     */
    constructor(flag: Boolean, first: Any?, second: Any?, classId: Int) : this(first, second, flag, classId)

    override fun invoke(input: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val configuration = input as SemanticsConfiguration
                // flag chooses between the two captured strings for the node's test tag; both must
                // be Strings even though only one is read.
                configuration.testTag = if (flag) first as String else second as String
                return unit
            }
            1 -> {
                val map = input as Map<*, *>
                (second as Applicazione)::class.java
                // Builds a Titolo from the map, with flag passed through, and appends it to the
                // caller's list; first must be an ArrayList, so it collects titles across repeated
                // calls.
                val titolo: Titolo = Vod.titoloDa(map, flag)
                (first as ArrayList<Titolo>).add(titolo)
                return unit
            }
            2 -> {
                val esito = input as CampionatiStato.Esito
                val value = (first as MutableState<*>).value as List<*>
                // getOrNull on both the section and the item index means an out-of-range Esito
                // opens nothing instead of throwing.
                val orNull = value.getOrNull(esito.sezione) as Squadre.Campionato?
                if (orNull != null) {
                    val squadre = orNull.squadre
                    val orNull1 = squadre.getOrNull(esito.indice) as Squadre.Squadra?
                    if (orNull1 != null) apriSquadra(second as Applicazione, flag, orNull1)
                }
                return unit
            }
            3 -> {
                val voce = input as HomeStato.Voce
                // When flag is set the overlay is closed before navigation, so the new page does
                // not open underneath it.
                if (flag) (first as SquadraSopraStato).chiudi()
                Ordine.paginaCampionatiVaiVoce(second as Applicazione, voce)
                return unit
            }
            4 -> {
                val event = input as KeyEvent
                var z1 = true
                // Back key, or handling disabled: the event is not consumed
                if (event.keyCode == 4 || flag) {
                    z1 = false
                } else if (event.action == 0) {
                    val keyCode = event.keyCode
                    val stato = first as CercaStato
                    // Enter, numpad Enter and D-pad center confirm the current zone
                    if (keyCode == 66 || keyCode == 160 || keyCode == 23) {
                        // Only the first press confirms; auto-repeats from a held key are ignored
                        // so the callback fires once per press.
                        if (event.repeatCount == 0) {
                            val value = (second as MutableState<(CercaStato.Esito) -> Unit>).value
                            val zona = stato.zona
                            val i = CercaStato.Esito.NIENTE
                            // Maps each zone ordinal to a result; zones 2 and 3 fall back to
                            // NIENTE when they have no suggestions or rows, and the callback is
                            // still invoked with NIENTE.
                            val esito = when (zona.ordinal) {
                                0 -> CercaStato.Esito.INDIETRO
                                1 -> CercaStato.Esito.TASTO
                                2 -> if (stato.nSuggerimenti != 0) CercaStato.Esito.SUGGERIMENTO else i
                                3 -> if (stato.righe.isNotEmpty()) CercaStato.Esito.TITOLO else i
                                else -> throw NoWhenBranchMatchedException()
                            }
                            value.invoke(esito)
                        }
                    } else {
                        val zona = CercaStato.Zona.TASTIERA
                        val zona1 = CercaStato.Zona.FRECCIA
                        when (keyCode) {
                            // D-pad up. In zone 1 the keyboard moves first and focus leaves for
                            // FRECCIA only when su() reports it could not move; zone 0 ignores the
                            // key.
                            19 -> {
                                val ordinal = stato.zona.ordinal
                                if (ordinal != 0) {
                                    val tastiera = stato.tastiera
                                    if (ordinal == 1) {
                                        if (!tastiera.su()) stato.zona = zona1
                                    } else if (ordinal == 2) {
                                        // In the suggestion list, up moves one entry higher; from
                                        // entry 0 focus returns to the keyboard, entering at its
                                        // bottom edge.
                                        val state = stato.suggerimentoState
                                        if (state.intValue > 0) {
                                            state.intValue = state.intValue - 1
                                        } else {
                                            stato.zona = zona
                                            tastiera.entraDalBasso()
                                        }
                                    } else if (ordinal == 3) {
                                        val state = stato.rigaState
                                        if (state.intValue > 0) {
                                            stato.riga = state.intValue - 1
                                        } else {
                                            stato.zona = zona1
                                        }
                                        // segnaRiga runs whether the row changed or focus left for
                                        // FRECCIA.
                                        stato.segnaRiga()
                                    } else {
                                        throw NoWhenBranchMatchedException()
                                    }
                                }
                            }
                            // D-pad down. From zone 0 focus drops into the keyboard; from the
                            // keyboard it enters the suggestions at entry 0 only when giu() could
                            // not move and there are suggestions.
                            20 -> {
                                val ordinal = stato.zona.ordinal
                                if (ordinal == 0) {
                                    stato.zona = zona
                                } else {
                                    val state = stato.suggerimentoState
                                    if (ordinal == 1) {
                                        if (!stato.tastiera.giu() && stato.nSuggerimenti > 0) {
                                            stato.zona = CercaStato.Zona.SUGGERIMENTI
                                            state.intValue = 0
                                        }
                                    } else if (ordinal == 2) {
                                        val i = state.intValue + 1
                                        val i1 = stato.nSuggerimenti - 1
                                        // Clamps to the last suggestion: with 3 suggestions and
                                        // entry 2 selected, i is 3, which exceeds i1 of 2, so the
                                        // entry stays 2.
                                        state.intValue = if (i > i1) i1 else i
                                    } else if (ordinal == 3) {
                                        val state1 = stato.rigaState
                                        // The row advances only when it is not already the last
                                        // one; segnaRiga runs either way.
                                        if (state1.intValue < stato.righe.size - 1) stato.riga = state1.intValue + 1
                                        stato.segnaRiga()
                                    } else {
                                        throw NoWhenBranchMatchedException()
                                    }
                                }
                            }
                            // D-pad left. Zone 2 ignores it; in the rows, left moves one column,
                            // and from column 0 focus returns to the keyboard, entering from its
                            // right edge.
                            21 -> {
                                val ordinal = stato.zona.ordinal
                                if (ordinal != 0) {
                                    val tastiera = stato.tastiera
                                    if (ordinal == 1) {
                                        tastiera.sinistra()
                                    } else if (ordinal == 2) {
                                    } else if (ordinal == 3) {
                                        val col = stato.colonna(stato.rigaState.intValue)
                                        if (col > 0) {
                                            stato.segnaColonna(col - 1)
                                        } else {
                                            stato.zona = zona
                                            tastiera.entraDaDestra()
                                        }
                                    } else {
                                        throw NoWhenBranchMatchedException()
                                    }
                                }
                            }
                            // D-pad right. From zone 0 focus enters the keyboard; from the
                            // keyboard or the suggestions it jumps to the rows only when at least
                            // one row exists.
                            22 -> {
                                val ordinal = stato.zona.ordinal
                                if (ordinal != 0) {
                                    val tastiera = stato.tastiera
                                    if (ordinal == 1) {
                                        if (!tastiera.destra() && !stato.righe.isEmpty()) {
                                            stato.zona = CercaStato.Zona.RIGHE
                                        }
                                    } else if (ordinal != 2) {
                                        if (ordinal == 3) {
                                            val state = stato.rigaState
                                            val col1 = stato.colonna(state.intValue)
                                            val orNull = stato.righe.getOrNull(state.intValue) as Pair<*, *>?
                                            val nColonne = (orNull?.second as Number?)?.toInt() ?: 0
                                            if (col1 < nColonne - 1) stato.segnaColonna(col1 + 1)
                                        } else {
                                            throw NoWhenBranchMatchedException()
                                        }
                                    } else if (stato.righe.isNotEmpty()) {
                                        stato.zona = CercaStato.Zona.RIGHE
                                    }
                                } else {
                                    stato.zona = zona
                                }
                            }
                            else -> return false
                        }
                    }
                }
                // True here means the event was consumed; key codes that no branch handles have
                // already returned false.
                return z1
            }
            5 -> {
                val s = input as String
                // flag selects which of the two stored predicates judges the string; its current
                // value is read on every call.
                val f = if (flag) {
                    first as MutableState<(String) -> Boolean>
                } else {
                    second as MutableState<(String) -> Boolean>
                }
                val b = f.value.invoke(s)
                return b
            }
            6 -> {
                val s = input as String
                (first as (String) -> Unit).invoke(s)
                // After the text is forwarded, when flag is false and a search is running, results
                // are marked as pending.
                if (!flag) {
                    val stato = second as XxxStato
                    if (stato.inRicerca) stato.aiRisultatiInAttesa = true
                }
                return unit
            }
            7 -> {
                val configuration = input as SemanticsConfiguration
                val pulsante = first as Osd.Pulsante
                // The tag is built from the lowercased button name: a button named ABC gets
                // "osd-alto-abc", or "osd-alto-abc-fuoco" when flag is false and second is that
                // same button.
                val s = pulsante.name.lowercase(Locale.ROOT)
                configuration.testTag =
                    "osd-alto-$s${
                        if (!flag && second as Osd.Pulsante == pulsante) "-fuoco" else ""
                    }"
                return unit
            }
            else -> {
                // Draws a dark scrim. Without a SchedaSopra the progress is fixed at 1, so both
                // gradients are drawn at full strength.
                val scope = input as DrawScope
                val sopra = first as SchedaSopra?
                val progresso = if (sopra != null) {
                    ((second as Animatable<*, *>).value as Number).toFloat()
                } else {
                    1.0f
                }
                // puntata is nonzero only with a SchedaSopra and flag set, and it grows as
                // progress shrinks: progress 0.2 gives 0.8.
                val puntata = if (sopra != null && flag) 1.0f - progresso else 0.0f
                // Nothing is drawn when both are 0, which happens with a SchedaSopra, progress 0
                // and flag false.
                if (progresso > 0.0f || puntata > 0.0f) {
                    val o = { alfa: Float -> Color.Black.copy(alpha = alfa) }
                    // The horizontal shade fades from alpha 0.9×progress at the left edge, through
                    // 0.4×progress at 45% of the width, to clear at the right edge.
                    if (progresso > 0.0f) {
                        scope.drawRect(
                            Brush.horizontalGradient(
                                0.0f to o(progresso * 0.9f),
                                0.45f to o(progresso * 0.4f),
                                1.0f to o(0.0f),
                            ),
                        )
                    }
                    // The vertical shade covers the lower 55% of the area. Its last stop has alpha
                    // puntata + 0.95×progress: with a SchedaSopra and flag set, progress 0.2 gives
                    // 0.8 + 0.19 = 0.99, and progress 0 gives 1.0 with no horizontal shade.
                    scope.drawRect(
                        Brush.verticalGradient(
                            0.45f to o(0.0f),
                            0.75736326f to o(progresso * 0.53f),
                            1.0f to o(puntata + progresso * 0.95f),
                        ),
                        Offset(0.0f, scope.size.height * 0.45f),
                        Size(
                            scope.size.width,
                            scope.size.height * 0.55f,
                        ),
                    )
                }
                return unit
            }
        }
    }
}
