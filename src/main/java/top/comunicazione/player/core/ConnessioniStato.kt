package top.comunicazione.player.core

import java.io.StringReader
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import top.comunicazione.player.android.Riproduttore
import top.comunicazione.player.core.Connessioni.Lettura

/** Stato della protezione connessioni: flussi aperti e ultima lettura tenuta. */
class ConnessioniStato(
    private val orologio: Orologio,
    private val leggiUserInfo: suspend (timeoutMs: Long) -> Pair<Risposta?, String>,
) {
    /**
     * Un flusso ancora aperto OPPURE chiuso da meno di [finestraMs]: nella finestra
     * conta ancora come connessione.
     */
    class Flusso(val chi: Riproduttore?, val url: String, val finestraMs: Long) {
        var chiusoA: Long? = null
    }

    /** Verdetto: [Parte] = lascia andare; [Piene] = connessioni al massimo; [Scaduta] = scaduta. */
    sealed class Esito {
        object Parte : Esito()
        data class Piene(val l: Lettura, val via: String) : Esito()
        /** Stato "Expired" o scadenza ≤ ora. */
        data class Scaduta(val l: Lettura, val via: String) : Esito()
    }

    /** [a]: quando è stata letta; [via]: la strada da cui è arrivata la lettura. */
    class Tenuta(var a: Long, val l: Lettura?, val via: String)

    /** Download in corso lato player. */
    @Volatile var downloadInCorso: () -> Boolean = { false }
    /** Il download del player si è chiuso da poco: conta ancora come una connessione. */
    @Volatile var downloadChiusoDaPoco: () -> Boolean = { false }

    /** Ultima lettura tenuta. */
    @Volatile var tenuta: Tenuta? = null

    /** Chiamata a ogni lettura riuscita. */
    @Volatile var suLettura: (Lettura) -> Unit = {}

    private val flussi = ArrayList<Flusso>()

    /**
     * Connessioni PROPRIE aperte, senza l'ultimo flusso di [per]. I flussi chiusi oltre
     * la finestra si tolgono qui. Con [conDownload] conta anche il download chiuso da poco.
     */
    fun propri(per: Any? = null, conDownload: Boolean = true): Int {
        var conteggio = synchronized(flussi) {
            val ora = System.currentTimeMillis()
            // Only the newest flow of this player is left out of the count. Its older flows still
            // count while their window lasts.
            val padre = per?.let { p -> flussi.asReversed().firstOrNull { it.chi === p } }
            // Closed flows whose window has passed are dropped before counting, so the list does
            // not grow with every playback.
            flussi.removeAll { f -> f.chiusoA?.let { ora - it >= f.finestraMs } ?: false }
            flussi
                .asSequence()
                .filter { it !== padre } // il player che sta leggendo non si conta
                .count { f -> f.chiusoA?.let { ora - it < f.finestraMs } ?: true }
        }
        if (conDownload) {
            // A failing callback counts as "not closed recently" and adds nothing.
            val chiusoDaPoco = try { downloadChiusoDaPoco() } catch (e: Exception) { false }
            if (chiusoDaPoco) conteggio += 1
        }
        return conteggio
    }

    /** Segna aperto un flusso di [chi] su [url]; finché è aperto non si ripete. */
    fun aperto(chi: Riproduttore, url: String) {
        synchronized(flussi) {
            if (flussi.none { it.chiusoA == null && AzioneRiproduttore(chi, url, 0)(it) == true }) flussi.add(Flusso(chi, url, 30_000L))
        }
    }

    /** Segna chiusi i flussi ancora aperti del player. */
    fun chiuso(chi: Riproduttore) {
        synchronized(flussi) {
            val ora = System.currentTimeMillis()
            // Flows already closed keep their first close time, so a second call does not lengthen
            // their window.
            flussi.filter { it.chi === chi && it.chiusoA == null }.forEach { it.chiusoA = ora }
        }
    }

    /**
     * Verdetto: dalla tenuta fresca se non [tantoVivo], altrimenti rilegge le info utente
     * (timeout 2s), tiene la lettura e ne ricava il verdetto.
     */
    suspend fun controlla(tantoVivo: Boolean = false, per: Any? = null): Esito {
        // With tantoVivo the reading within 10s is skipped and the user info is always read again.
        if (!tantoVivo) subito(per)?.let { return it }
        val letta = try {
            withTimeoutOrNull(2000L) { leggiUserInfo(2000L) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // A timeout or failure gives no response and is labelled "diretta".
        val (risposta, via) = letta ?: (null to "diretta")
        val letto = risposta?.takeIf { it.ok }?.body?.let {
            try {
                val valore = Json.Lettore(StringReader(it)).valore()
                Vod.leggi(valore as? Map<*, *>)
            } catch (e: Exception) {
                null
            }
        }
        // The reading is kept even when it failed. For the next 10s esito then returns Parte,
        // without reading again.
        val t = Tenuta(System.currentTimeMillis(), letto, via)
        tenuta = t
        if (letto != null) {
            try {
                // A failing callback is ignored so the verdict is still returned.
                suLettura(letto)
            } catch (e: Exception) {
            }
        }
        return esito(t, per)
    }

    /** 1 se il player ha un download in corso. */
    fun download(): Int = try { if (downloadInCorso()) 1 else 0 } catch (e: Exception) { 0 }

    /** Verdetto dalla tenuta se ha meno di 10s, SENZA rileggere. */
    private fun subito(per: Any?): Esito? =
        tenuta?.takeIf { System.currentTimeMillis() - it.a < 10_000L }?.let { esito(it, per) }

    /** Scaduta, piena (flussi propri tolti, o il download) oppure via libera. */
    private fun esito(t: Tenuta, per: Any?): Esito {
        val l = t.l ?: return Esito.Parte
        val scad = l.scadenza
        // scadenza is in seconds and the clock in ms. For example, 100 becomes 100_000.
        if (l.stato.equals("Expired", ignoreCase = true) || (scad != null && scad * 1000 <= System.currentTimeMillis())) {
            return Esito.Scaduta(l, t.via)
        }
        val attive = propri(per)
        val dl = download()
        // Example: attive 3, own flows 1, download 1 → max(2, 1) = 2. With max 2 this gives Piene.
        val libere = maxOf(l.attive - attive, dl)
        // max ≤ 0 means no limit, so the result is never Piene.
        if (l.max > 0 && libere >= l.max) return Esito.Piene(l, t.via)
        return Esito.Parte
    }

    /** true se, senza contare il download, resta posto per un'altra connessione. */
    suspend fun liberaSenzaDownload(): Boolean {
        controlla(tantoVivo = true)
        val l = tenuta?.l ?: return true
        return l.max <= 0 || (l.attive - propri(conDownload = false)) < l.max
    }

    /**
     * [tipo] 0: dice se il flusso è di [riproduttore] per [url]; altrimenti mostra il
     * messaggio ricevuto sul riproduttore, se sta ancora su [url], e lo ferma.
     */
    class AzioneRiproduttore(
        private val riproduttore: Riproduttore,
        private val url: String,
        private val tipo: Int,
    ) : (Any?) -> Any? {
        override fun invoke(arg: Any?): Any? {
            when (this.tipo) {
                0 -> {
                   val f = arg as Flusso
                   return f.chi === this.riproduttore && f.url == this.url
                }
                else -> {
                   val messaggio = arg as String
                   // The message and stop apply only if the player is still open on the same url.
                   if (!this.riproduttore.chiuso && this.riproduttore.url == this.url) {
                       this.riproduttore.stato.messaggio = messaggio
                       this.riproduttore.stato.rotella = false
                       this.riproduttore.riaggancio.errorePermanente()
                       this.riproduttore.rilasciaPlayer()
                   }
                   return Unit
                }
            }
        }
    }
}
