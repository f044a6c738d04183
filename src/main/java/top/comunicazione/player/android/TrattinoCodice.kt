/*
 * Shows a dash after the fourth character of a code while the stored text stays unchanged.
 */
package top.comunicazione.player.android

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Maschera visiva: dopo le prime 4 cifre si mostra un trattino. */
object TrattinoCodice : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val cifre: String = text.text
        // With up to four characters nothing is shown differently, so the identity mapping keeps
        // cursor positions as typed.
        if (cifre.length <= 4) return TransformedText(text, OffsetMapping.Identity)
        val mappa = object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = if (offset <= 4) offset else offset + 1
            override fun transformedToOriginal(offset: Int) = if (offset <= 4) offset else offset - 1
        }
        // Example: "123456" is shown as "1234-56", and mappa serves as the OffsetMapping between
        // typed and shown positions.
        return TransformedText(AnnotatedString("${cifre.substring(0, 4)}-${cifre.substring(4)}"), mappa)
    }
}
