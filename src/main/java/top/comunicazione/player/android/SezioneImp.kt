package top.comunicazione.player.android

/** Una sezione delle impostazioni con i valori mancanti a null: [valori] sono le righe etichetta-valore sopra le opzioni. */
fun SezioneImp(
    id: String,
    titolo: String,
    descrizione: String? = null,
    valori: List<Pair<String, String>>? = null,
    opzioni: List<OpzioneImp>,
    valore: String? = null,
) = SezioneImp(id, titolo, descrizione, valori.orEmpty(), opzioni, valore, 0)
