package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.XxxIndiceFilm
import top.comunicazione.player.core.XxxStato

// Completa l'indice dei film mentre la ricerca è aperta; ogni avvio prende un nuovo numero di giro.
internal suspend fun indicizzazioneFilm(stato: XxxStato, indice: XxxIndiceFilm, giroIndice: IntArray, app: Applicazione, indiceInLettura: MutableState<Boolean>, indiceIncompleto: MutableState<Boolean>) {
    // Returns without touching either flag when the search is closed or every film is already
    // indexed.
    if (!stato.inRicerca || indice.indicizzate >= indice.totale) return
    // The counter rises before any suspension, so a later start always holds a larger number than
    // this one.
    val giro = ++giroIndice[0]
    indiceInLettura.value = true
    indiceIncompleto.value = false
    try {
        indice.costruisci(app.xxxCatalogo.filmInMemoria()) { id -> app.xxxCatalogo.filmPerIndice(id) }
    } finally {
        // Solo l'ultimo giro (il chiamante attuale) spegne e calcola: se nel frattempo è partito
        // un giro più recente, continua a leggere lui.
        if (giroIndice[0] == giro) {
            indiceInLettura.value = false
            indiceIncompleto.value = indice.indicizzate < indice.totale
        }
    }
}
