/*
 * Renders one of three composable bodies chosen by classId, and reuses the two untyped constructor
 * slots for different data in each case. With 0 it draws a clickable uppercase season label:
 * clicking runs apriTendina as a function, and secondo supplies the text. With 1 it lays out the
 * settings section held in apriTendina, and secondo is the state that opens sub-pages. Any other
 * value shows an empty-grid message driven by two boolean states. The casts assume the caller
 * pairs each classId with matching argument types; a mismatch throws ClassCastException during
 * composition or on click.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import java.util.Locale

class ListaEpisodiContenuto(private val apriTendina: Any?, private val classId: Int, private val secondo: Any?) {
    @Composable
    operator fun invoke(scope: Any) {
        when (classId) {
            0 -> { // season pill that opens the season picker
                val colore: Modifier = Modifier.clip(forma(20)).background(Color(0xFF2B2B2B))
                // The remembered MutableInteractionSource keeps the same source across
                // recompositions, and indication = null means the click draws no visual feedback.
                val cliccabile: Modifier = colore.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {
                    @Suppress("UNCHECKED_CAST")
                    (apriTendina as () -> Unit).invoke()
                })
                val modifier: Modifier = cliccabile.padding(horizontal = 18.tv, vertical = 10.tv).testTag("scheda-stagione-pillola")
                Row(modifier, verticalAlignment = Alignment.CenterVertically) {
                    // A null secondo leaves only the prefix, so "2" gives "STAGIONE 2" and null
                    // gives "STAGIONE ". Locale.ROOT keeps the uppercasing independent of the
                    // device locale.
                    val etichetta: kotlin.String = ("Stagione " + ((secondo as String?) ?: "")).uppercase(Locale.ROOT)
                    T(etichetta, testoSp = 17, peso = 700, modifier = Modifier.testTag("scheda-stagione-testo"), maxRighe = 1, overflow = TextOverflow.Clip)
                    Icona("\uf078", dimensione = 14, tinta = Color.White, modifier = Modifier.padding(start = 10.tv))
                }
            }
            1 -> { // body of a settings section
                // In this branch apriTendina must be a SezioneImp; secondo is only read below, for
                // options that have a pagina.
                val sezione = apriTendina as SezioneImp
                val opzioni = sezione.opzioni
                if (opzioni.isEmpty() == false) {
                    opzioni.forEach { _ -> }
                }
                val descrizione: kotlin.String? = sezione.descrizione
                if (descrizione != null) {
                    T(descrizione, testoSp = v(13), tinta = GRIGIO_V, modifier = Modifier.padding(top = v(4).tv, bottom = v(8).tv), maxRighe = 3)
                }
                // Each entry of righe is destructured into a left label, drawn greyed, and a right
                // value.
                for ((sinistra, destra) in sezione.righe) {
                    RigaEtichettaValore(Modifier.fillMaxWidth().padding(vertical = v(8).tv), v(16).tv, v(2).tv, {
                        T(sinistra, testoSp = v(15), tinta = GRIGIO_V)
                    }, {
                        T(destra, testoSp = v(15))
                    })
                }
                // The gap separates the fixed rows from the options only when both lists are
                // non-empty, so a section with just one kind gets no extra space.
                if (sezione.righe.isEmpty() == false && opzioni.isEmpty() == false) {
                    Spacer(Modifier.height(v(12).tv))
                }
                for (opzione in opzioni) {
                    // Options without their own tag all share this default, so several rows can
                    // carry the same test tag.
                    val tag: kotlin.String = opzione.tag ?: "imp-opzione"
                    // Read-only options show a value and take no input; continue skips every
                    // interactive branch below.
                    if (opzione.soloLettura) {
                        RigaEtichettaValore(Modifier.fillMaxWidth().testTag(tag).padding(vertical = v(8).tv), v(16).tv, v(2).tv, {
                            T(opzione.testo, testoSp = v(15), tinta = GRIGIO_V)
                        }, {
                            // Precedence: a non-null siNo picks testoSi or testoNo, otherwise
                            // valore, otherwise a dash. For example, siNo = false shows testoNo
                            // even when valore is set.
                            val valore = opzione.siNo?.let { if (it) opzione.testoSi else opzione.testoNo } ?: opzione.valore ?: "—"
                            T(valore, testoSp = v(15))
                        })
                        continue
                    }
                    val testoNo = opzione.testoNo
                    val testoSi = opzione.testoSi
                    val siNo: Boolean? = opzione.siNo
                    if (opzione.pagina != null) {
                        // row that opens a sub-page, showing the current yes/no choice if any
                        val destra: kotlin.String? = if (siNo != null) (if (siNo) testoSi else testoNo) else null
                        // The cast runs only for options that have a pagina, so sections without
                        // sub-pages never need secondo to be this type.
                        val stato = secondo as ImpostazioniVerticaliStato
                        RigaVerticale(opzione.testo, tag, null, destra) { stato.apri(opzione) }
                        continue
                    }
                    // Options without a pagina pick their control from their data: a set siNo
                    // gives a yes/no choice whose changes go to suSiNo (skipped if null),
                    // otherwise a valore gives a row showing it, and otherwise a plain row without
                    // arrow.
                    if (siNo != null) {
                        Box(Modifier.fillMaxWidth().padding(vertical = v(12).tv)) {
                            SceltaSiNo(opzione.testo, siNo, false, tag + "-scelta", Modifier.fillMaxWidth(), opzione.descrizione,
                                testoSp = v(15), testoSi = testoSi, testoNo = testoNo) { valore -> opzione.suSiNo?.invoke(valore) }
                        }
                    } else if (opzione.valore != null) {
                        RigaVerticale(opzione.testo, tag, opzione.descrizione, valore = opzione.valore) { opzione.azione() }
                    } else {
                        RigaVerticale(opzione.testo, tag, opzione.descrizione, freccia = false) { opzione.azione() }
                    }
                }
            }
            else -> { // empty-grid message
                // Here both slots hold boolean states, and reading .value makes this composable
                // recompose when either one changes.
                @Suppress("UNCHECKED_CAST")
                val caricamento = apriTendina as MutableState<Boolean>
                @Suppress("UNCHECKED_CAST")
                val errore = secondo as MutableState<Boolean>
                // Loading outranks error, and error outranks the plain empty text, so caricamento
                // = true with errore = true still shows "Carico…".
                val testo: kotlin.String = if (caricamento.value) "Carico…" else if (errore.value) "Questa categoria non si è caricata: riprova più tardi" else "Nessun titolo in questa pagina"
                T(testo, testoSp = 26, tinta = Colori.grigio, modifier = Modifier.padding(vertical = 30.tv).testTag("tutto-vuota"))
            }
        }
    }
}
