/*
 * Keeps the state of a two-column live TV browser in Compose state, so the UI recomposes when a
 * value changes. imposta builds the category column and opens a first category. apri fills the
 * channel column through canaliDi, sorts it with ordina and decides where the focus goes. The key
 * handlers su, giu, okPremuto, okRilasciato, indietro and zap move the two indexes and call
 * anteprima, which updates history and builds the stream URL for suAnteprima. The callback
 * properties are read each time they are called, so one assigned after imposta does not affect the
 * load imposta has already done.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.regex.Pattern

/**
 * Navigazione a colonne di Live: due zone separate, quella delle categorie e
 * quella dei canali, con il fuoco su una delle due.
 *
 * Alle categorie dell'account si aggiungono quelle virtuali: Cronologia,
 * Preferiti e, se c'è, la Top.
 */
class LiveStato(
    val serverInfo: () -> ServerInfo?,
    val credenziali: () -> Pair<String, String>,
    val preferiti: () -> List<Canale>,
    val cronologia: () -> List<Canale>,
    val commutaPreferito: (Canale) -> Boolean,
    val aggiungiCronologia: (Canale) -> Unit,
) : ColonneStato {

    /**
     * Which column has the focus. The other column keeps its index, so switching back restores its
     * position.
     */
    enum class Zona { CATEGORIE, LISTA }

    /**
     * Built only by imposta, in this order: history and favourites, then the Top if it has
     * entries, then the visible account categories, then a trailing Tutti when needed.
     */
    override var categorie by mutableStateOf<List<Categoria>>(emptyList())
    /**
     * Id of the category whose channels are in lista. apriDiretto sets it to null when the
     * channel's category is not among categorie.
     */
    override var categoriaAttiva by mutableStateOf<String?>(null)
        private set
    /**
     * Channels of the active category, already sorted by ordine. indiceLista indexes into this
     * list.
     */
    override var lista by mutableStateOf<List<Canale>>(emptyList())
    var zona by mutableStateOf(Zona.LISTA)

    /** Dove si è nelle due colonne. Anche quando il fuoco è sull'altra. */
    override var indiceCategoria by mutableIntStateOf(0)
    /**
     * su, giu and the jump methods clamp both indexes to the list bounds. On an empty list the
     * index stays at 0.
     */
    override var indiceLista by mutableIntStateOf(0)

    /** Il canale aperto nell'anteprima, null se non se n'è aperto nessuno. */
    var inAnteprima by mutableStateOf<Canale?>(null)

    /** A tutto schermo sulla finestra. */
    var schermoIntero by mutableStateOf(false)
        private set

    /** Se l'ultima anteprima è stata chiesta dall'utente. */
    var anteprimaChiesta = false

    /**
     * Stato dell'OK: la pressione lo arma, tenerlo premuto oltre la soglia
     * commuta il preferito, il rilascio sulla lista apre l'anteprima.
     */
    var okVivo = false
    /**
     * Set once a held OK has toggled the favourite, so later key repeats and the release do
     * nothing more.
     */
    var lungaScattata = false
    /**
     * Time of the first OK press. Key repeats are compared with it to detect the 500 ms long
     * press.
     */
    var okPremutoA = 0L

    /** True se l'OK è stato premuto con il fuoco sulla lista. */
    var okArmatoSullaLista = false
    /**
     * Counts OK releases. It is part of chiaveFuoco, so every release changes that key even when
     * nothing else moves.
     */
    var rilasci by mutableIntStateOf(0)
        private set

    /**
     * Loader for a real category id. It may throw: apri turns the failure into an empty list, and
     * canaliDi lets it propagate.
     */
    var caricaCanali: (String) -> List<Canale> = { emptyList() }
    var suAnteprima: (Canale, String) -> Unit = { _, _ -> }
    var suSchermoIntero: (Boolean) -> Unit = {}

    var tuttiICanali: () -> List<Canale> = { emptyList() }
    /**
     * Any value other than "ts" yields an .m3u8 URL in anteprima.
     */
    var formatoFlusso: () -> String = { "m3u8" }
    /**
     * When false, Tutti is dropped from the columns and canaliDi("tutti") returns nothing.
     */
    var conTutti: Boolean = true

    /** La porta del controllo genitori sugli elenchi. */
    var ammessoCanale: (Canale) -> Boolean = { true }
    var stileModerno: () -> Boolean = { true }

    /** Le categorie tenute fuori dall'elenco delle colonne. */
    var fuoriDalCatalogo: Set<String> = emptySet()

    /**
     * Ranking entries that imposta turns into topCanali through Xui.scegli.
     */
    var classifica: () -> List<Vetrine.Voce> = { emptyList() }
    var nomeTop: String = ""
    var topCanali: List<Canale> = emptyList()
    /**
     * Sub-categories merged into the xxx_live virtual category. imposta clears them, and
     * toccaCuore ignores favourite toggles while the list is non-empty.
     */
    var xxxLive: List<Categoria> = emptyList()

    var senzaCategorie by mutableStateOf(false)
    var erroreCategoria by mutableStateOf<String?>(null)
        private set
    /**
     * Called by apri when a real category comes back empty. The Boolean is true when the load
     * threw rather than returning no channels.
     */
    var suVuota: (String, Boolean) -> Unit = { _, _ -> }

    /** 0 l'ordine del server, 1 e 2 gli ordinamenti applicati alla lista. */
    var ordine by mutableIntStateOf(0)
        private set

    var anteprimaDaSola: () -> Boolean = { true }
    /**
     * Called just before going full screen from a second click on the channel already in preview.
     */
    var suRichiesta: () -> Unit = {}

    /** Gli id delle categorie per adulti. */
    var adulte: Set<String> = emptySet()
    /**
     * chiedePin decides whether a PIN is asked at all. suPin receives the action to run once the
     * PIN step is done.
     */
    var chiedePin: () -> Boolean = { false }
    var suPin: (() -> Unit) -> Unit = {}
    /**
     * Extra adult category ids that canaleConPin checks together with adulte. conPin does not
     * check them.
     */
    var adulteNote: () -> Set<String> = { emptySet() }

    /** Tutto schermo aperto direttamente: indietro chiude senza tornare alla lista. */
    var ingressoDiretto = false

    /** Categoria e riga da cui si è andati a schermo intero. */
    var ritorno: Pair<String?, Int>? = null

    /**
     * The highlighted channel is the one in preview, not the one under the list cursor.
     */
    override val evidenziato: Canale? get() = inAnteprima

    override fun etichetta(canale: Canale): String? = null

    override val fuocoSuLista get() = zona == Zona.LISTA
    override val fuocoSuCategorie get() = zona == Zona.CATEGORIE

    /**
     * A channel is allowed only if ammessoCanale accepts it and its category passes
     * Parentale.tracciabile against adulte.
     */
    fun ammesso(c: Canale): Boolean = ammessoCanale(c) && Parentale.tracciabile(c.categoryId, adulte)

    /**
     * Marks the channel as previewed and adds it to history when its category passes the parental
     * check. It then builds the URL: a direct http(s) .mp4 source is used as is, otherwise
     * baseStream/live/user/password/streamId.ext with user and password URL-encoded. For example,
     * streamId 42 with format ts ends in /42.ts. Without server info the URL is empty, but
     * suAnteprima is still called.
     */
    fun anteprima(canale: Canale, anteprimaChiesta: Boolean) {
        inAnteprima = canale
        this.anteprimaChiesta = anteprimaChiesta
        if (Parentale.tracciabile(canale.categoryId, adulte)) aggiungiCronologia(canale)
        val si = serverInfo()
        val url = si?.let {
            val (utente, pwd) = credenziali()
            val formato = formatoFlusso()
            val idstream = canale.streamId
            val diretto = canale.directSource?.trim().orEmpty()
            // un .mp4 diretto si apre così com'è, il resto passa dal flusso live del server
            if (Pattern.compile("^https?://.+\\.mp4(\\?.*)?$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                    .matcher(diretto).matches()
            ) diretto
            else "${Xui.baseStream(it)}/live/${Xui.encodeURIComponent(utente)}/${Xui.encodeURIComponent(pwd)}/$idstream.${if (formato == "ts") "ts" else "m3u8"}"
        }.orEmpty()
        suAnteprima(canale, url)
    }

    /**
     * Loads the category into lista, sorted. Any exception leaves lista empty and stores the id in
     * erroreCategoria. Virtual categories never trigger suVuota. The cursor goes back to row 0.
     * With spostaFuoco the focus moves to the list, or to the categories when the list is empty.
     */
    fun apri(id: String, spostaFuoco: Boolean) {
        categoriaAttiva = id
        // una categoria rifiutata resta vuota e se ne ricorda l'errore
        lista = try {
            ordina(canaliDi(id)).also { erroreCategoria = null }
        } catch (_: Exception) {
            erroreCategoria = id
            emptyList()
        }
        if (lista.isEmpty() && id != "preferiti" && id != "cronologia" && id != "top10" && id != "xxx_live") {
            suVuota(id, erroreCategoria == id)
        }
        indiceLista = 0
        if (spostaFuoco) zona = if (lista.isEmpty()) Zona.CATEGORIE else Zona.LISTA
    }

    /**
     * A PIN is needed only when the channel has a category, that category is in adulte or
     * adulteNote, and chiedePin returns true.
     */
    fun canaleConPin(canale: Canale): Boolean {
        val categoryId = canale.categoryId
        return categoryId != null && (categoryId in adulte || categoryId in adulteNote()) && chiedePin()
    }

    /**
     * Resolves the virtual ids. preferiti also drops channels whose category is kept out of the
     * catalogue. top10 returns the list computed by imposta as is. xxx_live merges every
     * sub-category. Real ids go straight to caricaCanali, so their exceptions reach the caller.
     */
    fun canaliDi(id: String): List<Canale> =
        when (id) {
            "preferiti" -> preferiti().filter { ammesso(it) && Parentale.tracciabile(it.categoryId, fuoriDalCatalogo) }
            "top10" -> topCanali
            "tutti" -> if (conTutti) tuttiICanali().filter { ammesso(it) } else emptyList()
            "cronologia" -> cronologia().filter { ammesso(it) }
            "xxx_live" -> {
                val tutti = ArrayList<Canale>()
                var errore: Exception? = null
                for (categoria in xxxLive) {
                    // una sotto-categoria rifiutata non spegne le altre; se sono cadute tutte resta l'errore
                    try {
                        tutti.addAll(caricaCanali(categoria.id))
                    } catch (e: Exception) {
                        errore = e
                    }
                }
                // Example: with three sub-categories where two throw and one returns channels,
                // those channels are kept. If all three throw, the last exception is rethrown.
                if (tutti.isEmpty() && errore != null) throw errore
                tutti.filter { ammessoCanale(it) }
            }
            else -> caricaCanali(id)
        }

    fun conPin(id: String): Boolean = id in adulte && chiedePin()

    /**
     * Runs the action at once when no PIN is needed. Otherwise it disarms OK, so the coming
     * release is not taken as a tap, and hands the action to suPin.
     */
    fun conPinCanale(canale: Canale, azione: () -> Unit) {
        if (!canaleConPin(canale)) {
            azione()
            return
        }
        okVivo = false
        suPin(azione)
    }

    val canaleAFuoco: Canale? get() = lista.getOrNull(indiceLista)

    /**
     * Any change in zone, category, focused channel, full screen or release count produces an
     * unequal list.
     */
    val chiaveFuoco get() = listOf(zona, categoriaAttiva, canaleAFuoco?.streamId, schermoIntero, rilasci)

    /**
     * Moves down one row in the focused column, stopping at the last row, and drops any pending
     * return point.
     */
    fun giu() {
        if (zona == Zona.CATEGORIE) indiceCategoria = (indiceCategoria + 1).coerceAtMost((categorie.size - 1).coerceAtLeast(0))
        else indiceLista = (indiceLista + 1).coerceAtMost((lista.size - 1).coerceAtLeast(0))
        ritorno = null
    }

    /**
     * Favourite toggles made here, keyed by stream id, with true meaning added. Each entry is kept
     * until the saved favourites agree with it.
     */
    val ultimaScelta = HashMap<String, Boolean>()
    fun idsPreferiti(): HashSet<String> {
        // Vince la raccolta salvata: le scelte che già coincidono si dimenticano,
        // quelle non ancora arrivate si applicano sopra.
        val vince = preferiti().mapTo(HashSet()) { it.streamId }
        val it = ultimaScelta.iterator()
        while (it.hasNext()) {
            val (id, dove) = it.next()
            // Example: saved {1,2} with choices {2:false, 3:true} gives {1,3}. Once the saved set
            // contains 3 and lacks 2, both choices are removed.
            if ((id in vince) == dove) it.remove() else if (dove) vince.add(id) else vince.remove(id)
        }
        return vince
    }

    /**
     * Rebuilds the columns from the account's categories. Adult ids are computed without Tutti,
     * and in the modern style they are also hidden from the columns. The Top uses classifica
     * restricted to non-adult category ids and is kept only with at least three allowed channels.
     */
    fun imposta(lista: ArrayList<Categoria>) {
        xxxLive = emptyList()
        senzaCategorie = false
        val senzaTutti = lista.filter { it.id != "tutti" }
        adulte = Parentale.idAdulte(senzaTutti)
        val fuori: Set<String> = if (stileModerno()) Parentale.idAdulte(senzaTutti) else emptySet()
        fuoriDalCatalogo = fuori
        val haTutti = lista.any { it.id == "tutti" }
        val visibili = (if (conTutti) lista else senzaTutti)
            .filter { it.id !in fuori }
            .map { if (it.id == "tutti") Categoria("tutti", "Tutti") else it }
        val idUtente = senzaTutti.filter { it.id !in adulte }.map { it.id }.toSet()
        // sotto le 3 voci la Top non si mostra
        topCanali = Xui.scegli(classifica(), idUtente)
            .map { scelta ->
                Canale(scelta.variante.id, scelta.voce.nome, scelta.voce.icona, null, scelta.categoria, scelta.voce.nome)
            }
            .filter { ammesso(it) }
            .takeIf { it.size >= 3 } ?: emptyList()
        val visto = listOf(Categoria("cronologia", "Cronologia dei canali"), Categoria("preferiti", "Preferiti"))
        categorie = visto + (if (topCanali.isNotEmpty()) listOf(Categoria("top10", nomeTop)) else emptyList()) +
            visibili + (if (conTutti && !haTutti) listOf(Categoria("tutti", "Tutti")) else emptyList())
        // si apre la prima virtuale non vuota, altrimenti la prima categoria libera
        val aperta = listOf("cronologia", "preferiti").firstOrNull { canaliDi(it).isNotEmpty() }
            ?: senzaTutti.firstOrNull { it.id !in fuori && !conPin(it.id) }?.id
            ?: "cronologia"
        apri(aperta, spostaFuoco = false)
        // apri ran without moving the focus, so the row and zone are set here. An id not found in
        // categorie falls back to row 0.
        indiceCategoria = categorie.indexOfFirst { it.id == categoriaAttiva }.let { if (it < 0) 0 else it }
        zona = if (this.lista.isEmpty()) Zona.CATEGORIE else Zona.LISTA
        indiceLista = 0
    }

    /**
     * Da schermo intero torna all'elenco da cui si era partiti; con un ritorno
     * in sospeso torna lì. Ritorna true se ha gestito il tasto.
     */
    fun indietro(): Boolean {
        // Full screen opened by apriDiretto: it is closed, but false is returned and no list row
        // is restored.
        if (schermoIntero && ingressoDiretto) {
            ingressoDiretto = false
            schermoIntero = false
            suSchermoIntero(false)
            return false
        }
        // Normal full screen: closes it and goes back to the category and row saved by
        // vaiASchermoIntero.
        if (schermoIntero) {
            schermoIntero = false
            suSchermoIntero(false)
            tornaAlRitorno()
            return true
        }
        if (ritorno != null) { tornaAlRitorno(); return true }
        return false
    }

    /** [tenuto] è la ripetizione del tasto mentre resta premuto. */
    fun okPremuto(ora: Long, tenuto: Boolean) {
        // A key repeat toggles the favourite once, only while OK is armed and at least 500 ms have
        // passed. Pressed at 1000, a repeat at 1300 does nothing and one at 1500 toggles.
        if (tenuto) {
            // tenere premuto oltre mezzo secondo commuta il preferito, una volta sola
            if (okVivo && !lungaScattata && ora - okPremutoA >= 500L) {
                lungaScattata = true
                canaleAFuoco?.let { toccaCuore(it) }
            }
        } else {
            okPremutoA = ora
            okVivo = true
            lungaScattata = false
            // On the categories column this stays false, so the release after opening a category
            // does not also preview a channel.
            okArmatoSullaLista = zona == Zona.LISTA
            // The category opens on the press itself, directly or behind the PIN. OK is disarmed
            // first either way, so holding it toggles no favourite in the list that opens.
            if (zona == Zona.CATEGORIE) {
                val categoria = categorie.getOrNull(indiceCategoria)
                if (categoria != null) {
                    val id = categoria.id
                    if (!conPin(id)) {
                        okVivo = false
                        apri(id, spostaFuoco = true)
                        return
                    }
                    okVivo = false
                    suPin { apri(id, spostaFuoco = true) }
                }
            }
        }
    }

    /**
     * A tap on the channel already in preview goes full screen. Any other channel is previewed,
     * behind the PIN if one is needed.
     */
    fun okRilasciato() {
        // il rilascio è un tocco solo se l'OK è partito sulla lista e non è diventato una pressione lunga
        val tocco = okArmatoSullaLista && !lungaScattata && okVivo
        okVivo = false
        okArmatoSullaLista = false
        rilasci++
        if (!tocco || zona != Zona.LISTA) return
        val quel = canaleAFuoco ?: return
        if (inAnteprima?.streamId == quel.streamId) { suRichiesta(); vaiASchermoIntero() } else conPinCanale(quel) {
            anteprima(quel, true)
        }
    }

    /**
     * 1 sorts by lowercase name. 2 sorts by numeric stream id, with non-numeric ids first because
     * compareBy puts null first. Any other value keeps the given order.
     */
    fun ordina(lista: List<Canale>): List<Canale> =
        when (ordine) {
            1 -> lista.sortedWith(compareBy { it.nome.lowercase() })
            2 -> lista.sortedWith(compareBy { it.streamId.toIntOrNull() })
            else -> lista
        }

    /**
     * L'ordine si riapplica alla lista caricata; con l'ordine del server si
     * ricarica la categoria, e se fallisce si tiene la lista che c'è.
     */
    fun riordina(nuovo: Int) {
        // The cursor stays on the same channel by stream id, falling back to row 0 if that channel
        // is gone.
        if (nuovo == ordine) return
        ordine = nuovo
        val dove = categoriaAttiva ?: return
        val sulla = indiceLista.let { lista.getOrNull(it)?.streamId }
        // Going back to server order needs a reload, because sorting has lost the original order.
        // A failed reload keeps the current list and sorts it again.
        val base = if (nuovo == 0) {
            try {
                canaliDi(dove)
            } catch (_: Exception) {
                lista
            }
        } else lista
        lista = ordina(base)
        indiceLista = lista.indexOfFirst { it.streamId == sulla }.let { if (it >= 0) it else 0 }
    }

    /**
     * Moves up one row in the focused column, stopping at row 0, and drops any pending return
     * point.
     */
    fun su() {
        if (zona == Zona.CATEGORIE) indiceCategoria = (indiceCategoria - 1).coerceAtLeast(0)
        else indiceLista = (indiceLista - 1).coerceAtLeast(0)
        ritorno = null
    }

    /** [daFuoco]: senza clic un canale con PIN non chiede il PIN. */
    fun tocca(c: Canale, daFuoco: Boolean) {
        // A channel not in lista is ignored. Clicking the channel in preview goes full screen, and
        // a channel without a PIN is previewed. A PIN channel asks for the PIN only when daFuoco
        // is false. Inside the action the row is looked up again, because lista may change while
        // the PIN is shown.
        val i = lista.indexOfFirst { it.streamId == c.streamId }
        if (i < 0) return
        if (inAnteprima?.streamId == c.streamId || !canaleConPin(c)) {
            zona = Zona.LISTA
            indiceLista = i
            ritorno = null
            if (inAnteprima?.streamId == c.streamId) {
                suRichiesta()
                vaiASchermoIntero()
                return
            }
            anteprima(c, true)
            return
        }
        if (!daFuoco) {
            conPinCanale(c) {
                val dove = lista.indexOfFirst { it.streamId == c.streamId }
                if (dove >= 0) {
                    zona = Zona.LISTA
                    indiceLista = dove
                }
                ritorno = null
                anteprima(c, true)
            }
        }
    }

    /**
     * Ignored while xxx_live sub-categories are loaded. The new state goes into ultimaScelta, so
     * idsPreferiti reflects it before the saved favourites do.
     */
    fun toccaCuore(c: Canale) {
        if (xxxLive.isNotEmpty()) return
        val ora = commutaPreferito(c)
        ultimaScelta[c.streamId] = ora
        if (categoriaAttiva == "preferiti") {
            // si ricarica Preferiti restando sulla stessa riga, o sull'ultima se la lista si è accorciata
            val al = indiceLista
            apri("preferiti", spostaFuoco = true)
            // Example: on row 4 of five favourites, removing one reloads four channels and the
            // cursor moves to row 3.
            indiceLista = al.coerceAtMost((lista.size - 1).coerceAtLeast(0))
        }
    }

    /**
     * Consumes the saved return point. It reopens that category only if it differs from the
     * current one, then clamps the saved row: row 7 in a list of 5 becomes row 4.
     */
    fun tornaAlRitorno() {
        val r = ritorno ?: return
        ritorno = null
        val prima = r.first
        if (prima != null && prima != categoriaAttiva) apri(prima, spostaFuoco = true)
        zona = Zona.LISTA
        indiceLista = r.second.coerceIn(0, (lista.size - 1).coerceAtLeast(0))
    }

    /** L'ultimo visto: la voce in cima alla cronologia. Null se non si è ancora visto nulla. */
    fun ultimoVisto(): Canale? = canaliDi("cronologia").firstOrNull()

    /**
     * Opens the category without moving the focus, then forces the list zone. The row is clamped
     * to the list length.
     */
    fun vaiA(id: String, indice: Int) {
        if (categoriaAttiva != id) apri(id, spostaFuoco = false)
        zona = Zona.LISTA
        indiceLista = indice.coerceIn(0, (lista.size - 1).coerceAtLeast(0))
        ritorno = null
    }

    /**
     * Does nothing without a channel in preview. It saves category and row so that indietro can
     * return to them.
     */
    fun vaiASchermoIntero() {
        if (inAnteprima == null) return
        ritorno = categoriaAttiva to indiceLista
        schermoIntero = true
        suSchermoIntero(true)
    }

    /** Apre il canale direttamente a schermo intero, dentro la sua categoria se c'è. */
    fun apriDiretto(canale: Canale) {
        // If the channel's category is absent or not in categorie, or the channel is not in that
        // list, lista becomes just this channel. ingressoDiretto makes indietro close full screen
        // without returning to a row.
        val categoria = canale.categoryId?.takeIf { id -> categorie.any { it.id == id } }
        if (categoria != null) apri(categoria, spostaFuoco = false)
        val i = lista.indexOfFirst { it.streamId == canale.streamId }
        if (i >= 0) {
            indiceLista = i
        } else {
            lista = listOf(canale)
            categoriaAttiva = categoria
            indiceLista = 0
        }
        zona = Zona.LISTA
        ingressoDiretto = true
        ritorno = null
        schermoIntero = true
        suSchermoIntero(true)
        anteprima(lista[indiceLista], true)
    }

    fun zap(delta: Int) {
        val arrivato = inAnteprima ?: return
        val x = lista.indexOfFirst { it.streamId == arrivato.streamId }.takeIf { it >= 0 } ?: return
        if (lista.size < 2) return
        // il modulo si riporta in positivo per i passi all'indietro
        val daArrivare = (((x + delta) % lista.size) + lista.size) % lista.size
        val canale = lista[daArrivare]
        conPinCanale(canale) {
            lista.indexOfFirst { it.streamId == canale.streamId }.takeIf { it >= 0 }?.let { indiceLista = it }
            anteprima(canale, false)
        }
    }
}
