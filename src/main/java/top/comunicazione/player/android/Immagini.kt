package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.unit.IntSize
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine

/** Chiave semantica della cella: l'id di cio' che mostra, per i test e la diagnostica. */
val IdCella = SemanticsPropertyKey<String>("IdCella")

/**
 * Immagine di rete che riempie il riquadro del chiamante, caricata alla misura della cella. Senza
 * indirizzo, o se il caricamento fallisce, mostra il [segnaposto]. Con [logo] l'immagine sta
 * intera nel riquadro invece di riempirlo. Con [uso] l'indirizzo chiede la misura di quell'uso.
 */
@Composable
fun Immagine(
    url: String?,
    descrizione: String = "",
    segnaposto: Int = 0,
    logo: Boolean = false,
    uso: UsoImmagine? = null,
    sopra: (@Composable () -> Unit)? = null,
    immagine: String? = null, contentDescription: String? = null,
    placeholder: Int? = null, fallback: Int? = null, error: Int? = null,
    usa: UsoImmagine? = null,
    riempi: Boolean = false, cover: Boolean = false, quadrata: Boolean = false, notFill: Boolean = false,
    mantieniProporzioni: Boolean = false, isLogo: Boolean = false, tessera: Boolean = false,
) {
    val telefono = LocalTouch.current
    val origine = immagine ?: url
    val perUso = uso ?: usa
    val indirizzo = if (perUso != null) UrlImmagine.perUso(origine, perUso, telefono) else UrlImmagine.normalizza(origine)
    val intera = logo || riempi || cover || quadrata || notFill || mantieniProporzioni || isLogo || tessera
    val bmp = remember(indirizzo) { mutableStateOf<Bitmap?>(indirizzo?.let { Locandine.inMemoria(it) }) }
    val fallita = remember(indirizzo) { mutableStateOf(false) }
    val cella = remember { mutableStateOf(IntSize.Zero) }
    val misurata = cella.value != IntSize.Zero
    LaunchedEffect(indirizzo, misurata) { caricaImmagine(indirizzo, misurata, bmp, cella, fallita) }
    Box(Modifier.fillMaxSize().onSizeChanged { cella.value = it }) {
        val mostrata = bmp.value
        val riserva = placeholder ?: fallback ?: error ?: segnaposto
        if (mostrata != null) {
            Image(mostrata.asImageBitmap(), contentDescription ?: descrizione, Modifier.fillMaxSize(),
                contentScale = if (intera) ContentScale.Fit else ContentScale.Crop)
        } else if ((indirizzo == null || fallita.value) && riserva != 0) {
            Image(painterResource(riserva), contentDescription ?: descrizione, Modifier.fillMaxSize(),
                contentScale = if (intera) ContentScale.Fit else ContentScale.Crop)
        }
        sopra?.invoke()
    }
}

/** Locandina [url] ritagliata a riempire la cella, con la [descrizione] e il [tag] di prova. */
@Composable
fun ImmagineRitagliata(url: String, descrizione: String, tag: String) {
    val bmp = remember(url) { mutableStateOf<Bitmap?>(Locandine.inMemoria(url)) }
    val cella = remember { mutableStateOf(IntSize.Zero) }
    val misurata = cella.value != IntSize.Zero
    LaunchedEffect(url, misurata) { CaricaImmagineRitagliata(url, misurata, bmp, cella) }
    Box(Modifier.fillMaxSize().onSizeChanged { cella.value = it }.testTag(tag)) {
        bmp.value?.let { Image(it.asImageBitmap(), descrizione, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    }
}
