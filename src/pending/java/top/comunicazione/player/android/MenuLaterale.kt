package top.comunicazione.player.android

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Profilo

/**
 * Il menu laterale, logica pura: quali voci mostra e in che ordine.
 */
internal object MenuLaterale {

  /** La pagina che apre la voce XXX. */
  val PAGINA_XXX: Pagina = Pagina.XXX

  /**
   * Il genitore ha già confermato la voce XXX: nota solo in memoria, per questa esecuzione
   * dell'app; non si scrive da nessuna parte.
   */
  var xxxNota by mutableStateOf(false)

  /** La pagina che apre la voce «Scaricati». */
  val PAGINA_SCARICATI: Pagina = Pagina.SCARICATI

  /** Dice se l'archivio registrato è disponibile per l'app; di default sì. */
  var archivioDisponibile: (Applicazione) -> Boolean = { true }

  /** C'è almeno una categoria per adulti in lista; per il bambino mai. */
  fun conXxx(bambino: Boolean, elenco: ArrayList<Categoria>): Boolean =
    !bambino && elenco.any { Parentale.eCategoriaAdulta(it.nome) }

  /**
   * Le voci che si vedono: al bambino niente «Archivio» né «XXX».
   */
  fun voci(bambino: Boolean, archivio: Boolean, xxx: Boolean): List<Voce> =
    listOfNotNull(
      Voce.PROFILO,
      Voce.CERCA, Voce.HOME, Voce.DIRETTE, Voce.FILM, Voce.SERIE,
      Voce.ARCHIVIO.takeIf { !bambino && archivio },
      Voce.SCARICATI,
      null,
      Voce.XXX.takeIf { !bambino && xxx },
    )

  /**
   * Le voci di questa app al momento della chiamata, dal profilo attivo e dallo stato dell'archivio.
   */
  fun vociPer(app: Applicazione): List<Voce> {
    // The matcher must be a Profilo; any other type makes this cast throw ClassCastException.
    val profilo = app.filtro().matcher as Profilo
    val bambino = profilo.bambino
    // For a child the short-circuit never calls archivioDisponibile, so the predicate is only
    // consulted for adult profiles.
    val archivio = !profilo.bambino && archivioDisponibile(app)
    // Reading this Compose state during composition makes the menu recompose once the parent
    // confirms the XXX entry.
    val xxx = xxxNota
    conPillola(app)
    return voci(bambino, archivio, xxx)
  }
}
