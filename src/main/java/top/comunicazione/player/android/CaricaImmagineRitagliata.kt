package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize

/**
 * Carica in [bmp] l'immagine di [url] alla misura di [cella], se la cella
 * è misurata e l'immagine attuale non basta già.
 */
internal suspend fun CaricaImmagineRitagliata(
    url: String?,
    misurata: Boolean,
    bmp: MutableState<Bitmap?>,
    cella: State<IntSize>,
) {
    // An unmeasured cell has no size to load at.
    if (url.isNullOrEmpty() || !misurata) return
    // This avoids reloading when the current bitmap is already large enough.
    if (Locandine.basta(bmp.value, cella.value.width, cella.value.height)) return
    val caricata = Locandine.carica(url, cella.value.width, cella.value.height)
    // A failed load keeps the previous bitmap.
    if (caricata != null) bmp.value = caricata
}
