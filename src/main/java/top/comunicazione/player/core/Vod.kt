package top.comunicazione.player.core

import java.io.StringReader
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Locale

class Vod {
    /**
     * Constant order fixes each button's ordinal and the order of entries().
     */
    enum class Pulsante { VERSIONE, PLAY, RIPRENDI, RICOMINCIA, TRAILER, CUORE }

    companion object {
        /** Un dominio come "https://host", senza barre finali; null se vuoto. */
        fun normalizeDomain(dominio: String?): String? {
            val t = dominio?.trim()?.trimEnd('/')?.lowercase(Locale.ROOT)
            if (t.isNullOrEmpty()) return null
            val conSchema = if (t.contains("://")) t else "https://$t"
            return conSchema.takeIf { it.startsWith("https://") || it.startsWith("http://") }
        }

        /** Il dominio di un documento, se è un testo che si normalizza. */
        fun dominioValido(valore: Any?): String? = normalizeDomain(valore as? String)

        /** Il nome da mostrare di una playlist: il suo nome, o lo username se è vuoto. */
        fun getNomeVisibile(p: Playlist): String = p.playlistName.trim().ifEmpty { p.playlistUsername.orEmpty() }

        private fun testoDi(v: Any?): String? = when (v) {
            null -> null
            is String -> v
            is Number -> if (v.toDouble() == Math.floor(v.toDouble())) v.toLong().toString() else v.toString()
            else -> v.toString()
        }

        /** Un titolo da una voce Xtream (l'inverso di Applicazione.mappaDi). */
        fun titoloDa(m: Map<*, *>, serie: Boolean): Titolo = Titolo(
            id = testoDi(m[if (serie) "series_id" else "stream_id"]).orEmpty(),
            nome = testoDi(m["name"]).orEmpty(),
            locandina = testoDi(m[if (serie) "cover" else "stream_icon"])?.ifBlank { null },
            categoryId = testoDi(m["category_id"]),
            extension = testoDi(m["container_extension"]),
            serie = serie,
            voto = testoDi(m["rating"])?.ifBlank { null },
            aggiunto = testoDi(m[if (serie) "last_modified" else "added"])?.toDoubleOrNull()?.toLong(),
            anno = (testoDi(m["year"]) ?: testoDi(m["releaseDate"]) ?: testoDi(m["release_date"]))?.take(4)?.toIntOrNull(),
        )

        /** Visto fino in fondo: negli ultimi 3 minuti o oltre il 95% (in secondi). */
        fun finito(ripresa: Long, durata: Long): Boolean =
            durata > 0L && (ripresa >= durata - 180L || ripresa >= durata * 0.95)

        /** L'episodio dopo [id]: il seguente della stagione, o il primo della stagione non vuota dopo. */
        fun successivo(stagioni: Map<String, List<Episodio>>, stagione: String, id: String): Episodio? {
            val ordinate = stagioni.keys.sortedBy { it.toDoubleOrNull() ?: 0.0 }
            val da = ordinate.indexOf(stagione)
            if (da < 0) return null
            val lista = stagioni[stagione].orEmpty().sortedBy { it.numero }
            val pos = lista.indexOfFirst { it.id == id }
            if (pos < 0) return null
            if (pos + 1 < lista.size) return lista[pos + 1]
            for (s in ordinate.drop(da + 1)) stagioni[s].orEmpty().minByOrNull { it.numero }?.let { return it }
            return null
        }

        /** I dati di un evento di download per la telemetria: stato, motivo, errore, codice http e byte. */
        fun metaEvento(v: Scaricato, http: Int?): LinkedHashMap<String, Any?> = linkedMapOf(
            "stato" to v.stato, "motivo" to v.motivo, "errore" to v.errore, "http" to http,
            "serie" to v.serie, "estensione" to v.estensione, "byte" to v.scaricati, "totale" to v.dimensione,
        )

        /** Il codice di collegamento: le sue 8 cifre, o null se non sono 8. */
        fun normalizza(codice: String?): String? =
            codice?.filter { !it.isWhitespace() && it != '-' }?.takeIf { it.length == 8 && it.all { c -> c in '0'..'9' } }

        /** Il testo dopo un tasto della tastiera a schermo. */
        fun applica(testo: String, tasto: String): String = when (tasto) {
            "spazio" -> "$testo "
            "cancella" -> testo.dropLast(1)
            "svuota" -> ""
            "voce", "maiusc", "simboli" -> testo
            else -> testo + tasto
        }

        private fun impronta(s: String): String =
            MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).take(8).joinToString("") { "%02x".format(it) }

