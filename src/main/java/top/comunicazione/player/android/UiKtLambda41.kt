/*
 * Bundles five different actions into one Function0, where each constructor stores a branch number
 * in classId and invoke switches on it. The untyped owner, primary and secondary fields are cast
 * back to whatever that constructor put in them, so a field only makes sense together with its
 * classId. Branch 2 fits a CercaStato to the current home rows and suggestions. It keeps the
 * selected row, the suggestion index and the focus zone valid. The other branches update Compose
 * state, a remote-control menu, settings navigation, a profile procedure or an XxxStato search.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.XxxStato

@Suppress("UNCHECKED_CAST")
class UiKtLambda41 : Function0<Unit> {
  /**
   * Each constructor fixes this value except the four-argument one, where the caller passes it;
   * any value other than 0 to 3 runs the XxxStato branch.
   */
  val classId: Int
  val owner: Any?
  val primary: Any?
  val secondary: Any?
  val flag: Boolean

  /**
   * Builds branch 2; conVoce becomes flag, which invoke compares against the keyboard's current
   * voice setting.
   */
  constructor(stato: CercaStato, righeHome: List<*>, suggerimenti: List<*>, conVoce: Boolean) {
    classId = 2
    owner = stato
    primary = righeHome
    secondary = suggerimenti
    flag = conVoce
  }

  override fun invoke() {
    when (classId) {
      0 -> {
        if (flag) {
          (primary as MutableState<Boolean>).value = true
        } else {
          // Moves the menu up from the column and confirms, then increments the Int state so
          // anything reading it sees a new value.
          val telecomando = owner as MenuTelecomando
          telecomando.suDaColonna(true)
          telecomando.okEsito()
          val state = secondary as MutableState<Int>
          state.value = state.value + 1
        }
      }
      1 -> {
        if (flag) {
          val stato = owner as ImpostazioniVerticaliStato
          stato.pila = stato.pila + "registrazioni"
        } else {
          (primary as MutableState<String>).value = "registrazioni"
          (secondary as ImpostazioniStato).toccaOpzione(0)
        }
      }
      2 -> {
        // allinea lo stato della ricerca alle righe e ai suggerimenti correnti
        val righe = (primary as List<RigheHome.Riga>).map { riga ->
          Pair(
            riga.id,
            if (riga.tipo == RigheHome.Tipo.IN_TV) riga.programmi.size else riga.titoli?.size ?: 0,
          )
        }
        val nSuggerimenti = (secondary as List<*>).size
        val stato = owner as CercaStato
        // List equality compares the pairs by value, so a list with the same ids and counts leaves
        // versioneRighe unchanged.
        if (righe != stato.righe) {
          stato.versioneRighe = stato.versioneRighe + 1
        }
        stato.righe = righe
        stato.nSuggerimenti = nSuggerimenti
        val tastiera = stato.tastiera
        // impostaVoce runs only when the wanted voice setting differs from the current one.
        if (tastiera.conVoce.value != flag) {
          tastiera.impostaVoce(flag)
        }
        // se la riga selezionata si è spostata, la ritrova per id
        val rigaId = stato.rigaId
        // If the remembered id no longer sits at stato.riga, its new index is looked up; for
        // example, "b" at index 1 with new rows [("b",2),("a",1)] moves riga to 0, and an id that
        // is not found leaves riga for the clamp below.
        if (rigaId != null && righe.getOrNull(stato.riga)?.first != rigaId) {
          val indice = righe.indexOfFirst { it.first == rigaId }
          if (indice >= 0) {
            stato.riga = indice
          }
        }
        if (stato.riga > righe.size - 1) {
          // With no rows the index becomes 0 rather than -1.
          stato.riga = (righe.size - 1).coerceAtLeast(0)
        }
        // Keeps the suggestion index within 0..n-1, or at 0 when there are none; 5 with 3
        // suggestions becomes 2.
        stato.suggerimento = stato.suggerimento.coerceIn(0, (nSuggerimenti - 1).coerceAtLeast(0))
        if (stato.zona == CercaStato.Zona.SUGGERIMENTI && nSuggerimenti == 0) {
          stato.zona = CercaStato.Zona.TASTIERA
        }
        if (stato.zona == CercaStato.Zona.RIGHE && righe.isEmpty()) {
          stato.zona = CercaStato.Zona.TASTIERA
          tastiera.entraDaDestra()
        }
        // Runs after the clamps so the stored id matches the final row, or is null when there are
        // no rows.
        stato.rigaId = righe.getOrNull(stato.riga)?.first
      }
      3 -> {
        (primary as MutableState<Boolean>).value = false
        if (flag) {
          val profilo = owner as ProceduraProfilo
          if (profilo.passo == ProceduraProfilo.Passo.AVATAR) {
            profilo.indietro((secondary as MutableState<GestioneProfili.Bozza>).value.nome)
          }
        }
      }
      else -> {
        val stato = owner as XxxStato
        // The "ricerca aperta" action is sent only when search was not already open, so this check
        // must come before inRicerca is set.
        if (!stato.inRicerca) {
          (primary as Applicazione).azione("xxx", "ricerca aperta")
        }
        stato.inRicerca = true
        stato.zona = if (!flag) XxxStato.Zona.TASTIERA else XxxStato.Zona.SCHEDE
        stato.riga = XxxStato.Riga.CAMPO
        Ordine.Xxxridisegna(secondary as MutableIntState)
      }
    }
  }

  constructor(
    stato: XxxStato,
    applicazione: Applicazione,
    schede: Boolean,
    ridisegna: MutableIntState,
  ) {
    classId = 4
    owner = stato
    primary = applicazione
    flag = schede
    secondary = ridisegna
  }

  /**
   * Takes classId from the caller; branches 0 and 3 are the ones that read primary as a
   * MutableState.
   */
  constructor(flag: Boolean, owner: Any?, state: MutableState<*>, state1: MutableState<*>, classId: Int) {
    this.classId = classId
    this.flag = flag
    this.owner = owner
    primary = state
    secondary = state1
  }

  constructor(
    flag: Boolean,
    stato: ImpostazioniVerticaliStato,
    impostazioni: ImpostazioniStato,
    state: MutableState<*>,
  ) {
    classId = 1
    this.flag = flag
    owner = stato
    secondary = impostazioni
    primary = state
  }
}
