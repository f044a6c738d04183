package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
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
   * Le voci che si vedono: al bambino niente «Archivio» né «XXX»; «Privacy» solo con la [privacy].
   */
  fun voci(bambino: Boolean, archivio: Boolean, xxx: Boolean, privacy: Boolean): List<Voce> =
    listOfNotNull(
      Voce.PROFILO,
      Voce.CERCA, Voce.HOME, Voce.DIRETTE, Voce.FILM, Voce.SERIE,
      Voce.ARCHIVIO.takeIf { !bambino && archivio },
      Voce.SCARICATI,
      Voce.PRIVACY.takeIf { privacy },
      Voce.XXX.takeIf { !bambino && xxx },
    )

  /**
   * Le voci di questa app al momento della chiamata, dal profilo attivo e dallo stato dell'archivio.
   */
  fun vociPer(app: Applicazione): List<Voce> {
    val profilo = app.filtro().profilo
    val bambino = profilo.bambino
    // For a child the short-circuit never calls archivioDisponibile, so the predicate is only
    // consulted for adult profiles.
    val archivio = !profilo.bambino && archivioDisponibile(app)
    // Reading this Compose state during composition makes the menu recompose once the parent
    // confirms the XXX entry.
    val xxx = xxxNota
    return voci(bambino, archivio, xxx, conPillola(app))
  }

  /** La pillola della privacy: solo con la privacy abilitata. */
  fun conPillola(app: Applicazione): Boolean = app.privacy.abilitata
}

/** Il glifo di una voce del menu. */
fun glifoVoce(v: Voce): String = when (v) {
  Voce.PROFILO -> "\uf007"
  Voce.CERCA -> "\uf002"
  Voce.HOME -> "\uf015"
  Voce.DIRETTE -> "\uf26c"
  Voce.FILM -> "\uf008"
  Voce.SERIE -> "\ue131"
  Voce.PREFERITI -> "\uf004"
  Voce.ARCHIVIO -> "\uf1da"
  Voce.XXX -> "\uf023"
  Voce.SCARICATI -> "\uf019"
  Voce.PRIVACY -> "\uf3ed"
}

/** Il nome di una voce del menu; il profilo mostra il suo [nome]. */
fun nomeVoce(v: Voce, nome: String): String = when (v) {
  Voce.PROFILO -> nome
  Voce.CERCA -> "Cerca"
  Voce.HOME -> "Home"
  Voce.DIRETTE -> "TV in diretta"
  Voce.FILM -> "Film"
  Voce.SERIE -> "Serie"
  Voce.PREFERITI -> "Preferiti"
  Voce.ARCHIVIO -> "Archivio TV"
  Voce.XXX -> "XXX"
  Voce.SCARICATI -> "Scaricati"
  Voce.PRIVACY -> "Privacy"
}

/**
 * Il menu laterale della TV: una colonna di icone larga [rientroMenu] che, col fuoco
 * ([aperto]), si allarga e mostra i nomi. [voce] è la voce della pagina, [evidenziata]
 * quella col fuoco; [trasparente] toglie lo sfondo.
 */
@Composable
fun MenuLaterale(
  app: Applicazione,
  voci: List<Voce>,
  voce: Voce,
  evidenziata: Voce?,
  aperto: Boolean,
  avatar: String,
  nome: String,
  trasparente: Boolean,
  suVoce: (Voce) -> Unit,
) {
  Column(
    Modifier.fillMaxHeight().width(if (aperto) 300.tv else 77.tv)
      .then(if (trasparente) Modifier else Modifier.background(Brush.horizontalGradient(listOf(Color(0xF2000000), Color(0x00000000)))))
      .testTag(if (aperto) "menu-laterale-aperto" else "menu-laterale")
      .padding(top = 40.tv),
    verticalArrangement = Arrangement.spacedBy(14.tv),
  ) {
    voci.forEach { v ->
      val fuoco = v == evidenziata
      Row(
        Modifier.padding(horizontal = 12.tv).height(52.tv).fillMaxWidth().clip(forma(26))
          .background(if (fuoco) Color.White else Color.Transparent)
          .testTag("menu-voce-${v.name.lowercase()}")
          .clickable(remember { MutableInteractionSource() }, null) { app.azione("menu", v.name.lowercase()); suVoce(v) }
          .padding(horizontal = 14.tv),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        val colore = if (fuoco) Color.Black else if (v == voce) Colori.oro else Color.White
        if (v == Voce.PROFILO) AvatarTondo(avatar, 26, nome) else Icona(glifoVoce(v), 24, colore)
        if (aperto) T(nomeVoce(v, nome), 24, colore, 600, Modifier.padding(start = 18.tv), 1)
      }
    }
  }
}
