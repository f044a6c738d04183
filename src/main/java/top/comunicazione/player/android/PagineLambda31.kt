/*
 * Holds the arguments for one of two composables and draws it on invoke. The first constructor
 * fills the menu-tile fields and sets id 0. The second fills the home-header fields and sets id 1,
 * leaving the other group null.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Tessera del menu oppure testata della home, secondo il costruttore usato.
 */
class PagineLambda31 {
  /**
   * Chooses the branch in invoke and is fixed by whichever constructor ran.
   */
  val id: Int

  val attiva: Boolean

  /**
   * Each nullable field belongs to one constructor's group, and invoke unwraps it with !!, so only
   * the group that was set is read.
   */
  val modifier: Modifier?

  val titolo: String?

  val spunta: Boolean?

  val suSpunta: ((Boolean) -> Unit)?

  val contenuto: (() -> Unit)?

  val applicazione: Applicazione?

  val profilo: HomeStato?

  val impronte: ArrayList<String>?

  val focus: ((Any?) -> Unit)?

  val escluso: ((Any?) -> Unit)?

  constructor(
    modifier: Modifier,
	titolo: String,
	attiva: Boolean,
	spunta: Boolean?,
	suSpunta: (Boolean) -> Unit,
	contenuto: () -> Unit,
	unused: Int,
  ) {
    this.id = 0
    this.modifier = modifier
    this.titolo = titolo
    this.attiva = attiva
    this.spunta = spunta
    this.suSpunta = suSpunta
    this.contenuto = contenuto
    this.applicazione = null
    this.profilo = null
    this.impronte = null
    this.focus = null
    this.escluso = null
  }

  constructor(
    applicazione: Applicazione,
	attiva: Boolean,
	profilo: HomeStato,
	impronte: ArrayList<String>,
	focus: (Any?) -> Unit,
	escluso: (Any?) -> Unit,
	unused: Int,
  ) {
    this.id = 1
    this.applicazione = applicazione
    this.attiva = attiva
    this.profilo = profilo
    this.impronte = impronte
    this.focus = focus
    this.escluso = escluso
    this.modifier = null
    this.titolo = null
    this.spunta = null
    this.suSpunta = null
    this.contenuto = null
  }

  @Suppress("UNCHECKED_CAST")
  @Composable
  operator fun invoke(): Unit = when(id) {
      0->{
        TesseraMenu(modifier!!, titolo!!, attiva, spunta, suSpunta!!,
            contenuto!!)
      }
      else->{
        // impronte and focus are stored under looser types and cast back to the types TestaHome
        // expects. The casts are unchecked, so a wrong element type fails only when it is used.
        TestaHome(applicazione!!, attiva, profilo!!, impronte!! as ArrayList<RigheHome.Riga>, focus!! as (RigheHome.Riga) -> List<Titolo>?, escluso!!)
      }
    }
}
