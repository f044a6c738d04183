/*
 * One class serves as several two-argument callbacks: classId picks the behaviour, and captured0
 * and captured1 hold its inputs. Each branch casts those inputs to the types it needs. The
 * composable invoke() draws a component for ids 1, 2, 5, 7 and 8. The two-argument invoke handles
 * ids 0, 3, 4 and 6 and sends every other id to its last branch, which updates state, storage or a
 * callback.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import top.comunicazione.player.core.KeyValueStore

import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

class ApplicazioneLambda110(
    val captured0: Any?,
    private val classId: Int,
    val captured1: Any?,
) : Function2<Any?, Any?, Any?> {
    /**
     * This constructor takes both captures first and passes them to the primary constructor in its
     * order, with classId in the middle.
     */
    constructor(captured0: Any?, captured1: Any?, ignorato: Int, classId: Int) : this(captured0, classId, captured1)

    /** The composable branches redraw their content with the captured arguments. */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // An id that is not listed here draws nothing.
        when (classId) {
            1 -> {
                BackdropCarosello(captured0 as Titolo, captured1 as SchedaServer)
            }
            2 -> {
                DomandaCosaPin(captured0 as () -> Unit, captured1 as (String) -> Unit)
            }
            5 -> {
                Ordine.FumettoSopra(captured0 as String, captured1 as Modifier)
            }
            7 -> {
                RigaModerno(captured0 as VoceEditor, captured1 as FocusRequester)
            }
            8 -> {
                SchedaCompatta(captured0 as VoceEditor, captured1 as Modifier)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val id = p1 as String
                val vuota = p2 as Boolean
                // If no live category has this id, the name passed on is null, while the "live"
                // kind, the id and the empty flag are still reported.
                val categoria = (captured1 as LiveStato).categorie.firstOrNull { it.id == id }
                (captured0 as Applicazione).categoriaVuota("live", id, categoria?.nome, vuota)
            }
            // The captured state is set to null first, and only then does the callback receive the
            // two strings.
            3 -> {
                val imp = p1 as String
                val ambito = p2 as String
                (captured1 as MutableState<Any?>).value = null
                (captured0 as (String, String) -> Unit).invoke(imp, ambito)
            }
            4 -> {
                val riga = p1 as Int
                val colonna = p2 as Int
                val profilo = captured0 as ProceduraProfilo
                // The key at (riga, colonna) is pressed first, so applica works on the keyboard's
                // new state. If the result has 30 characters, only its first 24 are stored in the
                // draft.
                profilo.tastiera.tocca(riga, colonna)
                val state = captured1 as MutableState<GestioneProfili.Bozza>
                // The name is limited to 24 characters
                state.value = state.value.copy(
                    nome = profilo.tastiera.applica(state.value.nome).take(24)
                )
            }
            6 -> {
                val posizione = p1 as Long
                val durata = p2 as Long
                val id = (captured1 as Squadre.Registrazione).id
                val helper = captured0 as KeyValueStore
                // The list is copied so entries can be removed and inserted. Any earlier entry
                // with the same id is dropped, so each id appears once, and the newest entry goes
                // to the front. Integer division stores seconds: a posizione of 125400 ms gives t
                // = 125.
                val list = ArrayList(Ordine.tutte(helper))
                list.removeAll { it["id"] == id }
                list.add(0, mapOf("id" to id, "t" to (posizione / 1000), "d" to (durata / 1000)))
                // Only the 40 most recent positions are kept
                helper.set("squadre_posizioni", Xui.serializza(list.take(40)))
            }
            else -> {
                val riga = p1 as Int
                val passi = p2 as Int
                val stato = captured0 as SchedaModernoStato
                // After the episode is touched, whichever callback captured1 holds at that moment
                // receives stato.ok().
                stato.toccaEpisodio(riga, passi)
                (captured1 as MutableState<(Any?) -> Any?>).value.invoke(stato.ok())
            }
        }
        // Every branch yields Unit.
        return Unit
    }
}
