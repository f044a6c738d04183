/*
 * Composes the full-screen modern home as a callable object, reading and writing the shared state
 * handed to its constructor. On touch devices the page content is wrapped in a capsule that shows
 * the selected item and the profile. Otherwise the content sits beside a side menu and can be
 * covered by two overlay sheets, one for a scheda and one for a squadra. Above either layout come
 * the profile menu, the quality choice, the team placeholder and the "Guardalo su" panel, each
 * shown while its state is set and hidden by setting that state back to false or null.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.AccessoLambda1
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.CercaPillole
import top.comunicazione.player.core.PiuCercati
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

/**
 * Holds no state of its own: every MutableState passed in is owned by the caller, and writes made
 * here, such as closing a modal, are seen there. invoke must run inside a composition.
 */
internal class ModernoLambda20(private val touch: Boolean, private val stato: HomeStato, private val app: Applicazione, private val profilo: Profilo, private val paginaDiSezione: Boolean, private val evidenzaCambia: Boolean, private val vociProfilo: List<VoceMenu>, private val scrivendo: MutableState<Boolean>, private val vociBarra: List<BarraAlta.Voce>, private val contenuto: @Composable (Modifier) -> Unit, private val schedaSopraAperta: Boolean, private val statoSchedaSopra: SchedaModernoStato?, private val activity: MainActivity, private val schedaSopra: SchedaSopraStato, private val tastiSchedaSopra: MutableState<((KeyEvent) -> Boolean)?>, private val animScheda: SchedaSopraAnimazione, private val immaginiRigo: ImmaginiRigo, private val ripristinaScheda: MutableState<HomeStato?>, private val squadraSopra: SquadraSopraStato, private val squadraSopraAperta: Boolean, private val vociMenu: List<HomeStato.Voce>, private val menuProfilo: MutableState<Boolean>, private val voceProfilo: MutableIntState, private val qualitaDaScegliere: MutableState<SceltaQualitaTessera?>, private val pilloleServer: List<CercaPillole.Pillola>, private val chiaviCerca: HashMap<String, String>, private val piuScelte: List<PiuCercati.Scelta>, private val nomiCanali: HashMap<String, String>, private val paginaCorrente: Pagina, private val qualitaFuoco: MutableIntState, private val infoCache: SnapshotStateMap<String, Applicazione.InfoTitolo>, private val ritornoScheda: MutableState<Triple<String, Int?, Titolo>?>, private val fondale: MutableState<Fondale?>, private val squadraSegnaposto: MutableState<Squadre.Squadra?>, private val scegliSu: MutableState<Diretta.Scelta?>, private val nomiCatLive: MutableState<List<String>?>, private val catLive: MutableState<Set<String>?>, private val ammessoLive: MutableState<List<Categoria>?>) {

