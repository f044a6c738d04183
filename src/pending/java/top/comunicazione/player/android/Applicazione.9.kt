package top.comunicazione.player.android

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.MenuHostHelper
import androidx.work.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.comunicazione.player.Gradiente
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Catalogo
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Config
import top.comunicazione.player.core.ConnessioniStato
import top.comunicazione.player.core.Domini
import top.comunicazione.player.core.GeneriStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Identita
import top.comunicazione.player.core.Navigazione
import top.comunicazione.player.core.PermessoInstallazione
import top.comunicazione.player.core.PiuCercatiStato
import top.comunicazione.player.core.PrivacyStato
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Proxy
import top.comunicazione.player.core.PuliziaOrfani
import top.comunicazione.player.core.ScaricaApp
import top.comunicazione.player.core.SchedaSopraStato
import top.comunicazione.player.core.SecondoPiano
import top.comunicazione.player.core.Sincronia
import top.comunicazione.player.core.SquadreStato
import top.comunicazione.player.core.StileModerno
import top.comunicazione.player.core.Telemetria
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxCatalogo

class Applicazione : Application(), Configuration.Provider {

    lateinit var accesso: Accesso

    lateinit var aggiornatore: Aggiornatore

    lateinit var archivio: Archivio

    lateinit var attivazione: Attivazione

    /**
     * Volatile so a write on one thread is seen by reads on another.
     */
    @Volatile
    var canaleDaAprire: Canale? = null

    lateinit var catalogo: Catalogo

    lateinit var config: Config

    lateinit var domini: Domini

    lateinit var generi: GeneriStato

    lateinit var identita: Identita

    lateinit var memoria: MenuHostHelper

    lateinit var modalita: Gradiente

    var modificaProfilo: ModificaProfilo? = null

    lateinit var navigazione: Navigazione

    lateinit var permesso: PermessoInstallazione

    lateinit var piuCercati: PiuCercatiStato

    lateinit var privacy: PrivacyStato

    lateinit var reteUnica: ReteUnica

    lateinit var sonda: Sonda

    lateinit var stileModerno: StileModerno

    lateinit var telemetria: Telemetria

    var ultimaRichiestaDati = 0L

    lateinit var vetrine: Vetrine

    lateinit var xxxCatalogo: XxxCatalogo

    val scope: CoroutineScope = MainScope()

    val orologio = Xui()

    var semeSessione = 0L

    val squadre: SquadreStato by lazy { SquadreStato(this) }

    val home = HomeStato()

    val schedeModerno: SchedeModerno by lazy { SchedeModerno(this) }

    var homeRicerca: String = ""

    val separatoreGuida = Categorie.separatoreGuida()

    val secondoPiano: SecondoPiano by lazy { SecondoPiano(this) }

    val portabilita: Sincronia by lazy { Sincronia(this) }

    var datiListaStato by mutableIntStateOf(0)

    var privacyScelta by mutableStateOf(false)

    val connessioni: ConnessioniStato by lazy { ConnessioniStato(this) }

    val schedaSopra = SchedaSopraStato()

    val squadraSopra = SquadraSopraStato()

    val scarica: ScaricaApp by lazy { ScaricaApp(this) }

    val pulizia: PuliziaOrfani by lazy { PuliziaOrfani(this) }

    val http: ReteUnica
        get() = reteUnica

    val semeCarosello: Long
        get() = semeSessione

    /** Conta un fallimento di rete del nodo attivo. Al due-in-un-minuto si prende il nodo dopo. */
    fun fallimentoPrivacy() {
        val p = privacy
        var cambio: Proxy.Cambio? = null
        // Failures count only while privacy is on, the list isn't set to go direct, and a node is
        // active.
        if (p.abilitata && !p.direttaPerLista) {
            val assegnazione = p.assegnazione
            // Failure times are kept in seconds, so the window below is 60 seconds. For example,
            // failures at 100 and 150 switch node, but at 100 and 170 the first is dropped (70 >
            // 60) and only one remains.
            val adesso = System.currentTimeMillis() / 1000
            if (assegnazione != null && assegnazione.attivo != null) {
                // restano solo i fallimenti recenti
                assegnazione.fallimenti.removeAll { adesso - it > 60 }
                assegnazione.fallimenti.add(adesso)
                if (assegnazione.fallimenti.size >= 2) {
                    assegnazione.avanza()
                    val attivo = assegnazione.attivo
                    cambio = if (attivo != null) Proxy.Cambio("player", attivo) else Proxy.Cambio("nessun_nodo", null)
                }
            }
        }
        // Only the no-node outcome sets senzaNodo; a successful switch leaves it as it was.
        if (cambio != null && cambio.nodo == null) {
            p.senzaNodo = true
        }
        // Nothing is signalled until two recent failures cause a switch.
        if (cambio == null) return
        segnalaPrivacy(cambio.motivo, null)
    }

    /**
     * With no playlist selected, a missing key or a non-list value, this returns an empty list.
     * Entries that aren't maps are skipped.
     */
    fun extraCanali(chiave: String): List<Canale> =
        (archivio.selezionata()?.extra?.get(chiave) as? List<*>)?.mapNotNull { (it as? Map<*, *>)?.let(::canaleDa) } ?: emptyList()

    fun extraLista(chiave: String): List<Map<*, *>> =
        (archivio.selezionata()?.extra?.get(chiave) as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()

    /** Il profilo in uso della playlist scelta, le sue categorie bambino e le categorie scelte. */
    fun filtro(): Filtro {
        // With no playlist selected, the filter is built from an empty map.
        val extra = archivio.selezionata()?.extra.orEmpty()
        return Filtro(
            Profili.profiloInUso(extra),
            Profili.categorieBambino(extra),
            Categorie.scelte(extra),
        )
    }

    fun impostaCampoProfilo(lista: String, idProfilo: Int, campo: String?, valore: Boolean?) {
        // Stamped in milliseconds before launching, so it is set even before the job runs.
        ultimaRichiestaDati = System.currentTimeMillis()
        scope.launch { impostaCampoProfiloJob(lista, idProfilo, campo, valore) }
    }

    fun impostaPrivacy(on: Boolean, riusa: Boolean, dopo: (() -> Unit)?) {
        val p = privacy
        p.memoria.set("privacy_on", if (on) "true" else "false")
        p.senzaNodo = false
        p.perSessione = false
        // Turning on drops any direct override, and turning off drops the node assignment.
        if (on) p.direttaPer = null else p.assegnazione = null
        p.scriviFallite(emptySet())
        p.livelloA(0)
        p.tenuta = 0
        // The trial countdown restarts from the full interval, together with the cleared failures,
        // level and tenuta.
        p.giriAllaProva = p.giriFraLeProve
        // Reread after the writes above so the state reflects the new values.
        rileggiPrivacy()
        azione(if (riusa) "codice" else "privacy", "privacy " + if (on) "ON" else "OFF")
        // Only a fresh enable runs asynchronously and hands dopo to the job. Other cases signal
        // now and call dopo at once, with a null reason when turning off.
        if (on && !riusa) scope.launch { impostaPrivacyJob(dopo) }
        else { segnalaPrivacy(if (on) "on" else null, null); dopo?.invoke() }
    }

}
