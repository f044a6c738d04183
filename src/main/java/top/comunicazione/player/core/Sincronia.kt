package top.comunicazione.player.core

import java.util.Collections
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import top.comunicazione.player.android.FocusUiKtLambda2

/**
 * La sincronia dei profili e dei dati della lista col backoffice.
 *
 * `_bo/profili?did&u`: l'elenco dei profili della lista (POST: un'azione su un profilo);
 * `_bo/lista/dati?did&u&da=v`: le voci portate dopo la versione v (POST: le voci cambiate qui).
 * Le voci si applicano con [Portabilita]; l'istantanea delle impronte dice che cosa è cambiato
 * qui. Ogni richiesta porta `X-Lista-Prova`, la prova che si conosce la password della lista.
 */
class Sincronia(
    private val archivio: Archivio,
    private val orologio: Orologio,
    private val domini: Domini,
    /** Il did del dispositivo; null finché non è registrato. */
    private val device: () -> String?,
    /** L'intestazione col segreto del dispositivo. */
    private val segreto: () -> Map<String, String>,
) {
    /** Il prossimo giro rilegge dal server anche se non è forzato. */
    @Volatile var forza = false

    /** I canali della cronologia guardati davvero qui: le voci arrivate non li sovrascrivono. */
    val cronologiaConfermata: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Dopo dati arrivati dal server. */
    var suCambiati: () -> Unit = {}
    /** Il profilo in uso non c'è più nell'elenco del server. */
    var suProfiloSparito: () -> Unit = {}
    /** Dopo una lettura dei profili della lista in uso. */
    var suProfiliLetti: suspend () -> Unit = {}

    private val mutex = Mutex()
    private var lettoA = 0L

    /** La lista in uso. */
    fun lista(): Playlist? = archivio.selezionata()

    /**
     * Un giro: rilegge profili e dati se [forzato], se chiesto con [forza], alla prima volta,
     * se la password è cambiata o dopo 10 minuti; poi manda le voci cambiate qui.
     */
    suspend fun giro(forzato: Boolean) = mutex.withLock {
        val p = lista() ?: return@withLock
        val did = device() ?: return@withLock
        if (p.playlistUsername.isNullOrBlank()) return@withLock
        val stato = Portabilita.stato(p.extra)
        val prova = prova(p)
        val primo = stato.versione == null || stato.prova != prova
        if (forzato || forza || primo || orologio.millis() - lettoA >= 600_000L) {
            forza = false
            if (leggiProfili(p) != true) return@withLock
            val r = chiedi("_bo/lista/dati" + query(did, p) + "&da=" + (if (primo) 0L else stato.versione), "GET", p)
            val corpo = corpo(r)
            if (r.status != 200 || corpo == null) return@withLock
            lettoA = orologio.millis()
            val v = Xui.stringa(corpo["v"])?.toDoubleOrNull()?.toLong() ?: stato.versione ?: 0L
            val voci = ArrayList(Portabilita.vociDa(corpo["voci"]))
            if (primo) {
                // Le voci solo di qui restano fuori dall'istantanea: le manda il diff qui sotto.
                aggiorna(p, SincroniaLambda2(this, corpo, voci, Ref.ObjectRef(), v, prova))
                suCambiati()
            } else {
                val applicate = Ref.IntRef()
                aggiorna(p, SincroniaLambda5(this, corpo, voci, applicate, v, prova))
                if (applicate.element > 0) suCambiati()
            }
        }
        val ora = lista() ?: return@withLock
        val s = Portabilita.stato(ora.extra)
        invia(did, ora, Portabilita.differenze(s.istantanea, Portabilita.voci(ora.extra)))
    }

    /** Legge i profili di [playlist] dal server: true se letti, false se no, null senza did o utente. */
    suspend fun leggiProfili(playlist: Playlist): Boolean? {
        val did = device() ?: return null
        if (playlist.playlistUsername.isNullOrBlank()) return null
        val r = try {
            chiedi("_bo/profili" + query(did, playlist), "GET", playlist)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return false
        }
        val corpo = corpo(r)
        if (r.status != 200 || corpo == null) return false
        val inUso = lista()?.playlistName == playlist.playlistName
        val prima = Profili.inUso(playlist.extra).takeIf { n -> Profili.elenco(playlist.extra).any { it.n == n } }
        val dopo = aggiorna(playlist, FocusUiKtLambda2(this, 25, corpo))
        if (inUso && prima != null && dopo != null && Profili.elenco(dopo.extra).none { it.n == prima }) suProfiloSparito()
        if (inUso) suProfiliLetti()
        return true
    }

    /**
     * [extra] con l'elenco dei profili di [risposta] (`profili`, ognuno col flag `cancellato`):
     * [completo] sostituisce l'elenco, altrimenti aggiorna solo i profili arrivati.
     */
    fun conProfili(extra: Map<String, Any?>, risposta: Map<String, Any?>, completo: Boolean): Map<String, Any?> {
        if (!risposta.containsKey("profili")) return extra
        val arrivati = Profili.daServer(risposta["profili"])
        val restano = if (completo) emptyList() else Profili.elenco(extra).filter { p -> arrivati.none { it.first.n == p.n } }
        return Profili.conElenco(restano + arrivati.filter { !it.second }.map { it.first }, extra)
    }

    /**
     * Un'azione su un profilo di [playlist] (il corpo di [GestioneProfili.richiesta]): lo stato
     * HTTP e il corpo della risposta; l'elenco che la risposta porta si applica subito.
     */
    suspend fun profilo(dati: Map<String, Any?>, playlist: Playlist?): Pair<Int, Map<String, Any?>?> {
        val p = playlist ?: return 0 to null
        val did = device() ?: return 0 to null
        val r = chiedi("_bo/profili", "POST", p, linkedMapOf<String, Any?>("did" to did, "u" to p.playlistUsername) + dati)
        val corpo = corpo(r)
        if (r.status == 200 && corpo != null) aggiorna(p, FocusUiKtLambda2(this, 25, corpo))
        return r.status to corpo
    }

    /**
     * Azzera le famiglie [tipi] ("cronologia", "preferiti") del profilo [n] della lista in uso:
     * "azzerata" (anche sul server), "in coda" (qui; il server al prossimo giro), "solo locale".
     */
    suspend fun azzeraParte(n: Int, tipi: List<String>): String = mutex.withLock {
        val p = lista() ?: return@withLock "errore"
        val did = device()
        if (did == null || p.playlistUsername.isNullOrBlank()) {
            aggiorna(p, SincroniaLambda7(n, 0, tipi))
            return@withLock "solo locale"
        }
        val famiglie = tipi.flatMap { Portabilita.TIPI_AZZERAMENTO[it].orEmpty() }.toSet()
        val tolte = Portabilita.vociCampi(n, Profili.campi(n, p.extra)).values.filter { it.tipo in famiglie }.map { it.copy(dati = null) }
        val r = inviaTolte(did, p, tolte)
        if (r?.status != 200) {
            // Le impronte restano: il diff del prossimo giro manda le voci tolte.
            aggiorna(p, SincroniaLambda7(n, 0, tipi))
            return@withLock "in coda"
        }
        aggiorna(p, SincroniaLambda9(n, tipi, null, prova(p)))
        "azzerata"
    }

    /** Azzera tutti i dati portati della lista in uso, sul server e qui: "azzerata", "solo locale" o "errore". */
    suspend fun azzera(): String = mutex.withLock {
        val p = lista() ?: return@withLock "errore"
        val stato = Portabilita.stato(p.extra)
        val did = device()
        if (did == null || p.playlistUsername.isNullOrBlank()) {
            aggiorna(p, FocusUiKtLambda2(stato.versione, 24, stato.prova))
            return@withLock "solo locale"
        }
        val tolte = (Portabilita.voci(p.extra).values.map { it.copy(dati = null) } +
            Portabilita.differenze(stato.istantanea, emptyMap())).distinctBy { it.id }
        val r = inviaTolte(did, p, tolte)
        if (r?.status != 200) return@withLock "errore"
        aggiorna(p, FocusUiKtLambda2(stato.versione, 24, prova(p)))
        "azzerata"
    }

    /** Manda al server le voci [tolte]; null se la rete fallisce. */
    private suspend fun inviaTolte(did: String, p: Playlist, tolte: List<Portabilita.Voce>) = try {
        chiedi("_bo/lista/dati", "POST", p, linkedMapOf("did" to did, "u" to p.playlistUsername, "voci" to Portabilita.operazioni(tolte)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    /** Manda le voci cambiate qui e ne segna le impronte come portate. */
    private suspend fun invia(did: String, p: Playlist, voci: List<Portabilita.Voce>) {
        if (voci.isEmpty()) return
        val intestazioni = intestazioni(p)
        val r = chiedi("_bo/lista/dati", "POST", p, linkedMapOf("did" to did, "u" to p.playlistUsername, "voci" to Portabilita.operazioni(voci)))
        if (r.status == 200) aggiorna(p, FocusUiKtLambda2(voci, 26, intestazioni))
    }

    private suspend fun chiedi(percorso: String, metodo: String, p: Playlist, corpo: Map<String, Any?>? = null): Risposta =
        domini.fetch(
            domini.appPath() + percorso, metodo,
            intestazioni(p) + (if (corpo != null) mapOf("Content-Type" to "application/json") else emptyMap()),
            corpo?.let { Xui.serializza(it) }, oltre200 = setOf(400, 403, 404, 409, 410, 429),
        )

    private fun intestazioni(p: Playlist): Map<String, String> = segreto() + ("X-Lista-Prova" to prova(p))

    /** La prova della password della lista, legata a questo dispositivo. */
    private fun prova(p: Playlist): String = Portabilita.prova(p.playlistPassword.orEmpty(), device().orEmpty())

    private fun query(did: String, p: Playlist): String =
        "?did=" + Xui.encodeURIComponent(did) + "&u=" + Xui.encodeURIComponent(p.playlistUsername)

    private fun corpo(r: Risposta): Map<String, Any?>? = try { Xui.obj(Xui.parse(r.body)) } catch (e: Exception) { null }

    /** Applica [trasforma] ai dati di [p] nell'archivio; la lista come è dopo. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun aggiorna(p: Playlist, trasforma: (Any?) -> Any?): Playlist? {
        archivio.aggiorna(p.playlistName) { it.copy(extra = trasforma(it.extra) as Map<String, Any?>) }
        return archivio.lista().firstOrNull { it.playlistName == p.playlistName }
    }
}