  @Composable
  operator fun invoke() {
    // Box draws later children above earlier ones, so the modals at the end of this block always
    // cover the page and the menus.
    Box(modifier = Modifier.fillMaxSize().background(Moderno.fondo).testTag("moderno"), contentAlignment = Alignment.TopStart) {
      if (!touch) {
        SegnoPassi(stato.passi)
      }
      if (touch) {
        // Telefono: la pagina sta dentro la capsula con la voce scelta e il profilo.
        val voce = voceScelta(stato.scheda)
        // The callback is rebuilt only when one of these keys changes, so ConCapsula gets the same
        // lambda across recompositions.
        val onVoce = remember(paginaDiSezione, app, stato, touch) {
          { scelta: HomeStato.Voce ->
            apriVoce(scelta, paginaDiSezione, app, stato, touch, scrivendo)
          }
        }
        ConCapsula(app, voce, profilo.avatar, profilo.nome, onVoce, evidenzaCambia) {
          ModernoLambda(0, app, vociBarra, contenuto, stato)(null)
        }
      } else {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
          // Le pillole Guarda e Scheda sulla tessera a fuoco.
          val pillole = remember(app, infoCache) { AccessoLambda1(app, 7, infoCache) as (Titolo) -> PilloleTessera? }
          // The 77.tv start indent matches the padding given to StrisciaScadenza below, so the
          // content and the strip line up with the side menu.
          CompositionLocalProvider(LocalRientroMenu provides 77.tv, LocalPilloleTessera provides pillole, LocalSchedeModerno provides app.schedeModerno) {
            contenuto(Modifier.fillMaxSize())
          }
          if (stato.scheda == HomeStato.Scheda.HOME) {
            StrisciaScadenza(app, false, Modifier.padding(start = 77.tv))
          }
          // Both conditions are needed: an open sheet with no state yet shows nothing.
          if (schedaSopraAperta && statoSchedaSopra != null) {
            val ripristina = remember(ripristinaScheda) {
              { ripristinaScheda.value = null }
            }
            SchedaModernoSopra(app, activity, SchedaSopra(schedaSopra, tastiSchedaSopra, animScheda, immaginiRigo, ripristina), statoSchedaSopra)
          }
          // Closes the squadra sheet before switching item, so the new page does not open under
          // it.
          val onVoceSquadra = remember(squadraSopra, paginaDiSezione, app, stato, touch) {
            { scelta: HomeStato.Voce ->
              squadraSopra.chiudi()
              apriVoce(scelta, paginaDiSezione, app, stato, touch, scrivendo)
            }
          }
          // The SquadraSopra below is remembered without keys, so it would keep its first lambda
          // forever; reading through this updated state makes it always call the newest
          // onVoceSquadra, with its current stato.
          val onVoceSquadraAttuale = rememberUpdatedState(onVoceSquadra)
          // Restarts only when squadraSopraAperta flips, and at that moment passes whether either
          // sheet is open.
          LaunchedEffect(squadraSopraAperta) {
            animScheda.aggiorna(squadraSopraAperta || schedaSopraAperta)
          }
          if (squadraSopraAperta) {
            // Being inside the if, this remembered instance is dropped when the sheet closes, so
            // each reopening builds a fresh one.
            val sopra = remember {
              // The choice arrives untyped and is cast; a value that is not a HomeStato.Voce would
              // throw here.
              SquadraSopra(squadraSopra, tastiSchedaSopra, animScheda, true) { scelta: Any? ->
                onVoceSquadraAttuale.value(scelta as HomeStato.Voce)
              }
            }
            PaginaSquadraSopra(app, activity, sopra)
          }
          val voceSquadraMenu = if (squadraSopraAperta) {
            // getOrNull turns an out-of-range voceMenu index into null, which also keeps the
            // squadra from counting as "in menu" in inMenu below.
            TastiFondale.stato?.takeIf { it.zona == SquadraStato.Zona.MENU }?.let { vociMenu.getOrNull(it.voceMenu) }
          } else {
            null
          }
          // La zona-menu della scheda sopra vale come zona-menu della Home:
          // cosi' il menu laterale evidenzia la voce corretta.
          val menuSchedaSopra = schedaSopraAperta && statoSchedaSopra?.zona == SchedaModernoStato.Zona.MENU
          val voce = voceScelta(stato.scheda)
          // Priority runs from the scheda sheet's menu zone, to the squadra's, to the home menu
          // zone. For example, with no sheet open, the home in MENU zone and the profile menu
          // open, nothing is highlighted.
          val voceEvidenziata = if (menuSchedaSopra) {
            // statoSchedaSopra is non-null here, because menuSchedaSopra compares it through ?.
            // and a null state never equals MENU.
            vociMenu.getOrNull(statoSchedaSopra!!.voceMenu)
          } else {
            voceSquadraMenu ?: if (!menuProfilo.value && stato.zona == HomeStato.Zona.MENU) stato.voce else null
          }
          val inMenu = menuSchedaSopra || voceSquadraMenu != null || (!menuProfilo.value && stato.zona == HomeStato.Zona.MENU)
          // The open flags are remember keys, so the captured values match the current frame when
          // the callback decides which sheets to close.
          val onVoceMenu = remember(schedaSopraAperta, schedaSopra, squadraSopraAperta, squadraSopra, paginaDiSezione, app, stato, touch) {
            { scelta: HomeStato.Voce ->
              if (schedaSopraAperta) {
                schedaSopra.chiudi()
              }
              if (squadraSopraAperta) {
                squadraSopra.chiudi()
              }
              apriVoce(scelta, paginaDiSezione, app, stato, touch, scrivendo)
            }
          }
          MenuLaterale(app, vociMenu, voce, voceEvidenziata, inMenu, profilo.avatar, profilo.nome, false, onVoceMenu)
        }
      }
      if (menuProfilo.value) {
        // Falls back to an empty name when the archive has nothing selected.
        val nomeVisibile = app.archivio.selezionata()?.let { Vod.getNomeVisibile(it) } ?: ""
        val posizione = if (touch) PosizioneMenu.DASHBOARD else PosizioneMenu.AVATAR
        // On non-touch, receiving focus moves the profile menu's focus to its first item; on touch
        // it does nothing.
        val onFuoco = remember(touch) {
          {
            if (!touch) {
              voceProfilo.intValue = 0
            }
          }
        }
        // The menu is hidden before the action runs, so an action that opens another modal is not
        // drawn under it. The index must be within vociProfilo.
        val onScelta = remember(vociProfilo) {
          { indice: Int ->
            menuProfilo.value = false
            vociProfilo[indice].azione()
          }
        }
        val onChiudi = remember {
          { menuProfilo.value = false }
        }
        MenuPuntini(vociProfilo, nome = nomeVisibile, posizione = posizione, onFuoco = onFuoco, onScelta = onScelta, onChiudi = onChiudi)
      }
      // Scelta della definizione: su telefono nessuna voce parte col fuoco.
      val tessera = qualitaDaScegliere.value
      if (tessera != null) {
        // Labels keep the order of tessera.scelte, so the index ModaleScelta returns refers to the
        // same entry.
        val vociQualita = tessera.scelte.map { scelta -> SceltaQualita.etichetta(scelta.q) }
        // On non-touch the modal opens on the item held in qualitaFuoco.
        val fuoco = if (touch) null else qualitaFuoco.intValue
        val onChiudi = remember {
          { qualitaDaScegliere.value = null }
        }
        // The state holders passed through but not used as keys are read when the choice is made,
        // so a stale capture of them still sees current values.
        val onScelta = remember(app, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato, touch, schedaSopra, paginaCorrente, immaginiRigo, animScheda) {
          { indice: Int ->
            scegliQualita(indice, qualitaDaScegliere, app, infoCache, pilloleServer, chiaviCerca, piuScelte, nomiCanali, stato, ritornoScheda, touch, schedaSopra, paginaCorrente, immaginiRigo, animScheda, squadraSegnaposto)
          }
        }
        ModaleScelta(vociQualita, -1, fuoco, "home-qualita", onChiudi, onScelta)
      }
      val squadra = squadraSegnaposto.value
      // Shown for as long as squadraSegnaposto holds a team; closing clears it.
      if (squadra != null) {
        // Pagina segnaposto per una squadra.
        val onChiudi = remember {
          { squadraSegnaposto.value = null }
        }
        SegnapostoSquadra(squadra, touch, onChiudi)
      }
      val scelta = scegliSu.value
      if (scelta != null) {
        // Pannello "Guardalo su": il flusso live aperto, o l'ultimo canale visto, segna la voce corrente.
        val flusso = app.flussoLiveAperto ?: app.liveStato().ultimoVisto()?.streamId
        // Reads nomiCatLive at call time, so this key-less lambda still sees updated names; a null
        // list or an out-of-range index gives null.
        val nomeCategoria = remember {
          { indice: Int -> nomiCatLive.value?.getOrNull(indice) }
        }
        val voci = Vod.voci(scelta, flusso, nomeCategoria)
        val onChiudi = remember {
          { scegliSu.value = null }
        }
        // Keyed on scelta, so a new panel request rebuilds the handler with the new choice.
        val onScelta = remember(app, scelta) {
          { indice: Int ->
            guardaSu(scelta, indice, scegliSu, app, catLive, ammessoLive)
          }
        }
        GuardaloSuPannello(voci, onChiudi, onScelta)
      }
    }
  }
}
