package top.comunicazione.player.android

import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.Titolo

// Lo scaricamento di un titolo nella scheda: la pillola e la freccia ne mostrano lo stato.

/** Gli id di scaricamento delle versioni del film [t]. */
internal fun idFilm(t: Titolo): List<String> = (t.versioni.map { it.id }.ifEmpty { listOf(t.id) }).map { Rw.idFilm(it) }

/** Lo scaricamento di uno degli [id] nel profilo in uso, se c'è. */
internal fun voce(app: Applicazione, id: List<String>): Scaricato? {
    val profilo = app.scarica.profilo() ?: return null
    return id.firstNotNullOfOrNull { app.scarica.gestore.voce(it, profilo) }
}

/** Già chiesto: c'è e non è interrotto (come per ScaricaApp.chiediOra). */
internal fun giaChiesto(s: Scaricato?): Boolean = s != null && s.stato != "interrotto"

internal fun testo(s: Scaricato?): String = when (s?.stato) {
    null, "interrotto" -> "Scarica"
    "finito" -> "Scaricato"
    "in_corso" -> "${s.percentuale ?: 0}%"
    else -> "In attesa"
}

internal fun glifo(s: Scaricato?): String = when (s?.stato) {
    "finito" -> "\uf00c"
    "in_attesa", "in_attesa_connessione", "in_pausa" -> "\uf017"
    else -> "\uf019"
}