        /** Il prefisso delle chiavi del catalogo di una lista: "l" + 16 cifre esadecimali + ":". */
        fun spazio(lista: String?): String = "l" + impronta(lista.orEmpty()) + ":"

        /** Il nome del file di una voce della cache. */
        fun nome(chiave: String): String = impronta(chiave)

        private val RE_SEZIONE = Regex("""^_bo/generi/([a-z]+)/""")

        /** La sezione di un percorso delle righe dei generi. */
        fun sezioneDi(percorso: String): String? = RE_SEZIONE.find(percorso)?.groupValues?.get(1)

        /** La chiave di cache del POST delle righe: la sezione e il corpo senza il dispositivo. */
        fun chiavePost(sezione: String, corpo: String?): String? {
            val m = try { Json.Lettore(StringReader(corpo ?: return null)).valore() as? Map<*, *> } catch (_: Exception) { null }
                ?: return null
            return "righe/$sezione?" + m.entries.filter { it.key != "did" }.sortedBy { it.key.toString() }
                .joinToString("&") { (k, v) -> "$k=" + ((v as? List<*>)?.joinToString(",") ?: testoDi(v).orEmpty()) }
        }

        /** La lettura delle connessioni da una risposta di player_api; null senza user_info. */
        fun leggi(radice: Map<*, *>?): Connessioni.Lettura? {
            val info = radice?.get("user_info") as? Map<*, *> ?: return null
            fun intero(k: String) = testoDi(info[k])?.toDoubleOrNull()?.toInt() ?: 0
            return Connessioni.Lettura(intero("max_connections"), intero("active_cons"),
                testoDi(info["exp_date"])?.toDoubleOrNull()?.toLong(), testoDi(info["status"]))
        }

        /** I byte di un testo in base64; null se non lo è. */
        fun decodifica(testo: String): ByteArray? = try { Base64.getDecoder().decode(testo) } catch (_: IllegalArgumentException) { null }

        /** Intestazione X.509 di una chiave pubblica Ed25519 di 32 byte. */
        private val ED25519 = byteArrayOf(0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00)

        /**
         * Il documento firmato di [busta]: `v2` = {"kid", "dati" (il JSON firmato, in base64),
         * "firma" (Ed25519 di quel JSON, in base64)}, verificato con la chiave [kid] di
         * [chiavi]; il JSON porta "tipo" (deve valere [tipo]), "iat" ed "exp" in secondi.
         */
        fun leggi(busta: Map<*, *>, chiavi: Map<String, ByteArray>, tipo: String, ora: Long): Firma.Documento {
            val v2 = busta["v2"] as? Map<*, *> ?: throw Firma.Rifiutata("firma rifiutata: busta senza v2")
            val kid = v2["kid"] as? String ?: throw Firma.Rifiutata("firma rifiutata: senza kid")
            val chiave = chiavi[kid] ?: throw Firma.Rifiutata("firma rifiutata: chiave sconosciuta")
            val dati = (v2["dati"] as? String)?.let { decodifica(it) } ?: throw Firma.Rifiutata("firma rifiutata: senza dati")
            val firma = (v2["firma"] as? String)?.let { decodifica(it) } ?: throw Firma.Rifiutata("firma rifiutata: senza firma")
            val pubblica = KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(ED25519 + chiave))
            val verifica = Signature.getInstance("Ed25519").apply { initVerify(pubblica); update(dati) }
            if (!verifica.verify(firma)) throw Firma.Rifiutata("firma rifiutata: firma non valida")
            @Suppress("UNCHECKED_CAST")
            val mappa = Json.Lettore(StringReader(String(dati))).valore() as? Map<String, Any?> ?: throw Firma.Rifiutata("firma rifiutata: dati")
            if (mappa["tipo"] != tipo) throw Firma.Rifiutata("firma rifiutata: tipo")
            val iat = testoDi(mappa["iat"])?.toDoubleOrNull()?.toLong()
            val exp = testoDi(mappa["exp"])?.toDoubleOrNull()?.toLong()
            @Suppress("UNCHECKED_CAST")
            return Firma.Documento(mappa, kid, iat, exp, exp == null || ora / 1000 <= exp, v2 as Map<String, Any?>)
        }
    }
}

/** Il nome da mostrare della playlist. */
val Playlist.nomeVisibile: String get() = Vod.getNomeVisibile(this)
