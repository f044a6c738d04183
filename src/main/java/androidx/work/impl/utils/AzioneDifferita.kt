/*
 * Wraps four captured values and an integer selector in a single no-argument function, so one
 * class can serve many different deferred callbacks. invoke casts the four slots to the types the
 * chosen branch expects and then runs that branch. Branch 0 checks a work spec and sends
 * foreground notification details to SystemForegroundService. The other branches update Compose
 * state holders, launch coroutines, or change navigation and paging state. Callers must fill the
 * slots in the order the branch casts them, or invoke throws ClassCastException; results are null,
 * Unit, or an Int for selector 3.
 */
package androidx.work.impl.utils

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.work.ForegroundInfo
import androidx.work.impl.foreground.SystemForegroundService
import androidx.work.impl.model.generationalId

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.PaginaImpostazioniRimuoviLista
import top.comunicazione.player.android.Ordine
import top.comunicazione.player.android.PaginaSquadra
import top.comunicazione.player.android.RigaPagina
import top.comunicazione.player.android.RichiestaPin
import top.comunicazione.player.android.SquadraSopra
import top.comunicazione.player.android.SquadraStato
import top.comunicazione.player.android.paginaLiveRidisegna
import top.comunicazione.player.android.paginaSquadraCorpoLeggiStato
import top.comunicazione.player.android.suAvviso
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.ArchivioStatoLambda7
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Registrazione

