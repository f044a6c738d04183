/*
 * Holds one download entry for a title or episode, with its file location, progress, state and
 * retry counters. The short constructor fills defaults for a new entry, `percentuale` derives
 * progress from `scaricati` and `dimensione`, and `mappa` exports every field as an ordered key
 * map.
 */
package top.comunicazione.player.core

data class Scaricato(
    val id: String,
    val profilo: String,
    val lista: String,
    val titoloId: String,
    val episodio: String?,
    val serie: Boolean,
    val nome: String,
    val stagione: String?,
    val numero: Int?,
    val nomeEpisodio: String?,
    val locandina: String?,
    val categoria: String?,
    val estensione: String,
    val q: String?,
    val url: String,
    val cartella: String,
    val file: String,
    val durataSec: Long?,
    val dimensione: Long,
    val scaricati: Long,
    val stato: String,
    val errore: String?,
    val scadenza: Long?,
    val creato: Long,
    val motivo: String?,
    val tentativi: Int,
    val attese: Int,
    val occupataDa: Long,
    val uri: String?,
    val copiaChiave: String?,
    val copiaNome: String?,
    val copiaUri: String?
) {
    /**
     * Creates a fresh entry with size -1, nothing downloaded, state "in_attesa", `creato` 0, zero
     * `tentativi`, `attese` and `occupataDa`, and null error, reason, uri and copy fields.
     */
    constructor(
        id: String,
        profilo: String,
        lista: String,
        titoloId: String,
        episodio: String?,
        serie: Boolean,
        nome: String,
        stagione: String?,
        numero: Int?,
        nomeEpisodio: String?,
        locandina: String?,
        categoria: String?,
        estensione: String,
        q: String?,
        url: String,
        cartella: String,
        file: String,
        durataSec: Long?,
        scadenza: Long?
    ) : this(
        id, profilo, lista, titoloId, episodio, serie, nome, stagione, numero,
        nomeEpisodio, locandina, categoria, estensione, q, url, cartella, file,
        durataSec, -1L, 0L, "in_attesa", null, scadenza, 0L, null, 0, 0, 0L,
        null, null, null, null
    )

    /**
     * Integer division truncates and `coerceIn` clamps any overshoot: 750 of 1000 gives 75, and
     * 1200 of 1000 gives 100. A size of zero or less, including the -1 default, yields null.
     */
    val percentuale: Int?
        get() = if (dimensione > 0) ((scaricati * 100) / dimensione).toInt().coerceIn(0, 100) else null

    /**
     * Keys match the property names except `durataSec`, which is exported as "durata".
     * `linkedMapOf` keeps this insertion order when iterated, and `percentuale` is not included.
     */
    fun mappa(): LinkedHashMap<String, Any?> = linkedMapOf(
        "id" to id,
        "profilo" to profilo,
        "lista" to lista,
        "titoloId" to titoloId,
        "episodio" to episodio,
        "serie" to serie,
        "nome" to nome,
        "stagione" to stagione,
        "numero" to numero,
        "nomeEpisodio" to nomeEpisodio,
        "locandina" to locandina,
        "categoria" to categoria,
        "estensione" to estensione,
        "q" to q,
        "url" to url,
        "cartella" to cartella,
        "file" to file,
        "durata" to durataSec,
        "dimensione" to dimensione,
        "scaricati" to scaricati,
        "stato" to stato,
        "errore" to errore,
        "scadenza" to scadenza,
        "creato" to creato,
        "motivo" to motivo,
        "tentativi" to tentativi,
        "attese" to attese,
        "occupataDa" to occupataDa,
        "uri" to uri,
        "copiaChiave" to copiaChiave,
        "copiaNome" to copiaNome,
        "copiaUri" to copiaUri
    )
}
