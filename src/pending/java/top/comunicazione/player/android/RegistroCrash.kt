package top.comunicazione.player.android

import java.io.StringReader
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Orologio
import top.comunicazione.player.core.Risposta
import top.comunicazione.player.core.Xui

/** I crash registrati in [deposito] (una lista JSON), spediti al server all'avvio seguente. */
class RegistroCrash(private val deposito: DepositoFile, private val orologio: Orologio) {

    @Synchronized
    private fun voci(): List<Any?> = try {
        Json.Lettore(StringReader(deposito.f.readText())).valore() as? List<Any?> ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    /** Aggiunge un crash; si tengono gli ultimi 5. */
    @Synchronized
    fun registra(errore: Throwable, modello: String, modo: String, ultimaAzione: String) {
        val voce = linkedMapOf(
            "t" to orologio.nowMillis(),
            "errore" to errore.stackTraceToString().take(4000),
            "modello" to modello,
            "modo" to modo,
            "ultimaAzione" to ultimaAzione,
        )
        deposito.scrivi(Xui.serializza((voci() + voce).takeLast(5)))
    }

    /** Spedisce i crash registrati; se il server li accetta, il deposito si svuota. */
    suspend fun spedisci(did: String?, segreto: String?, invia: suspend (String, String, String) -> Risposta) {
        if (did == null || segreto == null) return
        val voci = voci()
        if (voci.isEmpty()) return
        val risposta = invia("_bo/diagnostica", "POST", Xui.serializza(linkedMapOf("did" to did, "crash" to voci)))
        if (risposta.ok) deposito.scrivi("[]")
    }
}
