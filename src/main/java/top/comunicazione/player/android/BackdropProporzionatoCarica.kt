package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/**
 * Carica il backdrop alla misura della cella, se quello già presente non basta.
 * Se non arriva nulla e non c'è ancora un'immagine, segna il caricamento come fallito.
 */
suspend fun backdropProporzionatoCarica(
    ferma: Boolean,
    url: String?,
    misurata: Boolean,
    bmp: MutableState<Bitmap?>,
    cella: MutableState<IntSize>,
    fallita: MutableState<Boolean>,
) {
    // These early returns leave fallita untouched, so a paused, unaddressed or unmeasured cell is
    // never marked failed.
    if (ferma) return
    if (url.isNullOrEmpty()) return
    if (!misurata) return
    // Skips loading when Locandine.basta accepts the current bitmap for the cell's width and
    // height.
    if (Locandine.basta(bmp.value, cella.value.width, cella.value.height)) return
    val b = Locandine.carica(
        url, cella.value.width, cella.value.height, suSospeso = { fallita.value = true },
    )
    // A null result keeps an existing bitmap. fallita may still have been set through the su
    // callback.
    if (b != null) {
        bmp.value = b
    } else if (bmp.value == null) {
        fallita.value = true
    }
}
