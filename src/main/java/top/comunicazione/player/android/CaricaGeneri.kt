package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.GeneriTmdb

/**
 * Loads the genre rows for the Home and publishes them on the main thread.
 */
suspend fun caricaGeneri(
    pronte: Boolean,
    permessi: List<String>,
    app: Applicazione,
    sezGeneri: String,
    generiRighe: MutableState<GeneriTmdb.Righe?>,
    generiLetti: MutableState<Boolean>,
) {
    // When not ready, state is left untouched and generiLetti is not set.
    if (!pronte) return
    if (permessi.isEmpty()) {
        // Nessuna categoria ammessa: niente righe per genere.
        generiRighe.value = null
        generiLetti.value = true
        return
    }
    val risultato = app.generi.righe(sezGeneri, permessi)
    // A null result is logged as "no" for each count and is still published.
    app.homeDiagnosi = "${app.homeDiagnosi}" +
        " generi=${risultato?.righe?.size ?: "no"}" +
        " categorie=${risultato?.categorie?.size ?: "no"}" +
        " preferite=${risultato?.preferite?.size ?: "no"}"
    sulMain {
        generiRighe.value = risultato
        generiLetti.value = true
    }
}
