/*
 * Registers the device with the backend and keeps the returned did, secret and hardware hash in
 * memoria under fixed keys. registra builds a payload from the caller's device data, the stored
 * secret and any previous hash. It posts the payload through domini, parses the reply with
 * Json.Lettore, then validates the values and stores them. If anything fails, registra falls back
 * to the stored did or mints a local one. did() and segreto() drop stored values that don't match
 * FORMA_DID or FORMA_SEGRETO, so callers only see well-formed values.
 */
package top.comunicazione.player.core

import java.io.IOException
import java.io.StringReader
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.pow

/**
 * Identità di registrazione verso `_bo/register-device`.
 *
 * `KeyValueStore` fa da memoria persistente, `Orologio` da orologio,
 * `Domini` da trasporto.
 */
class Identita(
    private val domini: Domini,
    private val memoria: KeyValueStore,
    private val orologio: Orologio,
) {

    /**
     * Result of registra; the offline fallback leaves bloccato, dalServer and cambiato false.
     */
    data class Esito(
        /** did: `NNNN-NNNN` oppure `d-…-…`. */
        val did: String,
        /** secret della postazione, se noto. */
        val segreto: String?,
        /** true se la postazione è bloccata dal backend. */
        val bloccato: Boolean = false,
        /** true se l'esito arriva dal server (non è il fallback offline). */
        val dalServer: Boolean = false,
        /** true se il did è diverso da quello salvato prima di questa registrazione. */
        val cambiato: Boolean = false,
    )

    /** did attuale in memoria, già validato. */
    fun did(): String? =
        memoria.get("cooltv_device_id")?.takeIf { it.matches(FORMA_DID) }

    /** secret attuale in memoria, già validato. */
    fun segreto(): String? =
        memoria.get("cooltv_secret")?.takeIf { it.matches(FORMA_SEGRETO) }

    /**
     * Esegue `_bo/register-device`. Se il backend non risponde, resta il did
     * in memoria oppure se ne conia uno locale (`dalServer = false`).
     */
    @Suppress("CyclomaticComplexMethod")
    suspend fun registra(
        hid: String,
        piattaforma: String,
        versioneApp: String,
        modello: String?,
        firmware: String?,
        brand: String?,
        modalita: String?,
        hwHash: String?,
    ): Esito {
        // Se l'hash hardware differisce dall'hid ma coincide con quello salvato,
        // l'identità salvata viene azzerata.
        val didAttuale = did()
        // The wipe runs only when hwHash is given, differs from hid and equals the stored hash;
        // didAttuale was read before it, so cambiato still compares against the did held before
        // the wipe.
        if (hwHash != null && hwHash != hid) {
            val anchorAttuale = memoria.get("cooltv_hw_hash")
            if (anchorAttuale == hwHash) {
                memoria.remove("cooltv_device_id")
                memoria.remove("cooltv_secret")
                memoria.remove("cooltv_hw_hash")
            }
        }
        // linkedMapOf keeps insertion order, so keys are serialized in this order; model is cut to
        // 60 characters and firmware to 40, and null values stay as entries.
        val payload = linkedMapOf<String, Any?>(
            "hid" to hid,
            "platform" to piattaforma,
            "app_version" to versioneApp,
            "shell_version" to versioneApp,
            "model" to modello?.take(60),
            "firmware" to firmware?.take(40),
        )
        // brand and modalita are sent only when non-empty.
        if (!brand.isNullOrEmpty()) payload["brand"] = brand
        if (!modalita.isNullOrEmpty()) payload["modalita"] = modalita
        payload["pacchetto"] = PACCHETTO
        // Il secret salvato, se valido, accompagna la registrazione.
        val oraSalvato = segreto()
        if (oraSalvato != null) payload["secret"] = oraSalvato
        // Hash salvato in precedenza, se diverso dall'hid attuale.
        val hintHwHash = memoria.get("cooltv_hw_hash")?.takeIf { it != hid }
        // The stored hash goes out as hid_precedente only when it differs from the current hid.
        if (hintHwHash != null) payload["hid_precedente"] = hintHwHash
        // Letto di nuovo: il blocco sull'hash può averlo appena rimosso.
        val didSalvato = did()
        return try {
            val risp = domini.fetchDeep(
                "${domini.appPath()}_bo/register-device",
                method = "POST",
                headers = mapOf("Content-Type" to "application/json"),
                body = Xui.serializza(payload),
            )
            // A top-level value that is not an object throws IOException, and parse errors throw
            // IllegalArgumentException; the catch below handles both.
            val obj = Json.Lettore(StringReader(risp.body)).valore() as? Map<*, *>
                ?: throw IOException("register-device: risposta non oggetto")
            val did = (obj["did"] as? String)?.takeIf { it.matches(FORMA_DID) }
                ?: throw IOException("register-device: did assente o malformato")
            // Un secret malformato non viene salvato.
            val secret = (obj["secret"] as? String)?.takeIf { it.matches(FORMA_SEGRETO) }
            // Reached only with a validated did; the stored hash becomes hid, not hwHash, and a
            // reply without a valid secret keeps the older stored one, which segreto() returns.
            memoria.set("cooltv_device_id", did)
            memoria.set("cooltv_hw_hash", hid)
            if (secret != null) memoria.set("cooltv_secret", secret)
            // bloccato is true only when "blocked" is the JSON boolean true.
            Esito(
                did = did,
                segreto = secret ?: segreto(),
                bloccato = obj["blocked"] == true,
                dalServer = true,
                cambiato = didAttuale != did,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Backend irraggiungibile: resta il did in memoria o, se manca, se ne
            // conia uno locale dall'orario e da un suffisso casuale in base 36.
            if (didSalvato != null) return Esito(did = didSalvato, segreto = segreto())
            // The suffix is drawn from [0, 36^8) and raised to at least 36^4, giving 5 to 8
            // base-36 digits, and padEnd fills it to 8. For example, 36^4 gives "10000", which
            // becomes "10000000". The lowercase output fits the d- form of FORMA_DID.
            val datoOrario = orologio.adesso().toString(36)
            val suffisso = (Math.random() * 36.0.pow(8)).toLong()
                .coerceAtLeast(36.0.pow(4).toLong())
                .toString(36).take(8).padEnd(8, '0')
            val localDid = "d-$datoOrario-$suffisso"
            memoria.set("cooltv_device_id", localDid)
            // Il did locale non ha secret.
            Esito(did = localDid, segreto = null)
        }
    }

    /**
     * Formats checked on both stored and received values; nothing failing them is returned or
     * saved.
     */
    companion object {
        /** Pacchetto dichiarato a register-device. */
        const val PACCHETTO = "vecchio"

        /** Forme valide di did: `NNNN-NNNN` oppure `d-…-…`. */
        val FORMA_DID = Regex("^([0-9]{4}-[0-9]{4}|d-[a-z0-9]{4,20}-[a-z0-9]{4,20})$")

        /** Forma valida del secret. */
        val FORMA_SEGRETO = Regex("^[A-Za-z0-9_-]{16,128}$")
    }
}
