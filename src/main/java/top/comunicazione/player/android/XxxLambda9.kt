package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.QrMatrice
import top.comunicazione.player.core.XxxCategorie

internal suspend fun xxxLambda9(app: Applicazione, immagini: MutableState<List<XxxCategorie.Voce>>) {
    // Le immagini si aggiornano passando dalla memoria e finiscono nello stato.
    immagini.value = XxxCategorie.aggiorna(app.memoria) { etag ->
        xxxLambda9Inner(app, etag)
    }
}
