package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Xui

/**
 * Loads live categories into stato and applies the entry channel or the saved return. Always
 * clears caricando and redraws, even on failure.
 */
internal suspend fun caricamentoLive(
    app: Applicazione,
    scope: CoroutineScope,
    stato: LiveStato,
    guidaModerno: Boolean,
    elenco: GuidaElenco,
    perCanale: BooleanArray,
    canaleDiNascita: Array<Canale?>,
    listaRipresa: Array<Any?>,
    touchIngresso: Boolean,
    menuTc: MenuTelecomando,
    categoriaInVista: MutableIntState,
    caricando: MutableState<Boolean>,
    versione: MutableIntState,
) {
    try {
        val raw = app.catalogo.categorie("live")
        // Entries that are not maps are dropped. A missing id or name becomes an empty string.
        val cats = raw.filterIsInstance<Map<*, *>>().map {
            Categoria(
                Xui.stringa(it["category_id"]).orEmpty(),
                Xui.stringa(it["category_name"]).orEmpty(),
            )
        }
        // Precarica il live in parallelo, su IO.
        scope.launch(Dispatchers.IO) { runCatching { LiveCanaliTutti(app)() } }
        // Le categorie lette dalla cache si rivalidano in secondo piano.
        scope.launch(Dispatchers.IO) { rivalidaCategorieLive(app) }
        app.ricordaCategorie("live", app.archivio.selezionata()?.playlistName, cats)
        val f   = app.filtro()
        val titoli = f.titoli("live", cats)
        stato.conTutti = !f.profilo.bambino
        stato.ammessoCanale = { titoli(it.categoryId.orEmpty()) }
        // classifica live: top 10 del giorno.
        stato.classifica = { app.vetrine.classifiche?.live?.voci.orEmpty() }
        stato.nomeTop = "Top 10 di oggi"
        stato.imposta(ArrayList(f.categorie("live", cats)))
        // Guida moderna: scheda "Di tendenza" in testa; caricaCanali avvolto perché
        // la scheda preceda i canali.
        if (guidaModerno) {
            // The previous loader is captured before the reassignment, so the wrapper calls it
            // rather than itself.
            val caricaCategorieOriginale = stato.caricaCanali
            stato.caricaCanali = { categoria ->
                if (categoria == "tendenza") elenco.tendenza else caricaCategorieOriginale(categoria)
            }
            elenco.prepara("Di tendenza") { CondizioneLive(stato, 2)() as Boolean }
        }
        // Ripristino "ultimo guardato": preso (e consumato) solo se riguarda la live
        // e non si entra per canale.
        val ritorno = if (!perCanale[0]) {
            app.ritornoLista?.takeIf { it.sezione == "live" }
                ?.also { app.ritornoLista = null }
        } else null
        // Canale d'ingresso: consumato e applicato sul thread principale.
        canaleDiNascita[0]?.let { canale ->
            canaleDiNascita[0] = null
            // The slot is cleared before this call, so a later load will not apply the same
            // channel again.
            withContext(Dispatchers.Main.immediate) { ingressoDirettoLive(stato, canale, app) }
        }
        // Ripristino sul thread principale; true se riuscito.
        if (ritorno != null && !guidaModerno) {
            // With the modern guide this is skipped, yet the return was already consumed above.
            val riuscito = withContext(Dispatchers.Main.immediate) {
                ritorno.ritornoLive(stato)
            }
            if (riuscito) {
                // The visible category and list follow stato only when the restore succeeded.
                categoriaInVista.intValue = stato.indiceCategoria
                listaRipresa[0] = stato.lista
                // Remote focus goes to the pill only if the return came from it, entry was not by
                // touch, and the menu offers it.
                if (ritorno.pillola && !touchIngresso &&
                    MenuTelecomando.Elemento.PILLOLA in menuTc.elementi) {
                    menuTc.aperto = false
                    menuTc.suPuntini = true
                    menuTc.elemento = MenuTelecomando.Elemento.PILLOLA
                }
            }
        }
        // Entrando per canale il video è già quello del canale d'ingresso.
        if (guidaModerno && !stato.schermoIntero && !perCanale[0]) {
            withContext(Dispatchers.Main.immediate) { sottofondoLive(elenco, stato, app) }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        // Senza categorie la schermata lo segnala (senzaCategorie).
        if (stato.categorie.isEmpty()) stato.senzaCategorie = true
        // Any exception in loading other than cancellation, including the category fetch, lands here. The lines after the
        // catch still run.
        suAvviso("Nessun canale")
    }
    caricando.value = false
    paginaLiveRidisegna(versione)
}
