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

        /** L'immagine del server o di TMDb alla [misura] data ("w780"); le altre restano com'erano. */
        fun aMisura(url: String?, misura: String): String? = url?.let {
            (SchedaServer.misuraBo.matchEntire(it) ?: SchedaServer.misuraTmdb.matchEntire(it))
                ?.let { m -> m.groupValues[1] + misura + m.groupValues[3] } ?: it
        }

        /** Il codice della TV a gruppi di 4 cifre, col trattino. */
        fun aVideo(codice: String): String = codice.chunked(4).joinToString("-")

        /** Gli indici di [avanti] e [indietro] presi a turno, dentro 0 until [tot]. */
        fun alterni(tot: Int, avanti: IntProgression, indietro: IntProgression): List<Int> {
            val a = avanti.filter { it in 0 until tot }
            val b = indietro.filter { it in 0 until tot }
            return (0 until maxOf(a.size, b.size)).flatMap { listOfNotNull(a.getOrNull(it), b.getOrNull(it)) }
        }

        fun cinema(t: Titolo, ids: Set<String>): Boolean = t.cinema || t.id in ids

        fun quattroK(t: Titolo, ids: Set<String>): Boolean =
            t.id in ids || t.versioni.any { (it.q ?: it.qualita).equals("4k", ignoreCase = true) }

        /** La qualità della versione in uso (o della prima), in maiuscolo. */
        fun qualita(t: Titolo): String? = (t.versioneInUso ?: t.versioni.firstOrNull())?.let { it.q ?: it.qualita }?.uppercase()

        /** Una durata in minuti (o "h:mm:ss") come "1 h 45 min"; null se manca o è zero. */
        fun durata(v: String?): String? {
            val parti = v?.trim()?.split(":")?.map { it.toDoubleOrNull() ?: return null } ?: return null
            val minuti = when (parti.size) {
                1 -> parti[0].toInt()
                2 -> (parti[0] * 60 + parti[1]).toInt()
                else -> (parti[0] * 60 + parti[1] + parti[2] / 60).toInt()
            }
            if (minuti <= 0) return null
            return if (minuti >= 60) "${minuti / 60} h" + (if (minuti % 60 > 0) " ${minuti % 60} min" else "") else "$minuti min"
        }

        /** Un voto come "7,5"; null se manca o è zero. */
        fun voto(v: String?): String? =
            v?.trim()?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0 }?.let { String.format(Locale.ITALY, "%.1f", it) }

        /** La riga dei dati di una scheda: le parti presenti, separate da " · ". */
        fun riga(tipo: String?, genere: String?, stagioni: String?, durata: String?, anno: String?, qualita: String?, voto: String?): String =
            listOf(tipo, genere, stagioni, durata, anno, qualita, voto).filterNot { it.isNullOrBlank() }.joinToString(" · ")

        /** La scheda del server (`_bo/scheda/...`) dal suo JSON; null se non è un oggetto. */
        fun da(testo: String): SchedaServer? {
            val m = Json.Lettore(StringReader(testo)).valore() as? Map<*, *> ?: return null
            fun s(k: String, o: Map<*, *> = m) = testoDi(o[k])?.ifBlank { null }
            fun mappe(v: Any?) = (v as? List<*>).orEmpty().mapNotNull { it as? Map<*, *> }
            fun persone(v: Any?) = mappe(v).mapNotNull { a -> s("nome", a)?.let { SchedaServer.Attore(it, s("personaggio", a), s("foto", a)) } }
            return SchedaServer(
                s("v").orEmpty(), s("id").orEmpty(), s("nome").orEmpty(), s("anno"), s("tmdb")?.toDoubleOrNull()?.toLong(),
                s("originale"), s("durataMin")?.toDoubleOrNull()?.toInt(),
                mappe(m["generi"]).mapNotNull { g -> s("id", g)?.toDoubleOrNull()?.toLong()?.let { it to s("nome", g).orEmpty() } },
                s("voto10")?.toDoubleOrNull()?.toInt(), s("trama"), persone(m["cast"]), persone(m["regia"]), s("bd"), s("poster"), s("logo"),
                (m["trailer"] as? Map<*, *>)?.let { tr -> s("yt", tr)?.let { SchedaServer.TrailerTmdb(it, s("nome", tr), s("lingua", tr)) } },
                mappe(m["stagioni"]).map { st -> SchedaServer.StagioneTmdb(s("n", st)?.toDoubleOrNull()?.toInt() ?: 0,
                    s("episodi", st)?.toDoubleOrNull()?.toInt() ?: 0, s("nome", st)) },
                s("fonte"), s("calcolata"),
            )
        }

        /** Gli episodi di get_series_info ("episodes": stagione -> elenco), per stagione. */
        fun episodiDa(dati: Map<String, Any?>): Map<String, List<Episodio>> =
            (dati["episodes"] as? Map<*, *>).orEmpty().entries.associate { (stagione, lista) ->
                stagione.toString() to (lista as? List<*>).orEmpty().mapNotNull { e ->
                    val m = e as? Map<*, *> ?: return@mapNotNull null
                    val info = m["info"] as? Map<*, *>
                    Episodio(testoDi(m["id"]) ?: return@mapNotNull null, testoDi(m["title"]).orEmpty(), stagione.toString(),
                        testoDi(m["episode_num"])?.toDoubleOrNull()?.toInt() ?: 0, testoDi(m["container_extension"]),
                        testoDi(info?.get("duration_secs"))?.toDoubleOrNull()?.toLong(), testoDi(info?.get("plot")),
                        testoDi(info?.get("movie_image")), testoDi(info?.get("rating")))
                }
            }

        /** L'identificativo dell'hardware: l'impronta di ANDROID_ID con [sale]. */
        fun hidDa(androidId: String, sale: String): String = impronta(sale + androidId)

        /** Fino a quando aspettare dopo un 429/503: Retry-After in secondi, o un minuto. */
        fun retryAfter(adessoMs: Long, valore: String?): Long =
            adessoMs + (valore?.trim()?.toLongOrNull()?.coerceIn(1L, 3600L) ?: 60L) * 1000L

        /** La scadenza di una risposta: max-age di Cache-Control, o un giorno. */
        fun scadenza(intestazione: (String) -> String?, adessoMs: Long): Long {
            val maxAge = intestazione("Cache-Control")?.let { Regex("max-age=(\\d+)").find(it)?.groupValues?.get(1)?.toLongOrNull() }
            return adessoMs + (maxAge ?: 86_400L) * 1000L
        }

        /** I file da buttare, dal meno usato, finché il totale non scende sotto [tetto] byte. */
        fun daButtare(voci: List<DiscoImmagini.Voce>, tetto: Long): List<String> {
            var totale = voci.sumOf { it.byte_ }
            val via = ArrayList<String>()
            for (v in voci.sortedBy { it.ultimoUso }) {
                if (totale <= tetto) break
                via.add(v.nome)
                totale -= v.byte_
            }
            return via
        }

        /** Il testo su due righe che stanno in [larghezza], tagliato a uno spazio; null se non ci sta. */
        fun dueRighe(testo: String, dimensione: Int, larghezza: Float, misura: (String, Int) -> Float): List<String>? {
            val parole = testo.split(' ')
            for (i in parole.size - 1 downTo 1) {
                val prima = parole.take(i).joinToString(" ")
                val seconda = parole.drop(i).joinToString(" ")
                if (misura(prima, dimensione) <= larghezza && misura(seconda, dimensione) <= larghezza) return listOf(prima, seconda)
            }
            return null
        }

        /** Il testo della pillola di una serie. */
        fun testo(p: PillolaSerie.Pillola): String {
            val ep = p.episodio?.let { " S${it.stagione}:E${it.numero}" }.orEmpty()
            return when (p.tipo) {
                PillolaSerie.Tipo.GUARDA_ORA -> "Guarda ora"
                PillolaSerie.Tipo.RIPRENDI -> "Riprendi$ep"
                PillolaSerie.Tipo.GUARDA -> "Guarda$ep"
                PillolaSerie.Tipo.RIVEDI -> "Rivedi"
            }
        }

        /**
         * La pillola di una serie: riprende l'episodio lasciato a metà, passa al seguente di uno
         * finito (dopo l'ultimo: Rivedi dal primo); senza ripresa, Guarda ora dal primo.
         */
        fun scegli(stagioni: Map<String, List<Episodio>>, ripresa: Ripresa?, noCronologia: Boolean): PillolaSerie.Pillola {
            val primo = stagioni.keys.sortedBy { it.toDoubleOrNull() ?: 0.0 }
                .firstNotNullOfOrNull { s -> stagioni[s].orEmpty().minByOrNull { it.numero } }
            val r = ripresa?.takeIf { !noCronologia }
            val ep = r?.episodeId?.let { id -> stagioni.values.flatten().firstOrNull { it.id == id } }
            if (r == null || ep == null) return PillolaSerie.Pillola(PillolaSerie.Tipo.GUARDA_ORA, primo, 0L)
            if (!finito(r.resumeTime, r.duration)) {
                return if (r.resumeTime > 5L) PillolaSerie.Pillola(PillolaSerie.Tipo.RIPRENDI, ep, r.resumeTime * 1000)
                else PillolaSerie.Pillola(PillolaSerie.Tipo.GUARDA, ep, 0L)
            }
            val dopo = successivo(stagioni, ep.stagione, ep.id) ?: return PillolaSerie.Pillola(PillolaSerie.Tipo.RIVEDI, primo, 0L)
            return PillolaSerie.Pillola(PillolaSerie.Tipo.GUARDA, dopo, 0L)
        }

        /**
         * Le righe del pannello «Guardalo su» di [scelta]: una per variante, quelle dello stesso
         * canale insieme; segnata quella del flusso aperto. [nomeCategoria] dà il nome della
         * categoria della variante i-esima quando la variante non lo porta.
         */
        fun voci(scelta: Diretta.Scelta, flusso: String?, nomeCategoria: (Int) -> String?): ArrayList<GuardaloSu.Voce> {
            val out = ArrayList<GuardaloSu.Voce>()
            for (gruppo in scelta.varianti.withIndex().groupBy { it.value.canale }.values) {
                gruppo.forEachIndexed { n, (i, v) ->
                    out += GuardaloSu.Voce(v, v.nome ?: scelta.voce.nome, v.categoriaNome ?: nomeCategoria(i),
                        v.id == flusso, v.canale, n == 0)
                }
            }
            return out
        }

        /** Byte in megabyte (interi). */
        fun mb(byte: Long): Long = byte / (1024L * 1024L)

        /** Il titolo di un download: il nome, e per un episodio stagione e numero. */
        fun titoloAVideo(s: Scaricato): String =
            if (s.episodio != null && s.stagione != null && s.numero != null) "${s.nome} S${s.stagione}:E${s.numero}" else s.nome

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
