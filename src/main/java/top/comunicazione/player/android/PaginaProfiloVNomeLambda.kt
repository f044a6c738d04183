/*
 * Renders one of three profile or settings UI pieces from a single callable object, picking the
 * branch in invoke() by classId. Each constructor stores different objects in the same four
 * fields, and invoke() casts them back to the types that constructor stored. Branch 0 shows an
 * inline name field. Branch 1 shows a settings page driven by the stack in stato.pila. The last
 * branch shows an inline keyboard. Both the field and the keyboard finish by passing the
 * typed-name state and the draft state to Ordine.PaginaProfiloconfermaNome.
 */
package top.comunicazione.player.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import top.comunicazione.player.core.GestioneProfili

// Lambda compose con tre corpi: classId sceglie tra campo nome del profilo, impostazioni verticali e tastiera del nome
class PaginaProfiloVNomeLambda {
    /**
     * Set to 0, 1 or 2 by the constructors; invoke() sends 2, and any other value, to its else
     * branch.
     */
    val classId: Int
    val nomeAlFuoco: Any
    val nomeScritto: Any
    val apriNome: Any
    val bozza: Any

    constructor(state: MutableIntState, state1: MutableState<String>, state2: MutableIntState, state3: MutableState<GestioneProfili.Bozza>) {
        this.classId = 0
        this.nomeAlFuoco = state
        this.nomeScritto = state1
        this.apriNome = state2
        this.bozza = state3
    }
    /**
     * Fields are filled out of parameter order: sezioni goes into apriNome, altreSezioni into
     * nomeScritto and player into bozza, and branch 1 reads them back with matching casts.
     */
    constructor(stato: ImpostazioniVerticaliStato, sezioni: ArrayList<*>, altreSezioni: List<*>, player: Applicazione) {
        this.classId = 1
        this.nomeAlFuoco = stato
        this.nomeScritto = altreSezioni
        this.apriNome = sezioni
        this.bozza = player
    }
    /**
     * state3 lands in apriNome and state in bozza, so the boolean "open" flag is read from bozza
     * in the else branch.
     */
    constructor(activity: MainActivity, state1: MutableState<GestioneProfili.Bozza>, state: MutableState<Boolean>, state3: MutableState<String>) {
        this.classId = 2
        this.nomeAlFuoco = activity
        this.nomeScritto = state1
        this.apriNome = state3
        this.bozza = state
    }
@Suppress("UNCHECKED_CAST")
@Composable
operator fun invoke() {
when (classId) {
    0 -> {
                // The focus callback counts each focus gain on the field.
                val suFocus = remember { ProfiliModernoStateSetter(nomeAlFuoco as MutableIntState, 1) }
                val nomeScritto = nomeScritto as MutableState<String>
val valore = nomeScritto.value
val apriNome = (apriNome as MutableIntState).intValue
                Box(Modifier.onFocusChanged(suFocus)) {
                    Ordine.CampoInLineaTelefono(
                        valore, "editor-nome-campo", apriNome, 24,
                        suCambio = { nomeScritto.value = it },
                        suFine = { Ordine.PaginaProfiloconfermaNome(nomeScritto, bozza as MutableState<GestioneProfili.Bozza>) },
                    )
                }
    }
    1 -> {
val stato = nomeAlFuoco as ImpostazioniVerticaliStato
// Back is enabled only while the stack holds more entries than fondo: with a size of 2 and fondo 1
// it is enabled, and one press pops to size 1, which disables it.
val puoTornare = stato.pila.size > stato.fondo
// The back callback is rebuilt only when stato changes.
val tornaIndietro: () -> Unit = remember(stato) { { stato.pila = stato.pila.dropLast(1) } }
BackHandler(puoTornare, tornaIndietro)
val pagina = stato.pila.lastOrNull()
val sezioni = apriNome as ArrayList<*>
// Prima si cerca un'opzione che apre la pagina in cima alla pila, poi una sezione con quell'id
val opzione: OpzioneImp?
if (pagina != null) {
// Options of all sections are flattened in section order, so the first option whose pagina matches
// wins.
val opzioni = ArrayList<Any?>()
for (voce in sezioni) {
opzioni.addAll((voce as SezioneImp).opzioni)
}
var trovata: Any? = null
for (elemento in opzioni) {
if ((elemento as OpzioneImp).pagina == pagina) {
trovata = elemento
break
}
}
opzione = trovata as OpzioneImp?
} else {
opzione = null
}
var sezione: SezioneImp? = null
if (opzione == null) {
// Sections are searched in sezioni and then in altreSezioni, so an id found only in altreSezioni
// can still open as a page even though the root list shows only sezioni.
for (elemento in (sezioni as Collection<*>) + (nomeScritto as List<*>)) {
if ((elemento as SezioneImp).id == pagina) {
sezione = elemento
break
}
}
}
val player = bozza as Applicazione
// An option match shows a single-row page, a section match shows that section, and anything else
// falls through to the root list.
if (opzione != null) {
val chiave = "impostazioni-verticale-" + pagina
PaginaVerticale(opzione.testo, chiave, tornaIndietro, false) {
    RigaVerticale(opzione.testo, "$chiave-voce", opzione.descrizione, opzione.valore, false) { opzione.azione() }
}
} else if (sezione != null) {
val chiave2 = "impostazioni-verticale-" + sezione.id
PaginaVerticale(sezione.titolo, chiave2, tornaIndietro) {
    ListaEpisodiContenuto(sezione, 1, stato)(this)
}
} else {
// The root page's back action leaves through player navigation instead of popping the stack.
PaginaVerticale("Impostazioni", "impostazioni-verticale", { player.navigazione.indietro() }, false) {
    (sezioni as List<SezioneImp>).forEach { voce ->
        RigaVerticale(voce.titolo, "impostazioni-verticale-" + voce.id, voce.descrizione, voce.valore) { stato.pila = stato.pila + voce.id }
    }
}
}
    }
    else -> {
                val nomeScritto = nomeScritto as MutableState<*>
                // The keyboard starts from the draft's current name, not from the text typed so
                // far.
                val nome = (nomeScritto.value as GestioneProfili.Bozza).nome
val aperto = bozza as MutableState<Boolean>
val scritto = apriNome as MutableState<String>
Ordine.TastieraInLinea(nomeAlFuoco as MainActivity, nome, "editor-nome-tastiera", 24, chiudi = { aperto.value = false }) { testo ->
    aperto.value = false
    scritto.value = testo
    Ordine.PaginaProfiloconfermaNome(scritto, nomeScritto as MutableState<GestioneProfili.Bozza>)
}
    }
}
}
}
