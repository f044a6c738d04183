package top.comunicazione.player.core

import java.io.File

/**
 * I crash non ancora spediti, in un file JSON (al più 20): [registra] li scrive mentre il processo
 * muore, [spedisci] li manda al backend (`_bo/crash`) al giro seguente e svuota il file.
 */
class RegistroCrash(private val file: File, private val orologio: Orologio) {

    /** I crash in attesa di spedizione. */
    fun json(): List<Map<String, Any?>> = try {
        Xui.arr(Xui.parse(file.takeIf { it.exists() }?.readText())).orEmpty().mapNotNull { Xui.obj(it) }
    } catch (e: Exception) { emptyList() }

    fun registra(errore: Throwable, modello: String, modo: String, ultimaAzione: String?) = synchronized(this) {
        val voce = linkedMapOf<String, Any?>("ts" to orologio.secondi, "tipo" to errore.javaClass.name,
            "messaggio" to errore.message, "pila" to errore.stackTraceToString().take(4000),
            "modello" to modello, "modo" to modo, "azione" to ultimaAzione)
        file.parentFile?.mkdirs()
        file.writeText(Xui.serializza((json() + voce).takeLast(20)))
    }

    /** Spedisce i crash con [invia] (percorso, metodo, corpo); il file si svuota se il backend li ha presi. */
    suspend fun spedisci(did: String?, segreto: String?, invia: suspend (String, String, String) -> Risposta): Boolean {
        if (did == null || segreto == null) return false
        val voci = json().ifEmpty { return false }
        val r = invia("_bo/crash", "POST", Xui.serializza(mapOf("did" to did, "crash" to voci)))
        if (r.ok) synchronized(this) { file.delete() }
        return r.ok
    }
}
