package top.comunicazione.player.core

import java.io.BufferedReader
import java.io.File
import java.io.StringReader
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.floor

/**
 * Cache su disco delle risposte: un file per voce nella [cartella] (1a riga JSON di
 * metadati, il resto è il corpo), indice nome→Posto in RAM, rinfresco condizionale
 * (ETag → 304) e limite di spazio con scarto dal meno usato.
 *
 * @param cartella cartella dei file-voce; [ora] orologio iniettabile in millisecondi.
 */
class CacheDispositivo(
    val cartella: File,
    private val ora: () -> Long,
) {
    // Lista attiva: quando cambia, le voci della lista precedente vengono scartate.
    @Volatile
    private var listaInUso: String? = null

    /** Uno slot sull'archivio: quanto pesa + quando è stato usato + la lista di appartenenza. */
    class Posto(val byte: Long, @Volatile var uso: Long, val lista: String?)

    /** Una voce letta: payload + testa verificata + quando è stata salvata. */
    data class Voce(val chiave: String, val corpo: String, val etag: String?, val versione: String?, val lista: String?, val salvata: Long)

    enum class Stato { FRESCA, VERSIONE_CAMBIATA, SCADUTA }

    companion object {
        /** Le risorse in cache la cui versione arriva con lo stato del dispositivo. */
        val RISORSE = listOf("generi", "tendenza", "correlati")
    }

    // Le versioni note (chiave di versione → versione), lette da attraverso().
    val versioni = ConcurrentHashMap<String, String>()

    // L'indice in RAM, costruito pigro leggendo solo la testa di ogni file.
    var indice: ConcurrentHashMap<String, Posto>? = null

    /** Imposta la lista in uso; se cambia, scarta le voci della lista precedente. */
    fun usaLista(nome: String?) {
        // A null or empty name keeps the current list. The first non-empty call discards nothing,
        // because there is no previous list yet.
        if (nome.isNullOrEmpty()) return
        val prev = listaInUso
        listaInUso = nome
        if (prev != null && prev != nome) {
            val idx = indice()
            val scarti = idx.entries.filter { it.value.lista == prev }
            for ((k, _) in scarti) { File(cartella, k).delete(); idx.remove(k) }
        }
    }

    // ── Lettura/scrittura dei file-voce ───────────────────────────────────────

    /** Scrive una voce (chiave + dati). La chiave torna nella testa: niente nomi da indovinare. */
    fun scrivi(chiave: String, corpo: String, etag: String?, versione: String?, lista: String? = null) {
        val salvata = ora()
        val nome = Vod.nome(chiave)
        try {
            cartella.mkdirs()
            // Missing values are stored as "". testo() turns "" back into null when the header is
            // read.
            val testa = Xui.serializza(mapOf("k" to chiave, "e" to (etag ?: ""), "v" to (versione ?: ""), "l" to (lista ?: ""), "s" to salvata))
            // Scrittura atomica: file temporaneo + rinomina; se la rinomina fallisce si
            // rimuove la destinazione e si riprova.
            val out = File(cartella, "$nome.tmp")
            out.writeText("$testa\n$corpo", Charsets.UTF_8)
            val dest = File(cartella, nome)
            // If the rename fails, the old file is deleted and the rename is tried once more. If
            // that also fails, the temp file is removed and the index is left unchanged.
            if (!out.renameTo(dest)) { dest.delete(); if (!out.renameTo(dest)) { out.delete(); return } }
            val dueSec = ora()
            // The mtime matches the index usage time, so a rebuilt index sorts the same way.
            dest.setLastModified(dueSec)
            indice().put(nome, Posto(dest.length(), dueSec, lista))
            stringi()
        } catch (e: Exception) {
        }
    }

    /** Indice pigro dal disco: la 1a riga JSON di ogni file-voce. */
    private fun indice(): ConcurrentHashMap<String, Posto> = synchronized(this) {
        indice ?: run {
            val costruito = ConcurrentHashMap<String, Posto>()
            (cartella.listFiles() ?: emptyArray())
                .filter { it.isFile && it.name.length == 16 }
                .forEach { file ->
                    val nome = file.name
                    val byteCount = file.length()
                    val uso = file.lastModified()
                    val lista = leggiTesta(file)?.let { testo("l", it) }
                    costruito[nome] = Posto(byteCount, uso, lista)
                }
            indice = costruito
            costruito
        }
    }

    /** Legge una voce (payload + versione + salvataggio). Un file guasto diventa un miss. */
    internal fun leggi(chiave: String): Voce? {
        val nome = Vod.nome(chiave)
        val file = File(cartella, nome)
        // Solo le voci presenti nell'indice sono valide.
        val posto = indice()[nome] ?: return null
        return try {
            BufferedReader(file.reader(Charsets.UTF_8), 8192).use { r ->
                val testa = r.readLine() ?: return null
                @Suppress("UNCHECKED_CAST")
                val meta = Json.Lettore(StringReader(testa)).valore() as? Map<String, Any?> ?: return null
                // A file whose header holds a different key is a miss, so two keys that map to the
                // same file name never return each other's body.
                if (testo("k", meta) != chiave) return null
                val corpo = r.readText()
                val dueSec = ora()
                // Usage is updated both in RAM and in the file's mtime, so an index rebuilt from
                // disk keeps the LRU order.
                posto.uso = dueSec
                file.setLastModified(dueSec)
                Voce(
                    chiave = chiave, corpo = corpo,
                    etag = testo("e", meta),
                    versione = testo("v", meta),
                    lista = testo("l", meta),
                    salvata = testo("s", meta)?.toDoubleOrNull()?.toLong() ?: 0L,
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Stato di una voce: scaduta dopo 24 ore (o se salvata più di 24 ore nel futuro), poi il confronto di versione. */
    fun stato(voce: Voce, versioneAttesa: String?): Stato {
        // An entry is stale once 24 hours have passed since it was saved, or if it was saved more
        // than 24 hours ahead of the clock. For example, an entry saved at 1000 is stale from
        // 86_401_000 onward.
        if (!(ora() - voce.salvata < UN_GIORNO && ora() >= voce.salvata - UN_GIORNO)) return Stato.SCADUTA
        if (versioneAttesa != null && versioneAttesa != voce.versione) return Stato.VERSIONE_CAMBIATA
        return Stato.FRESCA
    }

    /** L'LRU: oltre il budget scarta le voci dal meno usato fino a scendere al 90% del budget. */
    private fun stringi() {
        val idx = indice()
        var totale = idx.values.sumOf { it.byte }
        if (totale <= BUDGET) return
        for ((nome, voce) in idx.entries.sortedBy { it.value.uso }) {
            // Deletes least recently used entries first and stops at 90% of the budget, 28_311_552
            // bytes, so the next write does not trigger another pass.
            if (totale <= BUDGET * 9 / 10) return
            File(cartella, nome).delete()
            idx.remove(nome)
            totale -= voce.byte
        }
    }

    // ── Rinfresco ──────────────────────────────────────────────────────────────

    /**
     * Miss → scarica, salva e restituisce il corpo (null se la rete fallisce o lo stato
     * non è 200). Fresca → restituisce la cache. Scaduta o versione cambiata → restituisce
     * la cache subito e avvia un rinfresco tramite [avvia].
     */
    suspend fun attraverso(
        chiave: String, chiaveVersione: String?, buscaDa: suspend (String?) -> Risposta,
        avvia: (suspend () -> Unit) -> Unit, propagaA: (String) -> Unit,
    ): String? {
        val versioneAttesa = if (chiaveVersione != null) versioni[chiaveVersione] else null
        val voce = leggi(chiave)
        if (voce != null) {
            when (stato(voce, versioneAttesa)) {
                Stato.FRESCA -> {}
                // No ETag is sent, so the server cannot answer 304 and the body is fetched in
                // full.
                Stato.VERSIONE_CAMBIATA -> avvia { rinfresca(chiave, voce, versioneAttesa, null, buscaDa, propagaA) }
                Stato.SCADUTA -> avvia { rinfresca(chiave, voce, versioneAttesa, voce.etag, buscaDa, propagaA) }
            }
            // Stale or outdated content is still returned at once, while the refresh runs
            // separately.
            return voce.corpo
        }
        val rete = try {
            buscaDa(null)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            return null
        }
        // A non-200 status on a miss caches nothing.
        if (rete.status != 200) return null
        // The entry is stored without a list, so usaLista never discards it.
        scrivi(chiave = chiave, corpo = rete.body, etag = rete.header("ETag"), versione = versioneAttesa)
        return rete.body
    }

    /**
     * Rinfresco con [etag] condizionale: 200 salva e propaga il corpo se è cambiato,
     * 304 riscrive la voce con la nuova data, ogni altro stato o errore di rete non scrive.
     */
    private suspend fun rinfresca(
        chiave: String, attualmente: Voce, versioneAttesa: String?, etag: String?,
        buscaDa: suspend (String?) -> Risposta, propagaA: (String) -> Unit,
    ) {
        val rete = try {
            buscaDa(etag)
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            return
        }

        if (rete.status == 200) {
            scrivi(chiave = chiave, corpo = rete.body, etag = rete.header("ETag"), versione = versioneAttesa)
            // Propagates only when the body actually changed.
            if (rete.body != attualmente.corpo) propagaA(rete.body)
        } else if (rete.status == 304) {
            // On 304, the old body is rewritten with a new save time. The old ETag and version are
            // kept when the response or the caller gives none.
            scrivi(
                chiave = chiave, corpo = attualmente.corpo, etag = rete.header("ETag") ?: attualmente.etag,
                versione = versioneAttesa ?: attualmente.versione, lista = attualmente.lista,
            )
        }
    }

}

private val RISORSE: List<String> = listOf("generi", "correlati", "vetrine", "tendenza", "xxx")

private val UTF8 = Charsets.UTF_8

// Budget dello spazio su disco: 30 MiB.
private const val BUDGET = 31_457_280L

private const val UN_GIORNO = 86_400_000L

/** SOLO la prima riga di un file-voce (la testa JSON), niente payload in memoria. */
private fun leggiTesta(file: File): Map<String, Any?>? {
    val r = try { BufferedReader(file.reader(UTF8), 8192) } catch (e: Exception) { return null }
    return try {
        r.use { it.readLine()?.let { testa -> @Suppress("UNCHECKED_CAST") (Json.Lettore(StringReader(testa)).valore() as? Map<String, Any?>) } }
    } catch (e: Exception) { null }
}

/**
 * Un valore della testa come testo: i numeri interi senza decimali, i booleani come
 * testo; `""` e i tipi ignoti → null.
 */
private fun testo(chiave: String, testa: Map<String, Any?>): String? = when (val v = testa[chiave]) {
    is String -> v
    is Int, is Long -> v.toString()
    is Number -> {
        val d = v.toDouble()
        // Integral doubles below 1e15 drop their decimals, so 1.7E12 becomes "1700000000000".
        if (d == floor(d) && abs(d) < 1e15) d.toLong().toString() else d.toString()
    }
    is Boolean -> v.toString()
    else -> null
}.takeIf { !it.isNullOrEmpty() }