// Azione differita con quattro valori catturati; `tipo` sceglie quale azione eseguire.
class AzioneDifferita(val primo: Any?, val secondo: Any?, val terzo: Any?, val quarto: Any?, val tipo: Int) : Function0<Any?> {
    /**
     * Any tipo outside 0 to 10 falls through to the else branch.
     */
    override fun invoke(): Any? = when (tipo) {
        0 -> run {
                // The local names do not match the types here: foregroundInfo holds the work UUID,
                // and schedulingMode holds the ForegroundInfo.
                val _recv = primo as WorkForegroundUpdater; val foregroundInfo = secondo as UUID; val schedulingMode = terzo as ForegroundInfo; val applicationContext = quarto as Context
                val id = foregroundInfo.toString()
                val dbDao = _recv.mWorkSpecDao
                val workSpec = dbDao.getWorkSpec(id)
                // A missing spec or a finished one means the worker has already returned, so the
                // request is rejected with IllegalStateException before any foreground state is
                // touched.
                if (workSpec == null || workSpec.state.isFinished) {
                    throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
                }
                val foregroundProcessor = _recv.mForegroundProcessor
                // The processor moves the work to the foreground map and starts the foreground service.
                foregroundProcessor.startForeground(id, schedulingMode)
                // The notification fields come from the ForegroundInfo, while the spec id and
                // generation come from the stored work spec.
                val generationalId = workSpec.generationalId()
                val intent = Intent(applicationContext, SystemForegroundService::class.java)
                intent.setAction("ACTION_NOTIFY")
                intent.putExtra("KEY_NOTIFICATION_ID", schedulingMode.notificationId)
                intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", schedulingMode.foregroundServiceType)
                intent.putExtra("KEY_NOTIFICATION", schedulingMode.notification)
                intent.putExtra("KEY_WORKSPEC_ID", generationalId.workSpecId)
                intent.putExtra("KEY_GENERATION", generationalId.generation)
                applicationContext.startService(intent)
                null
            }
        1 -> run {
                val proprio = secondo as MutableState<Boolean>; val app = terzo as Applicazione; val playlist = quarto as Playlist
                // The flag is cleared synchronously, before the removal runs in the launched
                // coroutine.
                proprio.value = false
                (primo as CoroutineScope).launch { PaginaImpostazioniRimuoviLista(app, playlist) }
                Unit
            }
        2 -> run {
                val app = primo as Applicazione; val rec = secondo as Registrazione; val s = terzo as ArchivioStato; val c = quarto as MutableIntState
                app.azione("archivio", "tap riproduci ${rec.id}")
                val card = s.scheda
                if (card != null) {
                    val canale = s.canaleAperto
                    if (canale != null) {
                        // Playback goes ahead only when both a card and an open channel exist, and
                        // the start is handed to conPinArchivio with the channel's category id.
                        s.conPinArchivio(canale.categoryId) {
                            ArchivioStatoLambda7(s, card, canale, 0)()
                        }
                    }
                }
                // The redraw counter is advanced even when nothing was started.
                Ordine.`PaginaArchivio$ridisegna`(c)
                Unit
            }
        // This branch returns the row count rather than Unit.
        3 -> Ordine.paginaCategorieRighe(primo as Applicazione, secondo as Applicazione.CategorieAperte, terzo as MutableIntState, quarto as MutableState<List<Categoria>?>).size
        4 -> run {
                val matitaBozza = primo as MutableState<GestioneProfili.Bozza>; val matitaSenzaPin = secondo as MutableState<Boolean>; val matitaPezzo = terzo as MutableState<Any?>; val matitaPagina = quarto as MutableIntState
                // copy keeps every other draft field and drops only the PIN, and incrementing
                // matitaPagina changes a state value that readers observe.
                matitaBozza.value = matitaBozza.value.copy(pin = null)
                matitaSenzaPin.value = true
                matitaPezzo.value = false
                matitaPagina.intValue++
                Unit
            }
        5 -> run {
                val app = primo as Applicazione; val pinElenco = secondo as MutableState<Any?>; val playlist = terzo as String; val elencoPin = quarto as MutableState<Any?>
                pinElenco.value = null
                // Come dalle impostazioni (caso 1): la lista si toglie dalla gestione dei profili.
                app.scope.launch { app.voce(playlist)?.let { app.eliminaLista(it) } }
                Unit
            }
        6 -> {
                Ordine.paginaProfiloIndietroProcedura(primo as ProceduraProfilo, secondo as Applicazione, terzo as MutableState<Boolean>, quarto as MutableState<GestioneProfili.Bozza>)
                Unit
            }
        7 -> run {
                val app = primo as Applicazione; val s = secondo as LiveStato; val confermaSvuota = terzo as MutableState<Any?>; val pagina = quarto as MutableIntState
                confermaSvuota.value = false
                // The history is written as an empty list under "channelHistory", and an active
                // "cronologia" category is reopened with true so that it reads the empty history.
                app.scriviExtra(emptyList<Any>(), "channelHistory")
                if (s.categoriaAttiva == "cronologia") {
                    s.apri("cronologia", true)
                }
                suAvviso("Cronologia dei canali svuotata")
                paginaLiveRidisegna(pagina)
                Unit
            }
        8 -> run {
                val mappa = primo as SnapshotStateMap<String, Any?>; val chiave = secondo as String; val pagina = terzo as GeneriTmdb.Pagina?; val pbVersione = quarto as HashSet<String>
                // The first entry's bd is stored, or null when the page is null or has no entries,
                // and only then is the key dropped from pbVersione.
                mappa.put(chiave, pagina?.voci?.firstOrNull()?.bd)
                pbVersione.remove(chiave)
                Unit
            }
        9 -> run {
                val elenco = primo as List<Playlist>; val auth = secondo as Applicazione; val playlist = terzo as MutableState<Pair<Int, Int>?>; val editore = quarto as MutableState<Any?>
                // Senza selezione salvata: playlist selezionata (o la prima) e profilo in uso
                val (selIn, sotIn) = playlist.value ?: run {
                    val indice = elenco.indexOfFirst { it.playlistName == auth.archivio.selezionata()?.playlistName }
                    val extra = auth.archivio.selezionata()?.extra ?: emptyMap()
                    Pair(if (indice >= 0) indice else 0, Profili.inUso(extra))
                }
                val profilo = elenco.getOrNull(selIn)
                if (profilo != null) {
                    val r = Profili.elenco(profilo.extra).firstOrNull { it.n == sotIn }
                    if (r != null) {
                        auth.azione("profili", "matita ${r.n}")
                        val altri = auth.archivio.lista().flatMap { Profili.elenco(it.extra) }
                        // The profile's own PIN is followed by the PINs of adult profiles from
                        // every list whose PIN does not match "0000"; for example, own "1234" and
                        // adults "5678" and "1234" give ["1234", "5678"] after distinct. A profile
                        // without a PIN gives an empty list and opens the editor directly.
                        val codice: List<String> = r.pin?.let { pin ->
                            val genitori = altri.filter { it.adulto && !Parentale.corrisponde("0000", it.pin) }.mapNotNull { it.pin }
                            listOf(pin) + genitori
                        }?.distinct().orEmpty()
                        if (codice.isEmpty()) auth.apriEditorProfilo(profilo, r)
                        else editore.value = RichiestaPin("Inserisci il PIN di {nome}".replace("{nome}", r.nome), codice) {
                            auth.apriEditorProfilo(profilo, r)
                        }
                    }
                }
                Unit
            }
        10 -> run {
                val stato = primo as SquadraStato; val cellepari = secondo as ArrayList<RigaPagina>; val numeroPaginaGrezzo = terzo as ArrayList<*>; val menu = quarto as PaginaSquadra.Richiesta
                // Each row's n becomes one entry of lunghezze, so an empty cellepari leaves no
                // rows.
                stato.lunghezze = cellepari.map { it.n }
                val nSqAut = numeroPaginaGrezzo.size
                // indexOf returns -1 when origine is absent, and coerceAtLeast maps that to 0.
                val dall = numeroPaginaGrezzo.indexOf(menu.origine).coerceAtLeast(0)
                stato.nVoci = nSqAut
                // voceMenu is set only on the first entry, so later calls keep the current menu
                // position.
                if (!stato.entrato) {
                    stato.entrato = true
                    // With zero entries the upper bound is clamped to 0, so coerceIn(0, 0) does
                    // not throw on an empty range.
                    stato.voceMenu = dall.coerceIn(0, (nSqAut - 1).coerceAtLeast(0))
                }
                // The guard is needed because coerceIn(0, -1) would throw when there are no rows.
                if (stato.lunghezze.isNotEmpty()) {
                    stato.riga = stato.riga.coerceIn(0, stato.lunghezze.size - 1)
                }
                when {
                    // RIGHE with no rows moves to TASTO, TASTO with rows moves back to RIGHE, and
                    // every other zone is left unchanged.
                    stato.zona == SquadraStato.Zona.RIGHE && stato.lunghezze.isEmpty() -> stato.zona = SquadraStato.Zona.TASTO
                    stato.zona == SquadraStato.Zona.TASTO && stato.lunghezze.isNotEmpty() -> stato.zona = SquadraStato.Zona.RIGHE
                }
                Unit
            }
        else -> run {
                val squadraAccesa = secondo as MutableState<Boolean>
                // While squadraAccesa is true the whole action is skipped.
                if (!squadraAccesa.value) {
                    val app = primo as Applicazione
                    app.azione("squadra", "altra squadra")
                    if (terzo as SquadraSopra? != null) {
                        val sopraAperto = quarto as MutableState<Any?>
                        // With a SquadraSopra present, sopraAperto is set to true only when
                        // paginaSquadraCorpoLeggiStato returns false; without one, navigation goes
                        // back instead.
                        if (!paginaSquadraCorpoLeggiStato(sopraAperto)) {
                            app.azione("squadra", "back")
                            sopraAperto.value = true
                        }
                    } else app.navigazione.indietro()
                }
                Unit
            }
    }
}
