package top.comunicazione.player.android

class SezioneImp(
    val id: String,
    val titolo: String,
    val descrizione: String? = null,
    val righe: List<Pair<String, String>> = emptyList(),
    val opzioni: List<OpzioneImp>,
    val valore: String? = null,
)
