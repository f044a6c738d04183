package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Titolo

@Composable
fun PaginaScaricati(applicazione: Applicazione, activity: MainActivity) {
    val tv = LocalTouch.current
    val stato = remember { ScaricatiStato() }
    val benvenuto = applicazione.scarica.profilo()
    val scelteVero = applicazione.scarica.scelte
    // Recomputed only when the choices or the active profile change.
    val cartellaAttiva = remember(scelteVero, benvenuto) {
        benvenuto?.let { applicazione.scarica.cartellaScelta(it) }
    }
    // Download del profilo attivo oppure della cartella scelta per quel profilo
    val voci: List<Scaricato> = if (benvenuto == null) {
        emptyList()
    } else {
        applicazione.scarica.gestore.voci
            .filter { it.profilo == benvenuto || (cartellaAttiva != null && it.cartella == cartellaAttiva) }
            .sortedWith(compareBy { it.scaricatoIl })
    }
    // Runs after every successful composition, so stato always holds the same list the page shows.
    SideEffect { stato.voci = voci }

    LaunchedEffect(Unit) {
        applicazione.scarica.gestore.avvia()
    }

    LaunchedEffect(Unit) {
        applicazione.azione("scaricati", "apri")
    }

    var daTogliere by remember { mutableStateOf<Scaricato?>(null) }
    val attivo = applicazione.filtro().matcher
    val menu = MenuLaterale.vociPer(applicazione)
    var voceMenu by remember { mutableStateOf(HomeStato.Voce.SCARICATI) }
    // The key handler outlives recompositions, so it reads menu and voci through these holders to
    // see current values without being reinstalled.
    val menuAggiornato = rememberUpdatedState(menu)
    val vociAggiornate = rememberUpdatedState(voci)

    fun vaiVoce(voce: HomeStato.Voce) {
        applicazione.azione("scaricati", "voce ${voce.name.lowercase()}")
        when (voce) {
            HomeStato.Voce.PROFILO -> applicazione.navigazione.vai(Pagina.PROFILI, false)
            HomeStato.Voce.CERCA -> { applicazione.home.apri(HomeStato.Scheda.CERCA); applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
            HomeStato.Voce.HOME -> { applicazione.home.apri(HomeStato.Scheda.HOME); applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
            HomeStato.Voce.LIVE -> applicazione.navigazione.vai(Pagina.LIVE, false)
            HomeStato.Voce.FILM -> applicazione.navigazione.vai(Pagina.FILM, false)
            HomeStato.Voce.SERIE -> applicazione.navigazione.vai(Pagina.SERIE, false)
            HomeStato.Voce.PREFERITI -> { applicazione.home.rigaAttesa = "preferiti"; applicazione.home.apri(HomeStato.Scheda.HOME); applicazione.navigazione.vai(Pagina.DASHBOARD, false) }
            HomeStato.Voce.ARCHIVIO -> applicazione.navigazione.vai(Pagina.ARCHIVIO, false)
            HomeStato.Voce.XXX -> applicazione.navigazione.vai(MenuLaterale.PAGINA_XXX, false)
            // Choosing the current page only moves focus from the menu back to the list.
            HomeStato.Voce.SCARICATI -> if (stato.zona == ScaricatiStato.Zona.MENU) stato.zona = ScaricatiStato.Zona.LISTA
            HomeStato.Voce.IMPOSTAZIONI -> {
                applicazione.azione("scaricati", "privacy in dashboard")
                val privacy = SceltaPrivacy(applicazione, applicazione.scope, "scaricati")
                privacy.suMessaggio = { }
                privacy.commuta()
            }
        }
    }

    fun esegui(esito: ScaricatiStato.Esito, v: Scaricato?) {
        if (v == null) return
        when (esito) {
            ScaricatiStato.Esito.RIPRODUCI -> {
                applicazione.azione("scaricati", "riproduci ${v.id}")
                applicazione.conPinXxxTitolo(Titolo(v.titoloId, v.nome, v.locandina, v.categoria, v.estensione, v.serie)) { riproduci(applicazione, v) }
            }
            ScaricatiStato.Esito.RIPROVA -> {
                applicazione.azione("scaricati", "riprova ${v.id}")
                val gestore = applicazione.scarica.gestore
                // Reload the entry by id and profile, since v may be an older copy with an
                // outdated stato.
                val agg = gestore.voce(v.id, v.profilo)
                if (agg != null) {
                    when (agg.stato) {
                        // Solo i download fermi tornano in coda
                        "interrotto", "in_pausa" -> {
                            // The previous error is cleared when the entry is queued again, then
                            // the queue is started.
                            gestore.passa(agg, "in_attesa") { it.copy(errore = null) }
                            gestore.avvia()
                        }
                        "in_attesa_connessione" -> gestore.sveglia.trySend(Unit)
                    }
                }
            }
            // Deletion waits for the confirmation popup.
            ScaricatiStato.Esito.ELIMINA -> daTogliere = v
            else -> Unit
        }
    }

    // Keyed on tv, so the key handler is reinstalled only when that flag changes. Returning false
    // leaves the key unhandled while a delete confirmation is open or on touch. onDispose clears
    // the handler so the activity never calls into a screen that has left composition.
    DisposableEffect(tv) {
        activity.suTasto = { tasto ->
            if (tv || daTogliere != null) {
                false
            } else {
                stato.tasto(
                    tasto,
                    menuAggiornato.value,
                    vociAggiornate.value,
                    voceMenu,
                    { voceMenu = it },
                    { vaiVoce(it) },
                    { esito, v -> esegui(esito, v) },
                )
            }
        }
        onDispose { activity.suTasto = null }
    }

    val pagina: @Composable (Modifier) -> Unit = { modifier ->
        PaginaScaricatiPagina(modifier, tv, voci, stato, applicazione) { esito, v -> esegui(esito, v) }
    }

    if (tv) {
        ConCapsula(applicazione, null, attivo.avatar, attivo.nome, { vaiVoce(it) }) {
            pagina(Modifier.fillMaxSize())
        }
    } else {
        Box(Modifier.fillMaxSize()) {
            pagina(Modifier.fillMaxSize())
            ColonnaMenu(
                applicazione,
                HomeStato.Voce.SCARICATI,
                if (stato.zona == ScaricatiStato.Zona.MENU) voceMenu else null,
                attivo.avatar,
                attivo.nome,
                { vaiVoce(it) },
            )
        }
    }

    daTogliere?.let { valore ->
        PopupFuocoNo(
            "Cancellare il download di {titolo}?"
                .replace(
                    "{titolo}",
                    valore.nome + if (valore.episodio != null) " · S${valore.stagione ?: "?"} E${valore.numero ?: "?"}" else "",
                ),
            {
                applicazione.azione("scaricati", "elimina ${valore.id}")
                applicazione.scarica.gestore.elimina(valore)
                // Clearing this closes the popup.
                daTogliere = null
            },
            { daTogliere = null },
        )
    }
}
