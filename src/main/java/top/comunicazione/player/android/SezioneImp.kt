package top.comunicazione.player.android

class SezioneImp(
    val id: String,
    val titolo: String,
    val descrizione: String? = null,
    valori: List<Pair<String, String>>? = null,
    val opzioni: List<OpzioneImp>,
    val valore: String? = null,
) {
    /** Le righe etichetta-valore mostrate sopra le opzioni. */
    val righe: List<Pair<String, String>> = valori.orEmpty()
}
