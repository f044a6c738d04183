package top.comunicazione.player.android

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.work.Configuration
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PlayerEsterno
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Scadenza
import top.comunicazione.player.core.Vita
import top.comunicazione.player.core.Voce
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

class Applicazione : Application(), Configuration.Provider {

    @Volatile
    var canaleDaAprire: Canale? = null

    lateinit var depositoVita: DepositoFile

    @Volatile
    var voceDetta = false

    // Contatore che cambia quando cambiano i dati della lista
    var datiListaStato by mutableIntStateOf(0)
        private set

    /** Invia all'account della lista i dati di un profilo; alla creazione di un profilo bambino
     *  sulla lista in uso aggiunge le sue categorie */
    suspend fun salvaProfilo(canonica: Playlist, dati: LinkedHashMap<String, Any?>): EsitoProfilo {
        // Without a network nothing is sent, and the default result is returned.
        if (!reteDisponibile()) return EsitoProfilo()
        val selezionata = archivio.selezionata()
        val inUso = selezionata?.playlistName == canonica.playlistName
        var dati: Map<String, Any?> = dati
        // Categories are added only when creating a child profile on the list in use.
        if (dati["azione"] == "crea" && dati["tipo"] == "bambino" && inUso) {
            dati = dati + ("categorie" to
                GestioneProfili.perLaCreazione(categoriePerIlBambino()))
        }
        // Usa la voce dell'archivio con lo stesso nome, se c'è
        val portata = archivio.lista().firstOrNull { it.playlistName == canonica.playlistName } ?: canonica
        val (codice, corpo) = try {
            portabilita.profilo(dati, portata)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            // Any other failure yields code 0 and no body. It is still logged, and the list
            // counter is still bumped.
            0 to null
        }
        azione("profili", "${dati["azione"]} ${dati["n"] ?: ""} -> $codice")
        if (codice == 200 && inUso) scope.launch { salvaProfiloJob(this@Applicazione) }
        // Bumped whatever the outcome, so observers reload after every attempt.
        setDatiLista(datiListaStato + 1)
        return EsitoProfilo(codice, corpo?.get("error") as? String,
            if (codice == 200) corpo?.get("n").scalare()?.toDoubleOrNull()?.toInt() else null)
    }

    /** Carica le categorie di una sezione, se per la lista selezionata non sono già note */
    suspend fun sappiCategorie(sezione: String) {
        val selezionata = archivio.selezionata()
        val inUso = selezionata?.playlistName
        if (saputeDellaLista(inUso).sezioni.contains(sezione)) return
        // Read before the fetch, so the categories are stored under the list that was selected
        // when the request started, even if the selection changes meanwhile.
        val ancora = archivio.selezionata()?.playlistName
        val cats = try {
            catalogo.categorie(sezione)
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            return
        }
        val voci = try {
            cats.filterIsInstance<Map<*, *>>()
                .map { Categoria(Xui.stringa(it["category_id"]) ?: "",
                    Xui.stringa(it["category_name"]) ?: "") }
        } catch (c: CancellationException) {
            throw c
        } catch (e: Exception) {
            return
        }
        ricordaCategorie(sezione, ancora, voci)
    }

    /** Carica le categorie di film e serie che hanno riprese, e dei live se c'è la cronologia dei canali */
    suspend fun sappiCategorieXxx() {
        for (serie in listOf(false, true)) {
            val sezione = if (serie) "series" else "movies"
            if (riprese(serie).isEmpty()) continue
            sappiCategorie(sezione)
        }
        if (!noCronologia() && extraLista("channelHistory").isNotEmpty()) sappiCategorie("live")
    }

    /** Quanto già saputo per la lista data, o uno stato nuovo se riguarda un'altra lista */
    fun saputeDellaLista(lista: String?): Sapute {
        val s = sapute
        // A fresh state keeps categories known for another list from being reused.
        return if (s.lista == lista) s else Sapute(lista)
    }

