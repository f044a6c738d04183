/*
 * Single-argument callback whose branch is fixed by id at construction. Setter branches cast arg
 * to the expected type, sometimes reduce or trim it, store it in the shared MutableState and
 * return Unit. Query branches treat state.value as a list, map, predicate, callback or record and
 * return the answer. Each id must be paired with a state of the matching type, because a
 * mismatched cast throws ClassCastException.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.SchedaServer

class PlayerKtExternalSyntheticLambda18(
    val id: Int,
    val state: MutableState<Any?>
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (id) {
            0 -> {
                // Only the width is kept, and it never drops below 1. For example, width 0 stores
                // 1.0f and width 640 stores 640.0f.
                val scaleKey = (arg as IntSize).width
                val scale = scaleKey.toFloat()
                val minScale = if (scale < 1.0f) 1.0f else scale
                state.value = minScale
                return Unit
            }
            1 -> {
                val sizeKey = arg as IntSize
                state.value = sizeKey
                return Unit
            }
            2 -> {
                val playable = arg as String
                state.value = playable
                return Unit
            }
            3 -> {
                val size = arg as IntSize?
                val sizeKey = state.value as IntSize
                // A null size leaves state untouched, and the write happens only when the size
                // differs from the stored one. state.value must already hold an IntSize, or the
                // cast above throws.
                val notSame = size != null && size != sizeKey
                if (notSame) {
                    state.value = size!!
                }
                return Unit
            }
            4 -> {
                val current = state.value as List<*>
                // A negative or out-of-range index makes getOrNull return null, so the result is 0
                // options instead of an exception. The list elements must be SezioneImp or null.
                val group = current.getOrNull(arg as Int) as SezioneImp?
                val size = group?.opzioni?.size ?: 0
                return size
            }
            5 -> {
                val nome = arg as String
                // Branches 5, 13, 16, 19, 21 and 22 all pass the argument to a predicate held in
                // state and return its Boolean.
                val function = state.value as (String) -> Boolean
                val res = function.invoke(nome)
                return res
            }
            6 -> {
                val option = arg as HomeStato.Voce
                // Here state holds a callback rather than a value. The voce is handed to that
                // callback and nothing is stored.
                val callback = state.value as (HomeStato.Voce) -> Unit
                callback.invoke(option)
                return Unit
            }
            7 -> {
                val origine = arg as String
                // Keeps only ASCII digits, at most the first eight. For example, "12a-345678901"
                // becomes "12345678". Branch 8 applies the same filter.
                val digitsOnly = origine.filter { it in '0'..'9' }.take(8)
                state.value = digitsOnly
                return Unit
            }
            8 -> {
                val q = arg as String
                val digitsOnly = q.filter { it in '0'..'9' }.take(8)
                state.value = digitsOnly
                return Unit
            }
            9 -> {
                val nuovoTesto = arg as String
                val bozzaCorrente = state.value as GestioneProfili.Bozza
                // Names longer than 24 characters are cut to 24. copy keeps the other draft fields
                // and stores a new Bozza.
                val titoloNormalizzato = nuovoTesto.take(24)
                state.value = bozzaCorrente.copy(nome = titoloNormalizzato)
                return Unit
            }
            10 -> {
                val profilo = arg as String
                state.value = profilo
                return Unit
            }
            11 -> {
                val v = arg as Boolean
                state.value = v
                return Unit
            }
            12 -> {
                val v = arg as Boolean
                state.value = v
                return Unit
            }
            13 -> {
                val nome = arg as String
                val function = state.value as (String) -> Boolean
                val res = function.invoke(nome)
                return res
            }
            14 -> {
                val misure = arg as Pair<*, *>
                state.value = misure
                return Unit
            }
            15 -> {
                val id = arg as String
                val map = state.value as Map<*, *>
                // A missing key returns null, and a stored value that is not a String throws.
                // Branch 18 does the same lookup.
                val value = map.get(id) as String?
                return value
            }
            16 -> {
                val nome = arg as String
                val function = state.value as (String) -> Boolean
                val res = function.invoke(nome)
                return res
            }
            17 -> {
                val coordinate = arg as LayoutCoordinates
                // Converts the node's origin to root coordinates and adds its size to get its
                // bounds in the root. For example, origin (10, 20) with size 100×50 gives Rect(10,
                // 20, 110, 70). The write is skipped when the rect is unchanged.
                val offset = coordinate.localToRoot(Offset.Zero)
                val left = offset.x
                val top = offset.y
                val right = left + coordinate.size.width
                val bottom = top + coordinate.size.height
                val comprensivoRect = Rect(left, top, right, bottom)
                val valoreCorrente = state.value
                val needsUpdate = comprensivoRect != valoreCorrente
                if (needsUpdate) {
                    state.value = comprensivoRect
                }
                return Unit
            }
            18 -> {
                val profilo = arg as String
                val map = state.value as Map<*, *>
                val value = map.get(profilo) as String?
                return value
            }
            19 -> {
                val id = arg as String
                val function = state.value as (String) -> Boolean
                val res = function.invoke(id)
                return res
            }
            20 -> {
                val p = arg as Osd.Pulsante
                val abilitato =
                    if (p == Osd.Pulsante.PRECEDENTE || p == Osd.Pulsante.SUCCESSIVO) {
                        // Only the previous and next buttons depend on whether a neighbouring VOD
                        // page exists, looked up one step forward (+1) or back (−1) from the
                        // request held in state. Every other button is enabled.
                        val richiesta = state.value as RichiestaVod
                        val vicino = Ordine.paginaPlayerVodVicino(
                            richiesta,
                            if (p == Osd.Pulsante.SUCCESSIVO) 1 else -1
                        )
                        vicino != null
                    } else {
                        true
                    }
                return abilitato
            }
            21 -> {
                val id = arg as String
                val function = state.value as (String) -> Boolean
                val res = function.invoke(id)
                return res
            }
            22 -> {
                val id = arg as String
                val function = state.value as (String) -> Boolean
                val res = function.invoke(id)
                return res
            }
            23 -> {
                val v = arg as Boolean
                state.value = v
                return Unit
            }
            24 -> {
                val v = arg as Boolean
                state.value = v
                return Unit
            }
            25 -> {
                val altezzaGrezza = arg as IntSize
                // Only the height is kept.
                val altezza = altezzaGrezza.height
                state.value = altezza
                return Unit
            }
            26 -> {
                val statoFocus = arg as FocusState
                // hasFocus is true when this node or any of its children holds focus.
                val estratto = statoFocus.hasFocus
                state.value = estratto
                return Unit
            }
            27 -> {
                val coordinate = arg as LayoutCoordinates
                val pos = coordinate.localToRoot(Offset.Zero)
                // Stores the position of the node's origin, relative to the root, as an Offset.
                state.value = pos
                return Unit
            }
            28 -> {
                val id = arg as Int
                // Genre pairs are keyed by Long, so the Int id is widened before comparing. A null
                // card or no match returns null.
                val scheda = state.value as SchedaServer?
                val valore = scheda?.generi?.firstOrNull { it.first == id.toLong() }?.second
                return valore
            }
            else -> {
                val riga = arg as Float
                val stato = state.value as Number
                val valoreRiga = stato.toFloat()
                // The stored value may be any Number type. It is compared as a Float and replaced
                // only when it differs.
                val needsUpdate = riga != valoreRiga
                if (needsUpdate) {
                    state.value = riga
                }
                return Unit
            }
        }
    }
}
