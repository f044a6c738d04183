/*
 * Loads a bitmap sized for a measured cell unless the bitmap already held is big enough, and
 * raises the failure flag when nothing can be shown.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize

internal suspend fun caricaImmagine(url: String?, misurata: Boolean, bmp: MutableState<Bitmap?>, cella: State<IntSize>, fallita: MutableState<Boolean>) {
    // Col diario attivo si annotano le immagini già sufficienti per la cella.
    if (!url.isNullOrEmpty() && misurata && Locandine.diario && bmp.value != null && Locandine.basta(bmp.value!!, cella.value.width, cella.value.height)) Locandine.annota("subito", url)
    // Nothing is fetched until there is a URL and the cell has been measured.
    if (url.isNullOrEmpty() || !misurata) return
    if (Locandine.basta(bmp.value, cella.value.width, cella.value.height)) return
    // A null result leaves any existing bitmap in place; failure is set only when no bitmap is
    // held.
    Locandine.carica(url, cella.value.width, cella.value.height, suSospeso = { fallita.value = true })?.let { bmp.value = it } ?: run { if (bmp.value == null) fallita.value = true }
}