    /** La scadenza della lista: quella registrata e quella dei dati dell'account della lista
     *  selezionata; se ci sono entrambe vale quella che scade più tardi */
    fun scadenzaDi(lista: String?): Scadenza.Info? {
        val stato = scadenze
        val ceduta = lista?.let { stato.liste[it] }
        val dalDati = if (lista != null && lista == archivio.selezionata()?.playlistName) {
            archivio.userInfo().takeIf { it.isNotEmpty() }?.let {
                val exp = when (val o = it["exp_date"]) {
                    is Number -> if (o.toDouble() % 1.0 == 0.0) o.toLong() else null
                    is String -> o.trim().toLongOrNull()
                    else -> null
                }?.takeIf { n -> n > 0 }
                Scadenza.Info(exp, it["status"].scalare())
            }
        } else null
        val meglio = ceduta ?: dalDati
        if (meglio == null) return null
        return if (ceduta != null && dalDati != null)
            // A missing expiry counts as never expiring, so it wins over a dated one. On equal
            // dates the registered value is kept.
            if ((ceduta.exp ?: Long.MAX_VALUE) < (dalDati.exp ?: Long.MAX_VALUE)) dalDati else ceduta
        else meglio
    }

    fun sceltaPlayerEsterno(): PlayerEsterno.Scelta {
        val esterni = playerEsterni()
        val playerEsterno = archivio.playerEsterno()
        val pacchetto = archivio.impostazioni()["playerPackage"]
        return Rw.scelta(pacchetto as? String, esterni, playerEsterno)
    }

    /** Salva un valore extra della lista selezionata */
    fun scriviExtra(valore: Any?, dove: String) {
        // With no selected list nothing is saved.
        val riga = (archivio.selezionata() ?: return)
        scope.launch { scriviExtraJob(this@Applicazione, riga, dove, valore) }
    }

    /** Registra l'uscita nello stato di vita e lo scrive subito sul deposito */
    fun segnaUscita(dove: String) {
        // Before the store is set, nothing is recorded, not even in memory.
        if (!::depositoVita.isInitialized) return
        // The change and its serialization share one lock, so concurrent updates are not lost and
        // the written text matches the state.
        val scritto = synchronized(this) {
            statoVita = statoVita.copy(azione = dove, quando = System.currentTimeMillis())
            Vod.serializza(statoVita)
        }
        // Written on the calling thread, so it is on the store before returning.
        depositoVita.scrivi(scritto)
    }

    /** Aggiorna lo stato di vita e lo fa scrivere sul deposito in sottofondo */
    fun segnaVita(variazione: (Vita.Stato) -> Vita.Stato) {
        if (!::depositoVita.isInitialized) return
        val scritto = synchronized(this) {
            val stato = variazione(statoVita)
            statoVita = stato.copy(quando = System.currentTimeMillis())
            Vod.serializza(statoVita)
        }
        try {
            // If the writer refuses the task, the in-memory state is still updated.
            scrittoreVita.execute { depositoVita.scrivi(scritto) }
        } catch (e: Exception) {}
    }

    /** Invia la scelta sulla privacy, se il dispositivo ha già un'identità */
    fun segnalaPrivacy(prima: String, dopo: String) {
        val did = identita.did() ?: return
        scope.launch { segnalaPrivacyJob(did, prima, dopo, this@Applicazione) }
    }

    /** Manda la telemetria della voce; senza codice d'errore la manda una volta sola */
    fun segnalaVoce(uscita: Boolean, misura: Voce.Misura?, errore: Int?) {
        // Calls carrying an error code are always sent.
        if (errore == null) { if (voceDetta) return; voceDetta = true }
        try {
            telemetria.track("voce", Voce.meta(uscita, misura, errore))
        } catch (e: Exception) {}
    }

    /** L'header con il segreto del dispositivo; vuoto se il segreto manca */
    fun segretoHeader(): Map<String, String> {
        val segreto = identita.segreto() ?: return emptyMap()
        return mapOf("X-Device-Secret" to segreto)
    }

    fun setCanaleDaAprire() {
        canaleDaAprire = null
    }

    fun setDatiLista(valore: Int) {
        datiListaStato = valore
        ricalcolaStile()
    }

    fun soccorsoDns(esercizio: String) {
        scope.launch { soccorsoDnsJob(this@Applicazione, esercizio) }
    }
}

/** Il valore come testo: stringhe, interi, numeri e booleani; null per il resto */
private fun Any?.scalare(): String? = when (this) {
    null -> null
    is String -> this
    is Int, is Long -> toString()
    is Number -> {
        val d = toDouble()
        // Whole values print without ".0": 3.0 gives "3" and 2.5 stays "2.5". At 1E15 and above
        // the value keeps its double form, where a Long conversion could lose exactness.
        if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
    }
    is Boolean -> toString()
    else -> null
}
