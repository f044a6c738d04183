package top.comunicazione.player.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodifica un'immagine per le misure chieste (larghezza e altezza, 0 se mancano).
 * Restituisce la bitmap e il campionamento usato, o null se non si decodifica.
 */
internal val decodifica: (ByteArray, Int, Int) -> Pair<Bitmap, Int>? =
    { dati, w, h ->
    // Prima le misure, senza decodificare.
    val provaMisure = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeByteArray(dati, 0, dati.size, provaMisure)
    val larghezza = provaMisure.outWidth
    val altezza = provaMisure.outHeight

    // Quanto piccolo si può tenere: il campionamento non scende sotto le misure
    // chieste; se mancano, il lato lungo resta di almeno 1280 px.
    var scela = 1
    if (larghezza > 0 && altezza > 0) {
        if (w > 0 && h > 0) {
            // Doubles the sample while halving again still keeps both sides at or above the
            // request; 4000x3000 asked for 900x600 gives 4, so 1000x750.
            while (larghezza / (scela * 2) >= w && altezza / (scela * 2) >= h) scela *= 2
        } else {
            // With no request, 4000x3000 gives 2: halving again would bring the long side to 1000,
            // under 1280.
            while (maxOf(larghezza, altezza) / (scela * 2) >= 1280) scela *= 2
        }
    }

    if (larghezza <= 0 || altezza <= 0) null else {
        val opzioni = BitmapFactory.Options().apply { inSampleSize = scela }
        BitmapFactory.decodeByteArray(dati, 0, dati.size, opzioni)?.let { grezza ->
            val (l, a) = grezza.width to grezza.height
            val misure =
                if (l > 0 && a > 0 && w > 0 && h > 0) {
                    // le misure chieste, con il 10% di margine
                    val pixQuadri = w * 1.1f / l
                    val pixLocandine = h * 1.1f / a
                    // The larger ratio keeps both sides at least 10% over the request; 1000x750 to
                    // 900x600 gives 0.99, so no rescale.
                    val scarto = maxOf(pixQuadri, pixLocandine)
                    // si riscala solo se si scende almeno di un quinto; altrimenti si tiene quella grezza.
                    if (scarto * 1.25f > 1f) null
                    else maxOf(1, Math.round(l * scarto)) to maxOf(1, Math.round(a * scarto))
                } else null
            var bitmap = grezza
            misure?.let { (nuovaL, nuovaA) ->
                val scalata = Bitmap.createScaledBitmap(grezza, nuovaL, nuovaA, true)
                // The source is recycled only when a separate bitmap came back, so the returned
                // one is never freed.
                if (scalata !== grezza) grezza.recycle()
                bitmap = scalata
            }
            try {
                // A failure here is ignored; the bitmap is returned anyway.
                bitmap.prepareToDraw()
            } catch (_: Throwable) {
            }
            // After a rescale the reported sample is at least 2.
            bitmap to if (misure != null) maxOf(scela, 2) else scela
        }
    }
}

/** Riscala una bitmap alle misure date, con filtro. */
internal val riscala: (Bitmap, Int, Int) -> Bitmap =
    { b, w, h -> Bitmap.createScaledBitmap(b, w, h, true) }
